package com.l231116.aicalorie.aws;

/**
 * Reply of getCode2: the upload credentials, each kept as sent, with the pcode they come with.
 */
public class AwsS3Code {

    public int statusCode;
    public String message;
    /**
     * data is null when the response has no data object.
     */
    public Data data;

    @Override
    public String toString() {
        return "AwsS3Code{" +
                "statusCode=" + statusCode +
                ", message='" + message + '\'' +
                ", data=" + data +
                '}';
    }

    public static class Data {

        public String access;
        public String secret;
        public String session;
        public String pcode;

        /**
         * Prints no credential.
         */
        @Override
        public String toString() {
            return "Data{" +
                    "pcode='" + pcode + '\'' +
                    '}';
        }
    }
}
