/*
 * Holds the reply of getGemNum: a status code, a message and a Gem payload carrying an integer
 * gemNum and a code string.
 */
package com.l231116.aicalorie.model;

public class GemNumModel {

    public int statusCode;
    public String message;
    public Gem data;

    @Override
    public String toString() {
        return "GemNumModel{" +
                "statusCode=" + statusCode +
                ", message='" + message + '\'' +
                ", data=" + data +
                '}';
    }

    public static class Gem {

        /**
         * gemNum is an int, so it reads 0 when not set.
         */
        public int gemNum;
        public String code;

        @Override
        public String toString() {
            return "Gem{" +
                    "gemNum=" + gemNum +
                    ", code='" + code + '\'' +
                    '}';
        }
    }
}
