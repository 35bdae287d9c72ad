/*
 * A two-way answer: confirm to go ahead, cancel to back out.
 */
package com.l231116.aicalorie.callback;

/**
 * Answer of CameraPermissionDialog.
 */
public interface CameraPermissionsCallback {
    void confirm();
    void cancel();
}
