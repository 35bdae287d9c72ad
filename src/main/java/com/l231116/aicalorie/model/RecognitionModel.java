package com.l231116.aicalorie.model;

/**
 * V1 reply: data is the result as plain text.
 */
public class RecognitionModel {

    public int statusCode;
    public String message;
    public String data;

    @Override
    public String toString() {
        return "RecognitionModel{" +
                "statusCode=" + statusCode +
                ", message='" + message + '\'' +
                ", data='" + data + '\'' +
                '}';
    }
}
