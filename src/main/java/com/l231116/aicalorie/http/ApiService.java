/*
 * Declares the Retrofit endpoints the app calls. Each method builds a Call for a POST that does
 * nothing until it is executed or enqueued. The converter on the Retrofit instance turns the reply
 * body into the method's type parameter. Most methods send form fields that identify the caller by
 * packageName, often with phoneId and original_transaction_id. Each path starts with a slash, so
 * Retrofit keeps only the host of the base URL and drops any path the base URL has.
 */
package com.l231116.aicalorie.http;

import com.l231116.aicalorie.aws.AwsS3Code;
import com.l231116.aicalorie.model.GemNumModel;
import com.l231116.aicalorie.model.GetLifeTimeModel;
import com.l231116.aicalorie.model.InsGoogleOrderModel;
import com.l231116.aicalorie.model.InsLogModel;
import com.l231116.aicalorie.model.OpenFoodFact;
import com.l231116.aicalorie.model.RecognitionModel;
import com.l231116.aicalorie.model.RecognitionV2Model;
import com.l231116.aicalorie.model.SettingModel;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ApiService {
    @FormUrlEncoded
    @POST("/v1/food/chatTemplate")
    Call<RecognitionModel> recognitionPic(@Field("picUrl") String picUrl, @Field("original_transaction_id") String original_transaction_id, @Field("packageName") String packageName, @Field("phoneId") String phoneId);

    @FormUrlEncoded
    @POST("/v1/food/chatTemplate2")
    Call<RecognitionModel> recognitionText(@Field("q") String q, @Field("original_transaction_id") String original_transaction_id, @Field("packageName") String packageName, @Field("phoneId") String phoneId);

    @FormUrlEncoded
    @POST("/v1/user/insGoogleOrderV2")
    Call<InsGoogleOrderModel> insGoogleOrder(@Field("token") String token, @Field("productId") String productId, @Field("packageName") String packageName, @Field("phoneId") String phoneId);

    @POST("/v1/user/getCode2")
    Call<AwsS3Code> getAwsS3Code();

    /**
     * The barcode argument is URL-encoded and placed in the {barcode} segment, so "123" requests
     * /api/v2/product/123, while fields travels in the body.
     */
    @FormUrlEncoded
    @POST("/api/v2/product/{barcode}")
    Call<OpenFoodFact> analysisBarcode(@Path("barcode") String barcode, @Field("fields") String fields);

    @FormUrlEncoded
    @POST("/v1/log/insLog")
    Call<InsLogModel> insLog(@Field("packageName") String packageName, @Field("eventId") String eventId, @Field("value") String value);

    /**
     * picType is an int and is sent as its decimal text.
     */
    @FormUrlEncoded
    @POST("/v2/food/chatTemplate")
    Call<RecognitionV2Model> recognitionPicV2(@Field("picUrl") String picUrl, @Field("q") String q, @Field("picType") int picType, @Field("original_transaction_id") String original_transaction_id, @Field("packageName") String packageName, @Field("phoneId") String phoneId);

    @FormUrlEncoded
    @POST("/v2/food/chatTemplate2")
    Call<RecognitionV2Model> recognitionTextV2(@Field("q") String q, @Field("original_transaction_id") String original_transaction_id, @Field("packageName") String packageName, @Field("phoneId") String phoneId);

    @FormUrlEncoded
    @POST("/v3/food/getGemNum")
    Call<GemNumModel> getGemNum(@Field("packageName") String packageName, @Field("phoneId") String phoneId, @Field("original_transaction_id") String original_transaction_id);

    /**
     * The Java parameter inviteCode travels under the form name code, and the reply reuses
     * InsGoogleOrderModel, as insGoogleOrder and insConsumeOrder do.
     */
    @FormUrlEncoded
    @POST("/v3/food/inheritGemNum")
    Call<InsGoogleOrderModel> inheritGemNum(@Field("packageName") String packageName, @Field("phoneId") String phoneId, @Field("code") String inviteCode);

    @FormUrlEncoded
    @POST("/v2/user/insConsumeOrder")
    Call<InsGoogleOrderModel> insConsumeOrder(@Field("orderId") String orderId, @Field("productId") String productId, @Field("packageName") String packageName, @Field("phoneId") String phoneId);

    @FormUrlEncoded
    @POST("/v2/food/getLifeTime")
    Call<GetLifeTimeModel> getLifeTime(@Field("packageName") String packageName, @Field("phoneId") String phoneId);

    @FormUrlEncoded
    @POST("/v2/food/getSetting")
    Call<SettingModel> getSetting(@Field("packageName") String packageName);
}
