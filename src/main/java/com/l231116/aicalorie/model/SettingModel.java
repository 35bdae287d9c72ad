/*
 * Holds the reply of getSetting: a status code, a message and a Data payload of boolean flags and
 * integer values.
 */
package com.l231116.aicalorie.model;

public class SettingModel {

    public int statusCode;
    public String message;
    public Data data;

    @Override
    public String toString() {
        return "SettingModel{" +
                "statusCode=" + statusCode +
                ", message='" + message + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * Being primitives, these fields hold false or 0 rather than null when not set, so an unset
     * flag reads the same as an explicit false.
     */
    public static class Data {

        public boolean guidSubscribe;
        public int guidSubscribe2;
        public boolean scanGuid;
        public boolean scanGuid2;
        public boolean scanGuid3;
        public int dayFreeCount;
        public boolean foodApiStream;
        public int orderFreeDay;
        public int food_enter;

        /**
         * scanGuid3 is not printed here, so logs never show its value.
         */
        @Override
        public String toString() {
            return "Data{" +
                    "guidSubscribe=" + guidSubscribe +
                    ",guidSubscribe2=" + guidSubscribe2 +
                    ", scanGuid=" + scanGuid +
                    ", scanGuid2=" + scanGuid2 +
                    ", dayFreeCount=" + dayFreeCount +
                    ", foodApiStream=" + foodApiStream +
                    ", orderFreeDay=" + orderFreeDay +
                    ", food_enter=" + food_enter +
                    '}';
        }
    }
}
