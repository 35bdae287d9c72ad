package com.l231116.aicalorie.aws;

public interface UploadFileCallback {

    /**
     * picId is the key of the uploaded file under HttpUtils.getAwsBaseUrl().
     */
    void success(String picId);

    void fail();
}
