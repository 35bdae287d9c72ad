/*
 * Holds the reply of insLog: only a status code and a message.
 */
package com.l231116.aicalorie.model;

public class InsLogModel {

    public int statusCode;
    public String message;
}
