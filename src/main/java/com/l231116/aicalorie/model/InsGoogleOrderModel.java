package com.l231116.aicalorie.model;

/**
 * Reply of the order and gem calls. Only statusCode is read: 200 is success.
 */
public class InsGoogleOrderModel {

    public int statusCode;
    public String message;

    @Override
    public String toString() {
        return "InsGoogleOrderModel{" +
                "statusCode=" + statusCode +
                ", message='" + message + '\'' +
                '}';
    }
}
