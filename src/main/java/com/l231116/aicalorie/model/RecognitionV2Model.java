package com.l231116.aicalorie.model;

/**
 * V2 reply: data is the result object. data is null when the response has no data object.
 */
public class RecognitionV2Model {

    public int statusCode;
    public String message;
    public NutrientModel data;

    @Override
    public String toString() {
        return "RecognitionV2Model{" +
                "statusCode=" + statusCode +
                ", message='" + message + '\'' +
                ", data=" + data +
                '}';
    }
}
