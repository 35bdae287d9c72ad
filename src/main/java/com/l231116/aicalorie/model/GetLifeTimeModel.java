/*
 * Holds the reply of getLifeTime: a status code, a message and a Data payload whose single flag,
 * isLifeTime, is false unless set.
 */
package com.l231116.aicalorie.model;

public class GetLifeTimeModel {

    public int statusCode;
    public String message;
    public Data data;

    @Override
    public String toString() {
        return "GetLifeTimeModel{" +
                "statusCode=" + statusCode +
                ", message='" + message + '\'' +
                ", data=" + data +
                '}';
    }

    public static class Data {

        public boolean isLifeTime;

        @Override
        public String toString() {
            return "Data{" +
                    "isLifeTime=" + isLifeTime +
                    '}';
        }
    }
}
