/*
 * Reports whether fetching the upload credentials succeeded; neither method carries data.
 */
package com.l231116.aicalorie.aws;

public interface ObtainAwsCodeCallback {

    void obtainSuccess();

    void obtainFail();
}
