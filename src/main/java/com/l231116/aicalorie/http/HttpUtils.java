/*
 * Sends the app's backend requests and turns their replies into callbacks, helper updates and
 * events on the main thread. Request–reply calls go through Retrofit with Gson, building a new
 * client per call, and post results through the shared main-looper handler. Streaming calls POST a
 * form body with HttpURLConnection on a worker thread, split the reply into blank-line-terminated
 * events and hand each event to a per-request parser. Static state links the calls: getSetting
 * picks the mHttpVersion that recognitionPic and recognitionText dispatch on, the food and barcode
 * streams record mFoodId for the detail streams, and the stop flags, generation counter,
 * mReqStatus and mOverlayFX pass status between parsers and callers.
 */
package com.l231116.aicalorie.http;

import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.l231116.aicalorie.BaseApp;
import com.l231116.aicalorie.aws.AwsS3Code;
import com.l231116.aicalorie.aws.AwsUploadUtil;
import com.l231116.aicalorie.aws.ObtainAwsCodeCallback;
import com.l231116.aicalorie.callback.AnalysisBarcodeCallback;
import com.l231116.aicalorie.callback.ChatRequestCallback;
import com.l231116.aicalorie.callback.GemTransferCallback;
import com.l231116.aicalorie.callback.GetLifeTimeCallback;
import com.l231116.aicalorie.callback.InsGoogleOrderCallback;
import com.l231116.aicalorie.callback.ObtainXQCallback;
import com.l231116.aicalorie.callback.QuerySettingCallback;
import com.l231116.aicalorie.callback.RecognitionCallback;
import com.l231116.aicalorie.db.WeightLite;
import com.l231116.aicalorie.event.RecipesDataV3Event;
import com.l231116.aicalorie.event.ResultDataV3Event;
import com.l231116.aicalorie.helper.DiaryHelper;
import com.l231116.aicalorie.helper.DietaryHelper;
import com.l231116.aicalorie.helper.NutrientHelper;
import com.l231116.aicalorie.helper.RecipesHelper;
import com.l231116.aicalorie.helper.WeightHelper;
import com.l231116.aicalorie.model.DietAllJsonModel;
import com.l231116.aicalorie.model.GemNumModel;
import com.l231116.aicalorie.model.GetLifeTimeModel;
import com.l231116.aicalorie.model.InsGoogleOrderModel;
import com.l231116.aicalorie.model.InsLogModel;
import com.l231116.aicalorie.model.OpenFoodFact;
import com.l231116.aicalorie.model.RecognitionModel;
import com.l231116.aicalorie.model.RecognitionV2Model;
import com.l231116.aicalorie.model.SettingModel;
import com.l231116.aicalorie.utils.L;
import com.l231116.aicalorie.utils.ReportUtil;
import com.l231116.aicalorie.utils.SPUtils;
import com.l231116.aicalorie.utils.StringUtil;
import com.l231116.aicalorie.utils.SubsUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class HttpUtils {

    /**
     * Read once at class load from a JVM system property, falling back to the built-in default.
     * Every Retrofit builder below and every stream URL (BASE_URL plus a path) uses it, so each
     * stream path constant starts with a slash.
     */
    private static final String BASE_URL = System.getProperty("aicalorie.baseUrl", "https://api.calorie-service.example");
    /**
     * Bound to the main looper, so every runnable posted here runs on the UI thread. Stream chunks
     * posted by one worker are therefore handled one at a time, in the order they were posted.
     */
    private static final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * mStop gates the food and barcode stream parsers, and mStopGenerate gates the recipe stream
     * parser. Each parser checks its flag before handling a chunk and sets it when the server
     * reports no data; for recipes it is also set on an error status or onFinish. A new stream
     * clears its flag on its worker thread before the request goes out.
     */
    private static boolean mStop, mStopGenerate;
    /**
     * Counts food and barcode streams, so that chunks of an earlier stream are ignored.
     */
    private static volatile int mStreamGen;
    /**
     * Id generated per food or barcode stream and sent as foodId. The XQ1 and XQ2 detail streams
     * send the latest value back, so they describe whichever food was analysed last. It is null
     * until such a stream's worker thread has run.
     */
    private static String mFoodId;
    /**
     * Holds the overlay_fx flag from the XQ1 STATUS event as received, or the negation of what
     * setOverlayFX was given; getOverlayFX returns its negation. Example: overlay_fx true from the
     * server makes getOverlayFX return false, while setOverlayFX(true) makes it return true.
     */
    private static boolean mOverlayFX;
    /**
     * Last reqStatus read from a haveFood, haveData or msg status event. recognitionPic,
     * recognitionText and chatTemplateMotionStream reset it to 0 before a new request. An event
     * that lacks the field leaves it unchanged, because the JSONException is caught.
     */
    private static int mReqStatus;

    /**
     * Fetches temporary upload credentials and stores the access key, secret and session token in
     * the AwsUploadUtil singleton, each passed together with data.pcode, before reporting success.
     * A missing body, a status other than 200 or null data leads to obtainFail. When data is valid
     * the credentials are stored even if the callback is null.
     */
    public static void getAwsS3Code(ObtainAwsCodeCallback callback) {
        // Uses OkHttp's default timeouts, unlike the 30-second clients that the other Retrofit
        // calls here build.
        OkHttpClient httpClient = new OkHttpClient();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        ApiService model = retrofit.create(ApiService.class);
        Call<AwsS3Code> call = model.getAwsS3Code();
        call.enqueue(new Callback<AwsS3Code>() {
            @Override
            public void onResponse(Call<AwsS3Code> call, Response<AwsS3Code> response) {
                // The body is read inside the posted runnable, so the singleton writes and the
                // callback run on the UI thread after this method has returned.
                mHandler.post(() -> {
                    L.w("XXX", "response: " + response.body());
                    AwsS3Code model = response.body();
                    if (model != null && model.statusCode == 200) {
                        AwsS3Code.Data data = model.data;
                        if (data != null) {
                            AwsUploadUtil.getInstance().setAccessKey(data.access, data.pcode);
                            AwsUploadUtil.getInstance().setSecretKey(data.secret, data.pcode);
                            AwsUploadUtil.getInstance().setSessionToken(data.session, data.pcode);
                            if (callback != null) {
                                callback.obtainSuccess();
                                // This return keeps the fallback obtainFail below from firing
                                // after a success. Reaching that fallback means one of the checks
                                // failed.
                                return;
                            }
                        }
                    }
                    if (callback != null) {
                        callback.obtainFail();
                    }
                });
            }

            // A network or conversion failure gives obtainFail and stores no credentials.
            @Override
            public void onFailure(Call<AwsS3Code> call, Throwable t) {
                if (callback != null) {
                    callback.obtainFail();
                }
            }
        });
    }

    /**
     * Starts a photo recognition using the protocol chosen by BaseApp.mHttpVersion: 1 for the
     * reply with plain text data, 2 for the structured V2 reply, and any other value for the
     * streaming template request with the image URL. The request is started before the first-use
     * report, and its callback fires later.
     */
    public static void recognitionPic(String url, String name, int type, RecognitionCallback callback) {
        // Cleared so that getReqStatus does not report the previous request's status while this
        // one is running.
        mReqStatus = 0;
        if (BaseApp.mHttpVersion == 1) {
            recognitionPicV1(url, callback);
        } else if (BaseApp.mHttpVersion == 2) {
            recognitionPicV2(url, name, type, callback);
        } else {
            // type goes over as a string, and a non-empty value selects the picture endpoint in
            // chatTemplateStream. Example: type 1 sends picType=1, with picUrl set to the upload
            // base followed by url.
            chatTemplateStream(name, url, String.valueOf(type), callback);
        }
        // The FIRST_USE preference defaults to true. The first recognition, text or motion request
        // therefore reports first use once and stores false, and later calls skip the report.
        boolean mFirstUse = (boolean) SPUtils.get(BaseApp.mContext, "FIRST_USE", true);
        if (mFirstUse) {
            ReportUtil.reportFirstUseKochava();
            SPUtils.put(BaseApp.mContext, "FIRST_USE", false);
        }
    }

    /**
     * V1 photo request: sends the image URL (upload base joined with url), the subscription token,
     * the fixed package name and the Android id, and expects data as free text. A 200 body whose
     * data lacks "No food detected" gives onSuccessV1(data), and that phrase gives onFail(200).
     * Another status gives onFail with that status, no body gives onFail(501), and a transport
     * failure gives onFail(403).
     */
    private static void recognitionPicV1(String url, RecognitionCallback callback) {
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)                       //设置连接超时时间
                .writeTimeout(30, TimeUnit.SECONDS)                         //设置写入超时时间
                .readTimeout(30, TimeUnit.SECONDS)                          //设置读取数据超时时间
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        ApiService model = retrofit.create(ApiService.class);
        // getAwsBaseUrl() and url are joined with no separator added, so url must be a path
        // relative to the base exactly as the base ends.
        Call<RecognitionModel> call = model.recognitionPic(getAwsBaseUrl() + url, SubsUtil.getSubsToken(), "com.nutrition.ai.caloriecounter", getAndroidId());
        call.enqueue(new Callback<RecognitionModel>() {
            @Override
            public void onResponse(Call<RecognitionModel> call, Response<RecognitionModel> response) {
                // Posting here moves the reply handling and the callback onto the UI thread.
                mHandler.post(() -> {
                    L.w("XXX", "response: " + response.body());
                    RecognitionModel model = response.body();
                    if (model != null && model.statusCode == 200) {
                        // This is a plain substring test on the reply text, so any reply
                        // containing that phrase counts as no food. The 200 status is passed on to
                        // onFail.
                        if (model.data.contains("No food detected")) {
                            if (callback != null) {
                                callback.onFail(model.statusCode);
                            }
                        } else {
                            if (callback != null) {
                                callback.onSuccessV1(model.data);
                            }
                        }
                    } else {
                        if (callback != null) {
                            if (model != null) {
                                callback.onFail(model.statusCode);
                            } else {
                                callback.onFail(501);
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<RecognitionModel> call, Throwable t) {
                L.w("XXX", "response: " + t.getMessage());
                if (callback != null) {
                    // Transport and conversion failures are all reported as 403, the same code a
                    // server reply with status 403 produces, so callers see one code for both.
                    callback.onFail(403);
                }
            }
        });
    }

    /**
     * V2 photo request: also sends the display name and the integer type, and expects a structured
     * data object whose haveFood flag decides the outcome. Null data with status 200 fails the
     * combined check and gives onFail(200).
     */
    private static void recognitionPicV2(String url, String name, int type, RecognitionCallback callback) {
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)                       //设置连接超时时间
                .writeTimeout(30, TimeUnit.SECONDS)                         //设置写入超时时间
                .readTimeout(30, TimeUnit.SECONDS)                          //设置读取数据超时时间
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        ApiService model = retrofit.create(ApiService.class);
        Call<RecognitionV2Model> call = model.recognitionPicV2(getAwsBaseUrl() + url, name, type, SubsUtil.getSubsToken(), "com.nutrition.ai.caloriecounter", getAndroidId());
        call.enqueue(new Callback<RecognitionV2Model>() {
            @Override
            public void onResponse(Call<RecognitionV2Model> call, Response<RecognitionV2Model> response) {
                mHandler.post(() -> {
                    L.w("XXX", "response: " + response.body());
                    RecognitionV2Model compatibleModel = response.body();
                    if (compatibleModel != null && compatibleModel.statusCode == 200 && compatibleModel.data != null) {
                        // haveFood false is a normal reply with nothing found. onFail receives 200
                        // here, so a 200 failure code means nothing was recognised rather than a
                        // server error.
                        if (!compatibleModel.data.haveFood) {
                            if (callback != null) {
                                callback.onFail(compatibleModel.statusCode);
                            }
                        } else {
                            if (callback != null) {
                                callback.onSuccessV2(compatibleModel.data);
                            }
                        }
                    } else {
                        if (callback != null) {
                            if (compatibleModel != null) {
                                callback.onFail(compatibleModel.statusCode);
                            } else {
                                callback.onFail(501);
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<RecognitionV2Model> call, Throwable t) {
                L.w("XXX", "response: " + t.getMessage());
                if (callback != null) {
                    callback.onFail(403);
                }
            }
        });
    }

    /**
     * Text counterpart of recognitionPic: same version dispatch, same reset of mReqStatus and same
     * first-use report. The stream path goes through the two-argument chatTemplateStream, which
     * selects the text endpoint.
     */
    public static void recognitionText(String text, RecognitionCallback callback) {
        mReqStatus = 0;
        if (BaseApp.mHttpVersion == 1) {
            recognitionTextV1(text, callback);
        } else if (BaseApp.mHttpVersion == 2) {
            recognitionTextV2(text, callback);
        } else {
            chatTemplateStream(text, callback);
        }
        boolean mFirstUse = (boolean) SPUtils.get(BaseApp.mContext, "FIRST_USE", true);
        if (mFirstUse) {
            ReportUtil.reportFirstUseKochava();
            SPUtils.put(BaseApp.mContext, "FIRST_USE", false);
        }
    }

    /**
     * V1 text request: same reply mapping as recognitionPicV1 (no food gives onFail(200), no body
     * gives 501, transport failure gives 403). The raw text is sent in place of an image URL.
     */
    private static void recognitionTextV1(String text, RecognitionCallback callback) {
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)                       //设置连接超时时间
                .writeTimeout(30, TimeUnit.SECONDS)                         //设置写入超时时间
                .readTimeout(30, TimeUnit.SECONDS)                          //设置读取数据超时时间
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        ApiService model = retrofit.create(ApiService.class);
        Call<RecognitionModel> call = model.recognitionText(text, SubsUtil.getSubsToken(), "com.nutrition.ai.caloriecounter", getAndroidId());
        call.enqueue(new Callback<RecognitionModel>() {
            @Override
            public void onResponse(Call<RecognitionModel> call, Response<RecognitionModel> response) {
                mHandler.post(() -> {
                    L.w("XXX", "response: " + response.body());
                    RecognitionModel model = response.body();
                    if (model != null && model.statusCode == 200) {
                        if (model.data.contains("No food detected")) {
                            if (callback != null) {
                                callback.onFail(model.statusCode);
                            }
                        } else {
                            if (callback != null) {
                                callback.onSuccessV1(model.data);
                            }
                        }
                    } else {
                        if (callback != null) {
                            if (model != null) {
                                callback.onFail(model.statusCode);
                            } else {
                                callback.onFail(501);
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<RecognitionModel> call, Throwable t) {
                L.w("XXX", "response: " + t.getMessage());
                if (callback != null) {
                    callback.onFail(403);
                }
            }
        });
    }

    /**
     * V2 text request: same reply mapping as recognitionPicV2. It sends only the text plus the
     * token, package name and Android id.
     */
    private static void recognitionTextV2(String text, RecognitionCallback callback) {
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)                       //设置连接超时时间
                .writeTimeout(30, TimeUnit.SECONDS)                         //设置写入超时时间
                .readTimeout(30, TimeUnit.SECONDS)                          //设置读取数据超时时间
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        ApiService model = retrofit.create(ApiService.class);
        Call<RecognitionV2Model> call = model.recognitionTextV2(text, SubsUtil.getSubsToken(), "com.nutrition.ai.caloriecounter", getAndroidId());
        call.enqueue(new Callback<RecognitionV2Model>() {
            @Override
            public void onResponse(Call<RecognitionV2Model> call, Response<RecognitionV2Model> response) {
                mHandler.post(() -> {
                    L.w("XXX", "response: " + response.body());
                    RecognitionV2Model compatibleModel = response.body();
                    if (compatibleModel != null && compatibleModel.statusCode == 200 && compatibleModel.data != null) {
                        if (!compatibleModel.data.haveFood) {
                            if (callback != null) {
                                callback.onFail(compatibleModel.statusCode);
                            }
                        } else {
                            if (callback != null) {
                                callback.onSuccessV2(compatibleModel.data);
                            }
                        }
                    } else {
                        if (callback != null) {
                            if (compatibleModel != null) {
                                callback.onFail(compatibleModel.statusCode);
                            } else {
                                callback.onFail(501);
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<RecognitionV2Model> call, Throwable t) {
                L.w("XXX", "response: " + t.getMessage());
                if (callback != null) {
                    callback.onFail(403);
                }
            }
        });
    }

    /**
     * Loads remote settings into SubsUtil and picks the recognition protocol. A 200 reply with
     * data stores the free counts, entry flags and free-day count, and sets mHttpVersion to 3 when
     * foodApiStream is true or 2 otherwise. onComplete fires on success and on failure alike, so
     * callers can continue either way.
     */
    public static void getSetting(QuerySettingCallback callback) {
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)                       //设置连接超时时间
                .writeTimeout(30, TimeUnit.SECONDS)                         //设置写入超时时间
                .readTimeout(30, TimeUnit.SECONDS)                          //设置读取数据超时时间
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        ApiService model = retrofit.create(ApiService.class);
        Call<SettingModel> call = model.getSetting("com.nutrition.ai.caloriecounter");
        call.enqueue(new Callback<SettingModel>() {
            @Override
            public void onResponse(Call<SettingModel> call, Response<SettingModel> response) {
                mHandler.post(() -> {
                    L.w("XXX", "response: " + response.body());
                    SettingModel setting = response.body();
                    if (setting != null && setting.statusCode == 200 && setting.data != null) {
                        SubsUtil.setDayFreeCount(setting.data.dayFreeCount);
                        SubsUtil.setFoodEnter(setting.data.food_enter);
                        // Guide options are applied only while FIRST_OPEN is still true. This
                        // method reads the flag but does not clear it, so these options keep being
                        // refreshed until other code writes false.
                        boolean mFirstOpen = (boolean) SPUtils.get(BaseApp.mContext, "FIRST_OPEN", true);
                        if (mFirstOpen) {
                            SubsUtil.setGuideSubs(setting.data.guidSubscribe);
                            SubsUtil.setSubsFreeType(setting.data.guidSubscribe2);
                            SubsUtil.setScanGuid(setting.data.scanGuid);
                            SubsUtil.setHomeGuide(setting.data.scanGuid2);
                            SubsUtil.setHomeGuide1(setting.data.scanGuid3);
                        }
                        // The server chooses between the streaming protocol (3) and the V2
                        // request–reply protocol (2) that recognitionPic and recognitionText
                        // dispatch on.
                        if (setting.data.foodApiStream) {
                            BaseApp.mHttpVersion = 3;
                        } else {
                            BaseApp.mHttpVersion = 2;
                        }
                        SubsUtil.setSubsFreeDay(setting.data.orderFreeDay);
                    }
                    if (callback != null) {
                        callback.onComplete();
                    }
                });
            }

            // A transport failure still calls onComplete and leaves every stored setting as it
            // was.
            @Override
            public void onFailure(Call<SettingModel> call, Throwable t) {
                L.w("XXX", "response: " + t.getMessage());
                if (callback != null) {
                    callback.onComplete();
                }
            }
        });
    }

    /**
     * Sends a store purchase's JSON and signature with the package name and Android id. A 200
     * reply gives onSuccess; anything else, including a transport failure, gives onFail. Both
     * paths reach the callback through mHandler.
     */
    public static void insGoogleOrder(String json, String signature, InsGoogleOrderCallback callback) {
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)                       //设置连接超时时间
                .writeTimeout(30, TimeUnit.SECONDS)                         //设置写入超时时间
                .readTimeout(30, TimeUnit.SECONDS)                          //设置读取数据超时时间
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        ApiService model = retrofit.create(ApiService.class);
        Call<InsGoogleOrderModel> call = model.insGoogleOrder(json, signature, "com.nutrition.ai.caloriecounter", getAndroidId());
        call.enqueue(new Callback<InsGoogleOrderModel>() {
            @Override
            public void onResponse(Call<InsGoogleOrderModel> call, Response<InsGoogleOrderModel> response) {
                mHandler.post(() -> {
                    InsGoogleOrderModel model = response.body();
                    if (model != null && model.statusCode == 200) {
                        L.w("XXX", "InsGoogleOrderModel: Success");
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    } else {
                        if (callback != null) {
                            callback.onFail();
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<InsGoogleOrderModel> call, Throwable t) {
                L.w("XXX", "response: " + t.getMessage());
                mHandler.post(() -> {
                    if (callback != null) {
                        callback.onFail();
                    }
                });
            }
        });
    }

    /**
     * Same model and reply handling as insGoogleOrder, but sends an original transaction id and a
     * device token instead of the purchase JSON.
     */
    public static void insConsumeOrder(String originalId, String deviceToken, InsGoogleOrderCallback callback) {
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)                       //设置连接超时时间
                .writeTimeout(30, TimeUnit.SECONDS)                         //设置写入超时时间
                .readTimeout(30, TimeUnit.SECONDS)                          //设置读取数据超时时间
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        ApiService model = retrofit.create(ApiService.class);
        Call<InsGoogleOrderModel> call = model.insConsumeOrder(originalId, deviceToken, "com.nutrition.ai.caloriecounter", getAndroidId());
        call.enqueue(new Callback<InsGoogleOrderModel>() {
            @Override
            public void onResponse(Call<InsGoogleOrderModel> call, Response<InsGoogleOrderModel> response) {
                mHandler.post(() -> {
                    InsGoogleOrderModel model = response.body();
                    if (model != null && model.statusCode == 200) {
                        L.w("XXX", "InsGoogleOrderModel: Success");
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    } else {
                        if (callback != null) {
                            callback.onFail();
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<InsGoogleOrderModel> call, Throwable t) {
                L.w("XXX", "response: " + t.getMessage());
                mHandler.post(() -> {
                    if (callback != null) {
                        callback.onFail();
                    }
                });
            }
        });
    }

    /**
     * Asks whether this device holds a lifetime purchase. Only a true isLifeTime changes state,
     * through SubsUtil.setSubsLifetime; false or a failed request leaves the stored state
     * untouched. onComplete follows in all cases.
     */
    public static void getLifeTime(GetLifeTimeCallback callback) {
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)                       //设置连接超时时间
                .writeTimeout(30, TimeUnit.SECONDS)                         //设置写入超时时间
                .readTimeout(30, TimeUnit.SECONDS)                          //设置读取数据超时时间
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        ApiService model = retrofit.create(ApiService.class);
        Call<GetLifeTimeModel> call = model.getLifeTime("com.nutrition.ai.caloriecounter", getAndroidId());
        call.enqueue(new Callback<GetLifeTimeModel>() {
            @Override
            public void onResponse(Call<GetLifeTimeModel> call, Response<GetLifeTimeModel> response) {
                mHandler.post(() -> {
                    L.w("XXX", "response: " + response.body());
                    GetLifeTimeModel model = response.body();
                    if (model != null && model.statusCode == 200 && model.data != null) {
                        if (model.data.isLifeTime) {
                            SubsUtil.setSubsLifetime();
                        }
                    }
                    if (callback != null) {
                        callback.onComplete();
                    }
                });
            }

            @Override
            public void onFailure(Call<GetLifeTimeModel> call, Throwable t) {
                L.w("XXX", "response: " + t.getMessage());
                if (callback != null) {
                    callback.onComplete();
                }
            }
        });
    }

    /**
     * Fire-and-forget event log: sends the package name, event id and value. A 200 reply only
     * produces a local log line, and failures are logged without being reported to any caller.
     */
    public static void insLog(String eventId, String value) {
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)                       //设置连接超时时间
                .writeTimeout(30, TimeUnit.SECONDS)                         //设置写入超时时间
                .readTimeout(30, TimeUnit.SECONDS)                          //设置读取数据超时时间
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        ApiService model = retrofit.create(ApiService.class);
        Call<InsLogModel> call = model.insLog("com.nutrition.ai.caloriecounter", eventId, value);
        call.enqueue(new Callback<InsLogModel>() {
            @Override
            public void onResponse(Call<InsLogModel> call, Response<InsLogModel> response) {
                mHandler.post(() -> {
                    InsLogModel model = response.body();
                    if (model != null && model.statusCode == 200) {
                        L.w("XXX", "insLog: success" + "   -- >> eventId: " + eventId + ", value: " + value);
                    }
                });
            }

            @Override
            public void onFailure(Call<InsLogModel> call, Throwable t) {
                L.w("XXX", "response: " + t.getMessage());
            }
        });
    }

    /**
     * Fetches the gem balance and its transfer code for this device and subscription token. On a
     * 200 reply with data it stores both in SubsUtil. There is no callback, so other code reads
     * the values from SubsUtil once the reply has landed.
     */
    public static void getGemNum() {
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)                       //设置连接超时时间
                .writeTimeout(30, TimeUnit.SECONDS)                         //设置写入超时时间
                .readTimeout(30, TimeUnit.SECONDS)                          //设置读取数据超时时间
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        ApiService model = retrofit.create(ApiService.class);
        Call<GemNumModel> call = model.getGemNum("com.nutrition.ai.caloriecounter", getAndroidId(), SubsUtil.getSubsToken());
        call.enqueue(new Callback<GemNumModel>() {
            @Override
            public void onResponse(Call<GemNumModel> call, Response<GemNumModel> response) {
                L.i("HttpUtils", "getGemNum response: " + response);
                mHandler.post(() -> {
                    GemNumModel model = response.body();
                    if (model != null && model.statusCode == 200 && model.data != null) {
                        SubsUtil.setGemNumber(model.data.gemNum);
                        SubsUtil.setGemCode(model.data.code);
                    }
                });
            }

            @Override
            public void onFailure(Call<GemNumModel> call, Throwable t) {
                L.w("XXX", "response: " + t.getMessage());
            }
        });
    }

    /**
     * Sends a transfer code to claim gems onto this device. A 200 reply gives success and anything
     * else gives fail. It does not change the locally stored gem number.
     */
    public static void inheritGemNum(String code, GemTransferCallback callback) {
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)                       //设置连接超时时间
                .writeTimeout(30, TimeUnit.SECONDS)                         //设置写入超时时间
                .readTimeout(30, TimeUnit.SECONDS)                          //设置读取数据超时时间
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        ApiService model = retrofit.create(ApiService.class);
        Call<InsGoogleOrderModel> call = model.inheritGemNum("com.nutrition.ai.caloriecounter", getAndroidId(), code);
        call.enqueue(new Callback<InsGoogleOrderModel>() {
            @Override
            public void onResponse(Call<InsGoogleOrderModel> call, Response<InsGoogleOrderModel> response) {
                mHandler.post(() -> {
                    InsGoogleOrderModel model = response.body();
                    if (model != null && model.statusCode == 200) {
                        if (callback != null) {
                            callback.success();
                        }
                    } else {
                        if (callback != null) {
                            callback.fail();
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<InsGoogleOrderModel> call, Throwable t) {
                L.w("XXX", "response: " + t.getMessage());
                if (callback != null) {
                    callback.fail();
                }
            }
        });
    }

    /**
     * Builds the motion query text from the weight recorded for DiaryHelper's date, if there is
     * one, and the movement description. Example: a weight with mType 1 whose value formats as
     * "150" gives "Weight:[150lbs],Movement description:[run 2 km]". With no weight record the
     * result starts with the comma: ",Movement description:[run 2 km]".
     */
    private static String splicingParam(String movement) {
        long date = DiaryHelper.getDate();
        String weightParam = "";
        WeightLite weightLite = WeightHelper.getWeight(date);
        if (weightLite != null) {
            String valueStr = StringUtil.formatFloat0(weightLite.mValue);
            // mType 1 is written as pounds, and every other value as kilograms.
            String weightS = "Weight:[" + (weightLite.mType == 1 ? valueStr + "lbs" : valueStr + "kg") + "]";
            weightParam = weightParam + weightS;
        }
        String movementDes = "Movement description:[" + movement + "]";
        return weightParam + "," + movementDes;
    }

    /**
     * Text-only stream: the empty url and type make the four-argument overload use the text
     * template endpoint and send no picture fields.
     */
    public static void chatTemplateStream(String name, RecognitionCallback callback) {
        chatTemplateStream(name, "", "", callback);
    }

    /**
     * Streams a food analysis on a new worker thread. The generation number is taken on the
     * calling thread before the thread starts, so a later call to this method or to the streaming
     * analysisBarcode drops every chunk of this stream that is still queued or still arriving.
     * Section events fill NutrientHelper slots 1–6, a haveFood event decides onSuccessV3 or
     * onFail, and ResultDataV3Event carries DONE (100) and ORDER (200).
     */
    public static void chatTemplateStream(String name, String url, String type, RecognitionCallback callback) {
        final int streamGen = ++mStreamGen;
        new Thread(() -> {
            // Cleared on the worker thread as the stream starts, which re-enables the chunk
            // handling that an earlier setStop or no-data event switched off.
            mStop = false;
            String languageParam = getLanguageParam();
            Map<String, String> params = new HashMap<>();
            // q carries the query and the language name together, for example
            // "apple;language:Deutsch" for a German locale. The language is also sent on its own
            // below.
            params.put("q", name + ";language:" + languageParam);
            String apiStr;
            // Empty type selects the text endpoint. Otherwise the picture URL and type are added
            // and the picture endpoint is used; for example, type "2" with url "x.jpg" sends
            // picUrl as the upload base followed by x.jpg, plus picType=2.
            if (StringUtil.isEmpty(type)) {
                apiStr = "/v3/food/chatTemplate2_stream";
            } else {
                params.put("picUrl", getAwsBaseUrl() + url);
                params.put("picType", type);
                apiStr = "/v3/food/chatTemplate_stream";
            }
            String subsToken = SubsUtil.getSubsToken();
            // The subscription token is sent only when it is non-empty, so requests without a
            // subscription omit original_transaction_id.
            if (!TextUtils.isEmpty(subsToken)) {
                params.put("original_transaction_id", subsToken);
            }
            params.put("phoneId", getAndroidId());
            params.put("packageName", "com.nutrition.ai.caloriecounter");
            // A new food id is made for each stream. Storing it in mFoodId lets the detail streams
            // ask about this same food later.
            String foodId = StringUtil.obtainOutlineId();
            params.put("foodId", foodId);
            mFoodId = foodId;
            params.put("language", languageParam);
            getJsonContent(BASE_URL + apiStr, params, new ChatRequestCallback() {
                @Override
                public void onResponse(String jsonRespond) {
                    mHandler.post(() -> {
                        if (callback != null) {
                            String jsonStr = jsonRespond.trim();
                            try {
                                // Checked for each chunk on the main thread. After setStop, a
                                // no-data event or the start of a newer food or barcode stream,
                                // the rest of this stream's chunks return here unhandled.
                                if (mStop || streamGen != mStreamGen) {
                                    return;
                                }
                                // Tested before the other branches, so any event whose text
                                // contains DONE ends here and its JSON, if any, is not parsed.
                                // ResultDataV3Event 100 tells listeners the stream has ended.
                                if (jsonStr.contains("DONE")) {
                                    ResultDataV3Event.post(100);
                                    L.i("HttpUtils", "chatTemplateStream DONE");
                                } else if (jsonStr.contains("event: ORDER")) {
                                    // The slice from the first { to the first } gives valid JSON
                                    // only for an object with no nested object. If either brace is
                                    // missing, the whole trimmed event text is parsed and fails
                                    // into the catch.
                                    int start = jsonStr.indexOf("{");
                                    int end = jsonStr.indexOf("}");
                                    if (start != -1 && end != -1) {
                                        jsonStr = jsonStr.substring(start, end + 1);
                                    }
                                    L.d("HttpUtils", "respond " + jsonStr);
                                    if (new JSONObject(jsonStr).getBoolean("order")) {
                                        ResultDataV3Event.post(200);
                                    }
                                } else {
                                    int start = jsonStr.indexOf("{");
                                    int end;
                                    // CONTENTALL events carry nested JSON, so their slice runs to
                                    // the last } instead. For data
                                    // {"type":"allJson","total":{"kcal":500}}, cutting at the
                                    // first } would stop after 500 and leave unbalanced text,
                                    // while the last } keeps the whole object.
                                    if (jsonStr.contains("event: CONTENTALL")) {
                                        end = jsonStr.lastIndexOf("}");
                                    } else {
                                        end = jsonStr.indexOf("}");
                                    }
                                    if (start != -1 && end != -1) {
                                        jsonStr = jsonStr.substring(start, end + 1);
                                    }
                                    L.d("HttpUtils", "respond " + jsonStr);
                                    JSONObject jsonObject = new JSONObject(jsonStr);
                                    // A missing statusCode counts as 200, so content events that
                                    // carry only type and data go straight to type dispatch.
                                    int statusCode = 200;
                                    try {
                                        statusCode = jsonObject.getInt("statusCode");
                                    } catch (JSONException e) {
                                    }
                                    if (statusCode == 200) {
                                        try {
                                            // haveData is optional in content events: a missing
                                            // key is caught and logged, and dispatch goes on. An
                                            // explicit false fails the request with 0 and sets
                                            // mStop, so this stream's later chunks are skipped.
                                            boolean haveData = jsonObject.getBoolean("haveData");
                                            if (!haveData) {
                                                callback.onFail(0);
                                                mStop = true;
                                                return;
                                            }
                                        } catch (Exception e) {
                                            L.w("HttpUtils", "------------------------------");
                                        }
                                        // type selects the handler: haveFood decides success, the
                                        // six section names go to NutrientHelper slots 1 to 6,
                                        // allJson stores the whole object, and an unknown type is
                                        // ignored. A missing type throws, and the outer catch
                                        // drops the chunk.
                                        String type = jsonObject.getString("type");
                                        if (type.equals("haveFood")) {
                                            // When present, the overlay flag is stored through
                                            // SubsUtil.setSubscribeToUnlock. When it is absent,
                                            // the stored value stays as it was.
                                            if (jsonObject.has("overlay")) {
                                                boolean overlay = jsonObject.getBoolean("overlay");
                                                L.d("XXX", "jsonObject overlay: " + overlay);
                                                SubsUtil.setSubscribeToUnlock(overlay);
                                            }
                                            boolean haveData = jsonObject.getBoolean("haveData");
                                            try {
                                                // reqStatus is optional. When it is missing,
                                                // mReqStatus keeps its previous value, which is 0
                                                // after recognitionPic or recognitionText reset it.
                                                mReqStatus = jsonObject.getInt("reqStatus");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            if (haveData) {
                                                callback.onSuccessV3();
                                            } else {
                                                callback.onFail(0);
                                            }
                                        } else if (type.equals("meal_name")) {
                                            // Each section event is passed whole as JSON text.
                                            // Slots 1 to 6 follow the order meal_name, food_items,
                                            // total, total_nutrients, nutrition_analysis,
                                            // micronutrients_info.
                                            NutrientHelper.addResultDataV3(jsonStr, 1, true);
                                        } else if (type.equals("food_items")) {
                                            NutrientHelper.addResultDataV3(jsonStr, 2, true);
                                        } else if (type.equals("total")) {
                                            NutrientHelper.addResultDataV3(jsonStr, 3, true);
                                        } else if (type.equals("total_nutrients")) {
                                            NutrientHelper.addResultDataV3(jsonStr, 4, true);
                                        } else if (type.equals("nutrition_analysis")) {
                                            NutrientHelper.addResultDataV3(jsonStr, 5, true);
                                        } else if (type.equals("micronutrients_info")) {
                                            NutrientHelper.addResultDataV3(jsonStr, 6, true);
                                        } else if (type.equals("allJson")) {
                                            // Before storing, the routing key, overlay, haveFood
                                            // and the two analysis sections are removed, so the
                                            // saved JSON holds the remaining food fields. The two
                                            // removed sections reach NutrientHelper only through
                                            // their own section events.
                                            jsonObject.remove("type");
                                            jsonObject.remove("overlay");
                                            jsonObject.remove("haveFood");
                                            jsonObject.remove("nutrition_analysis");
                                            jsonObject.remove("micronutrients_info");
                                            NutrientHelper.setAllJson(jsonObject.toString());
                                        }
                                    } else {
                                        // A non-200 statusCode goes to onFail unchanged but does
                                        // not set mStop, so later chunks of the same stream are
                                        // still handled.
                                        callback.onFail(statusCode);
                                    }
                                }
                            } catch (Exception e) {
                                // A parse error drops only the current chunk, and later events
                                // still reach this parser.
                                e.printStackTrace();
                            }
                        }
                    });
                }

                @Override
                public void onFinish() {
                    mHandler.post(() -> {
                        if (callback != null) {
                            callback.onFail(0);
                        }
                    });
                }
            });
        }).start();
    }

    /**
     * Streaming barcode analysis with the same flow as chatTemplateStream. It shares mStop,
     * mStreamGen and mFoodId with that method, so starting either one silences the other's pending
     * chunks. It sends the barcode as q, has no picture fields and does not reset mReqStatus, and
     * its allJson cleanup removes serving in place of the two analysis sections.
     */
    public static void analysisBarcode(String barcode, RecognitionCallback callback) {
        // Incremented on the caller's thread and compared inside each posted chunk handler.
        // Because mStreamGen is volatile, the comparison sees increments made from any thread.
        final int streamGen = ++mStreamGen;
        new Thread(() -> {
            mStop = false;
            String languageParam = getLanguageParam();
            Map<String, String> params = new HashMap<>();
            params.put("q", barcode + ";language:" + languageParam);
            String subsToken = SubsUtil.getSubsToken();
            if (!TextUtils.isEmpty(subsToken)) {
                params.put("original_transaction_id", subsToken);
            }
            params.put("phoneId", getAndroidId());
            params.put("packageName", "com.nutrition.ai.caloriecounter");
            // A new food id replaces mFoodId, so detail streams started afterwards refer to this
            // barcode's result.
            String foodId = StringUtil.obtainOutlineId();
            params.put("foodId", foodId);
            mFoodId = foodId;
            params.put("language", languageParam);
            getJsonContent(BASE_URL + "/v3/food/chatTemplateCode_stream", params, new ChatRequestCallback() {
                @Override
                public void onResponse(String jsonRespond) {
                    mHandler.post(() -> {
                        if (callback != null) {
                            String jsonStr = jsonRespond.trim();
                            try {
                                // Same gate as in the food stream: setStop, a no-data event or any
                                // newer food or barcode stream makes the rest of this stream's
                                // chunks return here.
                                if (mStop || streamGen != mStreamGen) {
                                    return;
                                }
                                if (jsonStr.contains("DONE")) {
                                    ResultDataV3Event.post(100);
                                    L.i("HttpUtils", "chatTemplateStream DONE");
                                } else if (jsonStr.contains("event: ORDER")) {
                                    int start = jsonStr.indexOf("{");
                                    int end = jsonStr.indexOf("}");
                                    if (start != -1 && end != -1) {
                                        jsonStr = jsonStr.substring(start, end + 1);
                                    }
                                    L.d("HttpUtils", "respond " + jsonStr);
                                    if (new JSONObject(jsonStr).getBoolean("order")) {
                                        ResultDataV3Event.post(200);
                                    }
                                } else {
                                    int start = jsonStr.indexOf("{");
                                    int end;
                                    // Only CONTENTALL events are cut at the last }, because they
                                    // nest objects. Every other event here must be flat JSON.
                                    if (jsonStr.contains("event: CONTENTALL")) {
                                        end = jsonStr.lastIndexOf("}");
                                    } else {
                                        end = jsonStr.indexOf("}");
                                    }
                                    if (start != -1 && end != -1) {
                                        jsonStr = jsonStr.substring(start, end + 1);
                                    }
                                    L.d("HttpUtils", "respond " + jsonStr);
                                    JSONObject jsonObject = new JSONObject(jsonStr);
                                    int statusCode = 200;
                                    try {
                                        statusCode = jsonObject.getInt("statusCode");
                                    } catch (JSONException e) {
                                    }
                                    if (statusCode == 200) {
                                        try {
                                            // An explicit haveData false fails with 0 and stops
                                            // the stream through mStop; a missing key is only
                                            // logged.
                                            boolean haveData = jsonObject.getBoolean("haveData");
                                            if (!haveData) {
                                                callback.onFail(0);
                                                mStop = true;
                                                return;
                                            }
                                        } catch (Exception e) {
                                            L.w("HttpUtils", "------------------------------");
                                        }
                                        String type = jsonObject.getString("type");
                                        if (type.equals("haveFood")) {
                                            if (jsonObject.has("overlay")) {
                                                boolean overlay = jsonObject.getBoolean("overlay");
                                                L.d("XXX", "jsonObject overlay: " + overlay);
                                                SubsUtil.setSubscribeToUnlock(overlay);
                                            }
                                            boolean haveData = jsonObject.getBoolean("haveData");
                                            try {
                                                mReqStatus = jsonObject.getInt("reqStatus");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            if (haveData) {
                                                callback.onSuccessV3();
                                            } else {
                                                callback.onFail(0);
                                            }
                                        } else if (type.equals("meal_name")) {
                                            NutrientHelper.addResultDataV3(jsonStr, 1, true);
                                        } else if (type.equals("food_items")) {
                                            NutrientHelper.addResultDataV3(jsonStr, 2, true);
                                        } else if (type.equals("total")) {
                                            NutrientHelper.addResultDataV3(jsonStr, 3, true);
                                        } else if (type.equals("total_nutrients")) {
                                            NutrientHelper.addResultDataV3(jsonStr, 4, true);
                                        } else if (type.equals("nutrition_analysis")) {
                                            NutrientHelper.addResultDataV3(jsonStr, 5, true);
                                        } else if (type.equals("micronutrients_info")) {
                                            NutrientHelper.addResultDataV3(jsonStr, 6, true);
                                        } else if (type.equals("allJson")) {
                                            // The stored barcode JSON drops serving and keeps
                                            // nutrition_analysis and micronutrients_info. The food
                                            // stream does the opposite for those keys: it removes
                                            // the two sections and keeps serving.
                                            jsonObject.remove("type");
                                            jsonObject.remove("overlay");
                                            jsonObject.remove("haveFood");
                                            jsonObject.remove("serving");
                                            NutrientHelper.setAllJson(jsonObject.toString());
                                        }
                                    } else {
                                        callback.onFail(statusCode);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                @Override
                public void onFinish() {
                    mHandler.post(() -> {
                        if (callback != null) {
                            callback.onFail(0);
                        }
                    });
                }
            });
        }).start();
    }

    /**
     * Streams an exercise analysis. The first-use report and the mReqStatus reset run on the
     * caller's thread before the worker starts, and the query is the weight and movement text from
     * splicingParam. STATUS events either decide success (type msg with haveContent) or post
     * ResultDataV3Event 4, content events fill NutrientHelper exercise slots 1 to 3, and DONE
     * posts 5. It uses neither mStop nor the stream generation.
     */
    public static void chatTemplateMotionStream(String name, RecognitionCallback callback) {
        boolean mFirstUse = (boolean) SPUtils.get(BaseApp.mContext, "FIRST_USE", true);
        if (mFirstUse) {
            ReportUtil.reportFirstUseKochava();
            SPUtils.put(BaseApp.mContext, "FIRST_USE", false);
        }
        mReqStatus = 0;
        new Thread(() -> {
            String languageParam = getLanguageParam();
            HashMap<String, String> params = new HashMap<>();
            String splicingParam = splicingParam(name);
            params.put("q", splicingParam + ";language:" + languageParam);
            String subsToken = SubsUtil.getSubsToken();
            if (!TextUtils.isEmpty(subsToken)) {
                params.put("original_transaction_id", subsToken);
            }
            params.put("phoneId", getAndroidId());
            params.put("packageName", "com.nutrition.ai.caloriecounter");
            params.put("language", languageParam);
            getJsonContent(BASE_URL + "/v3/food/chatTemplateMotion_stream", params, new ChatRequestCallback() {
                @Override
                public void onResponse(String jsonRespond) {
                    mHandler.post(() -> {
                        if (callback != null) {
                            String jsonStr = jsonRespond.trim();
                            try {
                                L.i("HttpUtils", "111respond " + jsonStr);
                                // DONE is tested first, as in the food stream. 5 is the exercise
                                // completion code, distinct from the food stream's 100.
                                if (jsonStr.contains("DONE")) {
                                    ResultDataV3Event.post(5);
                                } else if (jsonStr.contains("event: STATUS")) {
                                    int start = jsonStr.indexOf("{");
                                    int end = jsonStr.indexOf("}");
                                    if (start != -1 && end != -1) {
                                        jsonStr = jsonStr.substring(start, end + 1);
                                    }
                                    JSONObject jsonObject = new JSONObject(jsonStr);
                                    int statusCode = jsonObject.getInt("statusCode");
                                    if (statusCode == 200) {
                                        String type = jsonObject.getString("type");
                                        if (type.equals("msg")) {
                                            if (jsonObject.has("overlay")) {
                                                boolean overlay = jsonObject.getBoolean("overlay");
                                                L.d("XXX", "jsonObject overlay: " + overlay);
                                                SubsUtil.setSubscribeToUnlock(overlay);
                                            }
                                            // haveContent plays the role that haveData has in the
                                            // food stream: true gives onSuccessV3 and false gives
                                            // onFail(0). No stop flag is set.
                                            boolean mOverlayCX = jsonObject.getBoolean("haveContent");
                                            try {
                                                mReqStatus = jsonObject.getInt("reqStatus");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            if (mOverlayCX) {
                                                callback.onSuccessV3();
                                            } else {
                                                callback.onFail(0);
                                            }
                                        } else {
                                            try {
                                                // Only the presence of haveData matters. If it is
                                                // present, ResultDataV3Event 4 is posted whether it
                                                // is true or false; if it is missing, the exception
                                                // is caught and nothing is posted.
                                                jsonObject.getBoolean("haveData");
                                                ResultDataV3Event.post(4);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } else {
                                        callback.onFail(statusCode);
                                    }
                                } else {
                                    // Content events are sliced at the first }, so they must be
                                    // flat JSON. A type other than msg, movement_items or total is
                                    // ignored.
                                    int start = jsonStr.indexOf("{");
                                    int end = jsonStr.indexOf("}");
                                    if (start != -1 && end != -1) {
                                        jsonStr = jsonStr.substring(start, end + 1);
                                    }
                                    L.d("HttpUtils", "222respond " + jsonStr);
                                    JSONObject jsonObject = new JSONObject(jsonStr);
                                    // The type name msg means the success status in a STATUS event
                                    // but the first exercise section here. The event: STATUS
                                    // marker is what separates the two.
                                    String type = jsonObject.getString("type");
                                    if (type.equals("msg")) {
                                        NutrientHelper.addExerciseDataV3(jsonStr, 1, true);
                                    } else if (type.equals("movement_items")) {
                                        NutrientHelper.addExerciseDataV3(jsonStr, 2, true);
                                    } else if (type.equals("total")) {
                                        NutrientHelper.addExerciseDataV3(jsonStr, 3, true);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                @Override
                public void onFinish() {
                    mHandler.post(() -> {
                        if (callback != null) {
                            callback.onFail(0);
                        }
                    });
                }
            });
        }).start();
    }

    /**
     * Streams a recipe plan for outlineId, optionally based on preOutlineId, on a worker thread.
     * It is gated by mStopGenerate rather than by mStop or the generation counter:
     * setStopGenerate, a no-data event, an error status or a failure stops its later chunks. DONE
     * and ORDER go out as RecipesDataV3Event 100 and 200, and breakfast, lunch, dinner or snacks
     * events are stored through RecipesHelper under outlineId.
     */
    public static void chatTemplateRecipeStream(String name, String outlineId, String preOutlineId,
                                                RecognitionCallback callback) {
        new Thread(() -> {
            // Cleared on the worker thread as the stream starts. Because mStopGenerate is shared,
            // starting a new recipe stream also re-enables chunks of one that is still running.
            mStopGenerate = false;
            String languageParam = getLanguageParam();
            Map<String, String> params = new HashMap<>();
            params.put("q", name + ";language:" + languageParam);
            String urlApi = "/v3/food/chatTemplateRecipe_stream";
            String subsToken = SubsUtil.getSubsToken();
            if (!TextUtils.isEmpty(subsToken)) {
                params.put("original_transaction_id", subsToken);
            }
            params.put("phoneId", getAndroidId());
            params.put("packageName", "com.nutrition.ai.caloriecounter");
            params.put("outlineId", outlineId);
            params.put("language", languageParam);
            // preOutlineId is sent only when it is non-empty, so a request without a previous plan
            // omits it.
            if (StringUtil.isNotEmpty(preOutlineId)) {
                params.put("preOutlineId", preOutlineId);
            }
            getJsonContent(BASE_URL + urlApi, params, new ChatRequestCallback() {
                @Override
                public void onResponse(String jsonRespond) {
                    mHandler.post(() -> {
                        // Checked before the null-callback test, so once the flag is set no later
                        // chunk is processed.
                        if (mStopGenerate) {
                            return;
                        }
                        if (callback != null) {
                            String jsonStr = jsonRespond.trim();
                            try {
                                if (jsonStr.contains("DONE")) {
                                    RecipesDataV3Event.post(100);
                                    L.i("HttpUtils", "chatTemplateStream DONE");
                                } else if (jsonStr.contains("event: ORDER")) {
                                    int start = jsonStr.indexOf("{");
                                    int end = jsonStr.indexOf("}");
                                    if (start != -1 && end != -1) {
                                        jsonStr = jsonStr.substring(start, end + 1);
                                    }
                                    L.d("HttpUtils", "respond " + jsonStr);
                                    if (new JSONObject(jsonStr).getBoolean("order")) {
                                        RecipesDataV3Event.post(200);
                                    }
                                } else {
                                    int start = jsonStr.indexOf("{");
                                    int end;
                                    // Every recipe content event is cut at the first }, so meal
                                    // events must be flat JSON objects.
                                    end = jsonStr.indexOf("}");
                                    if (start != -1 && end != -1) {
                                        jsonStr = jsonStr.substring(start, end + 1);
                                    }
                                    L.d("HttpUtils", "respond " + jsonStr);
                                    JSONObject jsonObject = new JSONObject(jsonStr);
                                    int statusCode = 200;
                                    try {
                                        statusCode = jsonObject.getInt("statusCode");
                                    } catch (JSONException e) {
                                    }
                                    if (statusCode == 200) {
                                        try {
                                            boolean haveData = jsonObject.getBoolean("haveData");
                                            if (!haveData) {
                                                callback.onFail(0);
                                                mStopGenerate = true;
                                                return;
                                            }
                                        } catch (Exception e) {
                                            L.w("HttpUtils", "------------------------------");
                                        }
                                        String type = jsonObject.getString("type");
                                        // Here the status event's type is haveData, not haveFood
                                        // as in the food stream. A false value both fails with 0
                                        // and stops the stream.
                                        if (type.equals("haveData")) {
                                            if (jsonObject.has("overlay")) {
                                                boolean overlay = jsonObject.getBoolean("overlay");
                                                L.d("XXX", "jsonObject overlay: " + overlay);
                                                SubsUtil.setSubscribeToUnlock(overlay);
                                            }
                                            boolean haveData = jsonObject.getBoolean("haveData");
                                            try {
                                                mReqStatus = jsonObject.getInt("reqStatus");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            if (haveData) {
                                                callback.onSuccessV3();
                                            } else {
                                                callback.onFail(0);
                                                mStopGenerate = true;
                                            }
                                        } else if (type.equals("Breakfast") || type.equals("breakfast")
                                                || type.equals("Lunch") || type.equals("lunch")
                                                || type.equals("Dinner") || type.equals("dinner")
                                                || type.equals("Snacks") || type.equals("snacks")) {
                                            RecipesHelper.addResultDataV3(jsonStr, outlineId);
                                        }
                                    } else {
                                        // Unlike in the food stream, an error status here also
                                        // sets mStopGenerate, so no later chunk of the plan is
                                        // stored.
                                        callback.onFail(statusCode);
                                        mStopGenerate = true;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                @Override
                public void onFinish() {
                    mHandler.post(() -> {
                        if (callback != null) {
                            callback.onFail(0);
                        }
                        // Setting the flag after a failure keeps any chunk still queued on the
                        // main thread from being handled.
                        mStopGenerate = true;
                    });
                }
            });
        }).start();
    }

    /**
     * Requests one meal of plan planId, with planName sent as mealsType and isTryAgain as the
     * string true or false. The reply is read whole (last argument true) and parsed once: the text
     * is split on the message marker, the second part holds the status JSON, the third the meal
     * JSON for DietaryHelper, and the fourth must contain DONE. DietaryHelper.endReceive runs on
     * DONE, on a structural parse failure and on onFinish.
     */
    public static void chatTemplateRecipeSingleStream(String name, String outlineId,
                                                      String planId, String planName,
                                                      boolean isTryAgain, RecognitionCallback callback) {
        new Thread(() -> {
            String languageParam = getLanguageParam();
            Map<String, String> params = new HashMap<>();
            params.put("q", name + ";language:" + languageParam);
            String urlApi = "/v3/food/chatTemplateRecipeSingle_stream";
            String subsToken = SubsUtil.getSubsToken();
            if (!TextUtils.isEmpty(subsToken)) {
                params.put("original_transaction_id", subsToken);
            }
            params.put("phoneId", getAndroidId());
            params.put("packageName", "com.nutrition.ai.caloriecounter");
            params.put("outlineId", outlineId);
            params.put("mealsId", planId);
            params.put("mealsType", planName);
            params.put("isTryAgain", isTryAgain ? "true" : "false");
            params.put("language", languageParam);
            getJsonContent(BASE_URL + urlApi, params, new ChatRequestCallback() {
                @Override
                public void onResponse(String jsonRespond) {
                    mHandler.post(() -> {
                        if (callback != null) {
                            String jsonStr = jsonRespond.trim();
                            try {
                                // changeInputStream joined the lines without separators, so the
                                // markers are found in one long string. Example: "x message:
                                // --MESSAGE {status} message: --MESSAGE {meals} message: --MESSAGE
                                // DONE" yields four parts, indexes 0 to 3. Fewer markers make an
                                // index below throw, which reaches the outer catch and ends
                                // receiving.
                                String[] respondArray = jsonStr.split("message: --MESSAGE");
                                String mspMapStr = respondArray[1];
                                // Slices from the first { to the last } of the part, so nested
                                // objects stay intact. A part without braces throws outside the
                                // inner try and goes to the outer catch.
                                String messageStr = mspMapStr.substring(mspMapStr.indexOf("{"), mspMapStr.lastIndexOf("}") + 1);
                                try {
                                    JSONObject jsonObject = new JSONObject(messageStr);
                                    int statusCode = jsonObject.getInt("statusCode");
                                    if (statusCode == 200) {
                                        boolean haveData = jsonObject.getBoolean("haveData");
                                        // onSuccessV3 runs before the meal part is parsed. A parse
                                        // error there is caught by the inner catch, after which
                                        // the DONE check below still runs.
                                        if (haveData) {
                                            callback.onSuccessV3();
                                            String mealsMapStr = respondArray[2];
                                            String mealsStr = mealsMapStr.substring(mealsMapStr.indexOf("{"), mealsMapStr.lastIndexOf("}") + 1);
                                            // Gson maps the meal JSON into DietAllJsonModel, which
                                            // DietaryHelper stores under planId.
                                            DietaryHelper.addResultDataV3(new Gson().fromJson(mealsStr, DietAllJsonModel.class), planId);
                                        } else {
                                            callback.onFail(0);
                                        }
                                    } else {
                                        callback.onFail(statusCode);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Reached even when the status JSON failed to parse, because the
                                // inner catch ends just above. If the fourth part lacks DONE,
                                // endReceive is not called on this path.
                                String isEnd = respondArray[3];
                                if (isEnd.contains("DONE")) {
                                    DietaryHelper.endReceive(planId, planName);
                                    L.i("HttpUtils", "chatTemplateStream DONE");
                                }
                            } catch (Exception e) {
                                // A structural failure, such as too few parts or missing braces,
                                // still ends DietaryHelper's receiving state for planId.
                                DietaryHelper.endReceive(planId, planName);
                                L.i("HttpUtils", "chatTemplateStream Exception DONE");
                            }
                        }
                    });
                }

                @Override
                public void onFinish() {
                    // endReceive runs before onFail, so the plan's receiving state has already
                    // ended when the callback reports the failure.
                    mHandler.post(() -> {
                        DietaryHelper.endReceive(planId, planName);
                        if (callback != null) {
                            callback.onFail(0);
                        }
                    });
                }
            }, true);
        }).start();
    }

    /**
     * Streams the first set of detail sections for the food analysed last (mFoodId). A STATUS
     * event stores overlay_fx in mOverlayFX, CONTENT events of the six listed types go to
     * onSuccess as JSON text, and DONE calls onFinish. Content with a non-200 status or another
     * type is dropped without a callback.
     */
    public static void chatTemplateXQ1Stream(String name, ObtainXQCallback callback) {
        new Thread(() -> {
            String languageParam = getLanguageParam();
            Map<String, String> params = new HashMap<>();
            params.put("q", name + ";language:" + languageParam);
            String urlApi = "/v3/food/chatTemplateXQ1_stream";
            String subsToken = SubsUtil.getSubsToken();
            if (!TextUtils.isEmpty(subsToken)) {
                params.put("original_transaction_id", subsToken);
            }
            params.put("phoneId", getAndroidId());
            params.put("packageName", "com.nutrition.ai.caloriecounter");
            params.put("foodId", mFoodId);
            params.put("language", languageParam);
            getJsonContent(BASE_URL + urlApi, params, new ChatRequestCallback() {
                @Override
                public void onResponse(String jsonRespond) {
                    L.d("XXX", "jsonRespond: " + jsonRespond);
                    mHandler.post(() -> {
                        if (callback != null) {
                            // Unlike in the food streams, the chunk is not trimmed here; slicing
                            // from the first { makes leading whitespace irrelevant.
                            String jsonStr = jsonRespond;
                            try {
                                // Branch order matters: STATUS is tested first and CONTENT next.
                                // Only a chunk that matches neither reaches the DONE test.
                                if (jsonStr.contains("event: STATUS")) {
                                    int start = jsonStr.indexOf("{");
                                    int end = jsonStr.indexOf("}");
                                    if (start != -1 && end != -1) {
                                        jsonStr = jsonStr.substring(start, end + 1);
                                    }
                                    L.d("HttpUtils", "respond " + jsonStr);
                                    // Stored as received. getOverlayFX returns the negation, so a
                                    // true overlay_fx reads back as false.
                                    mOverlayFX = new JSONObject(jsonStr).getBoolean("overlay_fx");
                                } else if (jsonStr.contains("event: CONTENT")) {
                                    int start = jsonStr.indexOf("{");
                                    // Content events are cut at the last }, so detail sections may
                                    // contain nested objects or arrays.
                                    int end = jsonStr.lastIndexOf("}");
                                    if (start != -1 && end != -1) {
                                        jsonStr = jsonStr.substring(start, end + 1);
                                    }
                                    JSONObject jsonObject = new JSONObject(jsonStr);
                                    int statusCode = 200;
                                    try {
                                        statusCode = jsonObject.getInt("statusCode");
                                    } catch (Exception e) {
                                    }
                                    if (statusCode == 200) {
                                        String type = jsonObject.getString("type");
                                        // Only these six types are forwarded, each as the whole
                                        // sliced JSON text, giving the caller one onSuccess call
                                        // per section.
                                        if (type.equals("positives") || type.equals("potential_benefits")
                                                || type.equals("negatives") || type.equals("risk_factors")
                                                || type.equals("additives") || type.equals("warning")) {
                                            callback.onSuccess(jsonStr);
                                        }
                                    }
                                } else if (jsonStr.contains("DONE")) {
                                    callback.onFinish();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                @Override
                public void onFinish() {
                    L.d("XXX", "jsonRespond: onFinish");
                    callback.onFinish();
                }
            });
        }).start();
    }

    /**
     * Second detail stream for mFoodId, with the same request shape and CONTENT and DONE handling
     * as chatTemplateXQ1Stream. It has no STATUS branch and forwards its own four section types.
     */
    public static void chatTemplateXQ2Stream(String name, ObtainXQCallback callback) {
        new Thread(() -> {
            String languageParam = getLanguageParam();
            Map<String, String> params = new HashMap<>();
            params.put("q", name + ";language:" + languageParam);
            String urlApi = "/v3/food/chatTemplateXQ2_stream";
            String subsToken = SubsUtil.getSubsToken();
            if (!TextUtils.isEmpty(subsToken)) {
                params.put("original_transaction_id", subsToken);
            }
            params.put("phoneId", getAndroidId());
            params.put("packageName", "com.nutrition.ai.caloriecounter");
            params.put("foodId", mFoodId);
            params.put("language", languageParam);
            getJsonContent(BASE_URL + urlApi, params, new ChatRequestCallback() {
                @Override
                public void onResponse(String jsonRespond) {
                    L.d("XXX", "jsonRespond: " + jsonRespond);
                    mHandler.post(() -> {
                        if (callback != null) {
                            String jsonStr = jsonRespond;
                            try {
                                if (jsonStr.contains("event: CONTENT")) {
                                    int start = jsonStr.indexOf("{");
                                    int end = jsonStr.lastIndexOf("}");
                                    if (start != -1 && end != -1) {
                                        jsonStr = jsonStr.substring(start, end + 1);
                                    }
                                    JSONObject jsonObject = new JSONObject(jsonStr);
                                    int statusCode = 200;
                                    try {
                                        statusCode = jsonObject.getInt("statusCode");
                                    } catch (Exception e) {
                                    }
                                    if (statusCode == 200) {
                                        String type = jsonObject.getString("type");
                                        // These four types are the ones this stream forwards; a
                                        // CONTENT event of any other type is not passed to the
                                        // callback.
                                        if (type.equals("meal_pairing_suggestions")
                                                || type.equals("emotional_impact")
                                                || type.equals("food_digestibility")
                                                || type.equals("food_exchange")) {
                                            callback.onSuccess(jsonStr);
                                        }
                                    }
                                } else if (jsonStr.contains("DONE")) {
                                    callback.onFinish();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                @Override
                public void onFinish() {
                    L.d("XXX", "jsonRespond: onFinish");
                    callback.onFinish();
                }
            });
        }).start();
    }

    /**
     * Streaming overload: events are delivered as they arrive, not as one whole body.
     */
    private static void getJsonContent(String apiUrl, Map<String, String> param, ChatRequestCallback callback) {
        getJsonContent(apiUrl, param, callback, false);
    }

    /**
     * Blocking POST on the calling thread; the stream methods call it from their worker threads.
     * The parameters go out as a URL-encoded form body, and a 200 reply is passed to
     * changeInputStream in whole or streaming mode. Any other status, or an exception before
     * reading, reports onFinish. The connection is closed in finally after the body has been read.
     */
    private static void getJsonContent(String apiUrl, Map<String, String> param, ChatRequestCallback callback, boolean isWhole) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(apiUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(30 * 1000);      //连接超时  单位：毫秒
            conn.setReadTimeout(30 * 1000);         //读取超时  单位：毫秒
            conn.setRequestMethod("POST");          //连接方式
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Accept", "*/*");
            // A null or empty map sends no body. Otherwise Uri.Builder percent-encodes keys and
            // values and joins them with &, so {q=apple pie} becomes q=apple%20pie. HashMap
            // iteration order is not fixed, so the field order can vary.
            if (param != null && !param.isEmpty()) {
                Uri.Builder builder = new Uri.Builder();
                for (Map.Entry<String, String> entry : param.entrySet()) {
                    builder.appendQueryParameter(entry.getKey(), entry.getValue());
                }
                String params = builder.build().getEncodedQuery();
                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                dos.write(params.getBytes(StandardCharsets.UTF_8));
            }
            // getResponseCode sends the request and waits for the status line, so the body written
            // above has been transmitted by the time it returns.
            int code = conn.getResponseCode();
            L.d("XXX", "getJsonContent getResponseCode: " + code);
            if (code == 200) {
                changeInputStream(conn.getInputStream(), callback, isWhole);
            } else {
                if (callback != null) {
                    callback.onFinish();
                }
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onFinish();
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Reads the reply body in one of two modes. Whole mode joins all lines into one string and
     * calls onResponse once; streaming mode is described below. In both modes a read error calls
     * onFinish.
     */
    private static void changeInputStream(InputStream inputStream, ChatRequestCallback callback, boolean isWhole) {
        if (isWhole) {
            try {
                StringBuffer respond = new StringBuffer();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
                String line;
                // readLine strips the line breaks and they are not added back, so "a\nb" arrives
                // as "ab". The whole-body parser therefore relies on markers, not on line
                // structure.
                while ((line = reader.readLine()) != null) {
                    respond.append(line);
                }
                reader.close();
                L.w("HttpUtilsXXX0000", respond.toString());
                callback.onResponse(respond.toString());
            } catch (Exception e) {
                if (callback != null) {
                    callback.onFinish();
                }
            }
        } else {
            // Streaming mode decodes UTF-8 and sends each complete event, ended by a blank line,
            // to onResponse as soon as it arrives, so the UI can render the output a piece at a
            // time. The chunk parsers receive one whole event, including the event line and its
            // JSON.
            char[] buffer = new char[4096]; // 用来存储每次读取到的数据
            int length; // 每次读取到的数据长度
            try {
                // A normal end of stream sends only text left after the last blank line to
                // onResponse and calls no onFinish. In the stream callers, onFinish therefore only
                // means failure or cutoff, never plain completion.
                InputStreamReader reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
                StringBuilder pending = new StringBuilder();
                // One read may hold part of an event, several events, or both. pending carries
                // leftover text across reads, and the inner loop sends as many complete events as
                // it finds. Example: reads of "event: A\n\nevent: B\n" and then "\n" send A after
                // the first read and B after the second.
                while ((length = reader.read(buffer)) != -1) {
                    pending.append(buffer, 0, length);
                    int end;
                    while ((end = eventEnd(pending)) != -1) {
                        String str = pending.substring(0, end);
                        pending.delete(0, end);
                        L.e("HttpUtilsXXX", str);
                        callback.onResponse(str);
                    }
                }
                // Trailing text without a closing blank line is sent as one last event, so a final
                // DONE with no blank line after it still reaches the parser.
                if (pending.length() > 0) {
                    L.e("HttpUtilsXXX", pending.toString());
                    callback.onResponse(pending.toString());
                }
            } catch (Exception e) {
                if (callback != null) {
                    callback.onFinish();
                }
            }
        }
    }

    /**
     * Returns the length of the first complete event in pending, including its terminating blank
     * line, or -1 if no event is complete yet. It accepts LF and CRLF separators and uses
     * whichever comes first. Example: "x\r\n\r\ny\n\n" has CRLF at 1 and LF at 6, so it returns 1
     * + 4 = 5; "x\n\ny" returns 1 + 2 = 3.
     */
    private static int eventEnd(StringBuilder pending) {
        int lf = pending.indexOf("\n\n");
        int crlf = pending.indexOf("\r\n\r\n");
        if (lf == -1) {
            return crlf == -1 ? -1 : crlf + 4;
        }
        // When both separators exist, the earlier one wins. The two cannot start at the same
        // index, because one begins with \n and the other with \r.
        if (crlf == -1 || lf < crlf) {
            return lf + 2;
        }
        return crlf + 4;
    }

    /**
     * Looks up a barcode on the public food facts service, whose base URL comes from a system
     * property, asking only for the listed fields. The path is the barcode followed by .json?, so
     * 12345 becomes 12345.json?. onResult gets the product when a body parses, and null when the
     * body is missing or the call fails.
     */
    public static void analysisBarcode(String barcode, AnalysisBarcodeCallback callback) {
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)                       //设置连接超时时间
                .writeTimeout(30, TimeUnit.SECONDS)                         //设置写入超时时间
                .readTimeout(30, TimeUnit.SECONDS)                          //设置读取数据超时时间
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("aicalorie.foodFactsUrl", "https://world.openfoodfacts.org/"))
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        ApiService model = retrofit.create(ApiService.class);
        // The field list is one comma-separated string. Gson ignores returned fields that the
        // model lacks, so a field added here is used only if the model has a matching property.
        Call<OpenFoodFact> call = model.analysisBarcode(barcode + ".json?", "product_name_en,product_quantity,carbohydrates_100g,energy-kcal_100g,proteins_100g,fat_100g," +
                "fruits-vegetables-legumes-estimate-from-ingredients_100g,fruits-vegetables-nuts-estimate-from-ingredients_100g,nova-group_100g,nutrition-score-fr_100g," +
                "salt_100g,saturated-fat_100g,sodium_100g,sugars_100g,fiber_value,calcium_100g,vitamin-a_100g,vitamin-c_100g,trans-fat_100g," +
                "serving_quantity,serving_size,brands,brands_tags,product_name,product_quantity_unit");
        call.enqueue(new Callback<OpenFoodFact>() {
            @Override
            public void onResponse(Call<OpenFoodFact> call, Response<OpenFoodFact> response) {
                mHandler.post(() -> {
                    L.w("XXX", "response: " + response.body());
                    OpenFoodFact model = response.body();
                    if (callback != null) {
                        if (model != null) {
                            // model.product is null when the reply has no product field, and
                            // onResult then receives null.
                            callback.onResult(model.product);
                        } else {
                            callback.onResult(null);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<OpenFoodFact> call, Throwable t) {
                L.w("XXX", "response: " + t.getMessage());
                // Transport and conversion failures report null just as a missing body does, but
                // directly rather than through mHandler.
                callback.onResult(null);
            }
        });
    }

    /**
     * Stops the current food or barcode stream's parser from handling further chunks; the next
     * such stream clears the flag.
     */
    public static void setStop() {
        mStop = true;
    }

    /**
     * Stops the recipe stream's parser; the next recipe stream clears the flag when it starts.
     */
    public static void setStopGenerate() {
        mStopGenerate = true;
    }

    /**
     * Last reqStatus seen in a status event; the field's comment explains when it resets.
     */
    public static int getReqStatus() {
        return mReqStatus;
    }

    /**
     * Returns the negation of the stored flag: after setOverlayFX(x) this is x, and after an XQ1
     * STATUS event it is the opposite of overlay_fx.
     */
    public static boolean getOverlayFX() {
        return !mOverlayFX;
    }

    /**
     * Stores the negation so that getOverlayFX returns the argument unchanged.
     */
    public static void setOverlayFX(boolean mOverlayFX) {
        HttpUtils.mOverlayFX = !mOverlayFX;
    }

    /**
     * Reads Settings.Secure's android_id through the app context. The backend calls here send it
     * as phoneId or as the device parameter.
     */
    public static String getAndroidId() {
        return Settings.Secure.getString(BaseApp.mContext.getContentResolver(), "android_id");
    }

    /**
     * Maps the system language code to the language name sent to the server. Example: "pt" gives
     * "Português", while "it", an empty code or any other unlisted code gives "English".
     */
    private static String getLanguageParam() {
        String language = getSystemLanguage();
        if (StringUtil.isNotEmpty(language)) {
            if (language.equals("fr")) {
                return "Français";
            } else if (language.equals("pt")) {
                return "Português";
            } else if (language.equals("ja")) {
                return "日本語";
            } else if (language.equals("de")) {
                return "Deutsch";
            } else if (language.equals("es")) {
                return "Español";
            } else if (language.equals("zh")) {
                return "中文";
            }
        }
        return "English";
    }

    /**
     * On API 24 and later the first entry of the default locale list is used; earlier versions use
     * Locale.getDefault(). Only the language code is returned, so fr-CA gives "fr".
     */
    public static String getSystemLanguage() {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        return locale.getLanguage();
    }

    /**
     * Base URL for uploaded images, read from a system property with a built-in default. The
     * recognition requests append the uploaded file's path to it with no separator added.
     */
    public static String getAwsBaseUrl() {
        return System.getProperty("aicalorie.uploadUrl", "https://s3.us-west-2.amazonaws.com/s3.chat/");
    }

}
