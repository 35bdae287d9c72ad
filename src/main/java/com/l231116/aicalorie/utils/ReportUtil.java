/*
 * Sends analytics events for purchases, subscription prompts, onboarding steps and screen views.
 * reportPurchaseKochava maps a Play Billing SKU to an event name and label and sends four Kochava
 * events, and reportFirstUseKochava sends one bare named event. Most other methods hand
 * HttpUtils.insLog a tag plus a JSON payload. That payload is either a hand-built string of the
 * current time in milliseconds, the device id from HttpUtils.getAndroidId and the locale country,
 * or a GuideReportModel serialised with Gson after its country field is filled in. The only shared
 * helper is getLocaleCountry, which reads from BaseApp.mContext, so that context must be set
 * before any report method that calls it runs.
 */
package com.l231116.aicalorie.utils;

import android.os.Build;

import com.android.billingclient.api.SkuDetails;
import com.google.gson.Gson;
import com.kochava.tracker.events.Event;
import com.kochava.tracker.events.EventType;
import com.l231116.aicalorie.BaseApp;
import com.l231116.aicalorie.http.HttpUtils;
import com.l231116.aicalorie.model.GuideReportModel;

/**
 * Every member is static and the class holds no mutable state, so callers use it without creating
 * an instance and calls need no particular order.
 */
public class ReportUtil {
    /**
     * Used only as the log tag for the two L.i calls in reportPurchaseKochava.
     */
    private static final String TAG = "ReportUtil";

    /**
     * Derives an event name, a readable label and a price from the SKU, then sends three typed
     * events and one named event that share those values. A null skuDetails returns before
     * anything is logged or sent. orderId is attached as given, with no check of its own.
     */
    public static void reportPurchaseKochava(SkuDetails skuDetails, String orderId) {
        if (skuDetails == null){
            return;
        }
        // If the SKU matches none of the ids below, both strings stay empty and all four events
        // are still sent with them.
        String name = "";
        String label = "";
        boolean isAnnual = false;

        // Each branch compares getSku() against one id from SubsUtil, in this order, and the first
        // match wins. If two getters ever returned the same id, the earlier branch would decide
        // the name.
        if (skuDetails.getSku().equals(SubsUtil.getMonthlyId())){
            name = "purchase_monthly";
            label = "monthly subscription";
        }else if (skuDetails.getSku().equals(SubsUtil.getLifetimeGoodsId())){
            name = "purchase_lifetime";
            label = "lifetime subscription";
        }
        else if (skuDetails.getSku().equals(SubsUtil.getDiscountAnnualId())){
            name = "purchase_discount";
            label = "discount subscription";
        }
        else if (skuDetails.getSku().equals(SubsUtil.getAnnualId())){
            name = "purchase_annual";
            label = "annual subscription";
            // Only the regular annual SKU sets this flag. The discount annual SKU above leaves it
            // false, so that purchase keeps its real store price.
            isAnnual = true;
        }
        else if (skuDetails.getSku().equals(SubsUtil.getGem600GoodsId())){
            name = "purchase_gem_600";
            label = "purchase gem 600";
        }
        else if (skuDetails.getSku().equals(SubsUtil.getGem1300GoodsId())){
            name = "purchase_gem_1300";
            label = "purchase gem 1300";
        }
        else if (skuDetails.getSku().equals(SubsUtil.getGem3000GoodsId())){
            name = "purchase_gem_3000";
            label = "purchase gem 3000";
        }
        else if (skuDetails.getSku().equals(SubsUtil.getGem8500GoodsId())){
            name = "purchase_gem_8500";
            label = "purchase gem 8500";
        } else if (skuDetails.getSku().equals(SubsUtil.getGem18000GoodsId())){
            name = "purchase_gem_18000";
            label = "purchase gem 18000";
        }

        // Converts the store's micro-units to whole currency units. Dividing by a double literal
        // forces floating division, so 4,990,000 micros becomes 4,990,000 / 1000 / 1000 = 4.99
        // rather than a truncated integer.
        double price = skuDetails.getPriceAmountMicros() / 1000.000D / 1000.000D;
        // 年订阅固定上报 10
        if (isAnnual) {
            // This override ignores the store price entirely, while the currency below still comes
            // from the SKU, so an annual purchase billed in EUR is sent as 10 EUR.
            price = 10;
        }
        L.i(TAG, "reportPurchaseKochava  --- >>> price: " + price + ", " + skuDetails.getPriceCurrencyCode());
        L.i(TAG, "reportPurchaseKochava  --- >>> getOriginalJson: " + skuDetails.getOriginalJson());

        // Taken once so the three typed events below carry the same timeStamp value and can be
        // matched to each other.
        long timeStamp = System.currentTimeMillis();
        // The PURCHASE event carries the name, price and currency plus three custom values: the
        // device id, the caller's orderId and the shared timestamp. send() dispatches it through
        // the Kochava tracker.
        Event.buildWithEventType(EventType.PURCHASE)
                .setName(name)
                .setPrice(price)
                .setCurrency(skuDetails.getPriceCurrencyCode())
                .setCustomStringValue("phoneId", HttpUtils.getAndroidId())
                .setCustomStringValue("orderId", orderId)
                .setCustomNumberValue("timeStamp", timeStamp)
                .send();

        // Same payload as the PURCHASE event, sent under the SUBSCRIBE type. Like the other typed
        // events, it is sent for every SKU, gem packs included.
        Event.buildWithEventType(EventType.SUBSCRIBE)
                .setName(name)
                .setPrice(price)
                .setCurrency(skuDetails.getPriceCurrencyCode())
                .setCustomStringValue("phoneId", HttpUtils.getAndroidId())
                .setCustomStringValue("orderId", orderId)
                .setCustomNumberValue("timeStamp", timeStamp)
                .send();

        // A third copy of the payload, typed START_TRIAL, built and sent the same way for every
        // SKU.
        Event.buildWithEventType(EventType.START_TRIAL)
                .setName(name)
                .setPrice(price)
                .setCurrency(skuDetails.getPriceCurrencyCode())
                .setCustomStringValue("phoneId", HttpUtils.getAndroidId())
                .setCustomStringValue("orderId", orderId)
                .setCustomNumberValue("timeStamp", timeStamp)
                .send();
        // The fourth event is keyed by the readable label instead of a type and carries only the
        // price. It has no currency, device id or order id, and an unmatched SKU sends it with an
        // empty label.
        Event.buildWithEventName(label).setPrice(price).send();
    }

    /**
     * Sends a Kochava event identified only by its name, with no price or custom values. This
     * method itself keeps no record, so each call sends another event.
     */
    public static void reportFirstUseKochava() {
        Event.buildWithEventName("first use").send();
    }

    /**
     * 引导页订阅按钮点击上报
     */
    public static void reportGuideToggleSubscription() {
        // The hand-built reports in this class all start the same way: they read the clock in
        // milliseconds, the device id and the locale country once each, then splice them into a
        // JSON string.
        long timeStamp = System.currentTimeMillis();
        String phoneId = HttpUtils.getAndroidId();
        String country = getLocaleCountry();
        // Values are joined in by string concatenation, so time is written as a quoted string. A
        // timestamp of 1234 appears as "time":"1234", not as a JSON number.
        HttpUtils.insLog("GuideToggleSubscription", "{\"time\":\"" + timeStamp + "\",\"phoneId\":\"" + phoneId
                + "\",\"country\":\"" + country + "\",\"eventName\": \"Home Subscription Button Click\"}");
    }

    /**
     * 达到每日限制页面
     */
    public static void reportDailyLimitSubscription() {
        long timeStamp = System.currentTimeMillis();
        String phoneId = HttpUtils.getAndroidId();
        String country = getLocaleCountry();
        // The eventName text is the same as in reportGuideToggleSubscription, so only the insLog
        // tag separates the two reports.
        HttpUtils.insLog("DailyLimitSubscription", "{\"time\":\"" + timeStamp + "\",\"phoneId\":\"" + phoneId
                + "\",\"country\":\"" + country + "\",\"eventName\": \"Home Subscription Button Click\"}");
    }

    /**
     * banner 订阅
     */
    public static void reportBannerSubscription() {
        long timeStamp = System.currentTimeMillis();
        String phoneId = HttpUtils.getAndroidId();
        String country = getLocaleCountry();
        // Same three common fields and eventName text as the guide and daily-limit reports; the
        // BannerSubscription tag identifies the source.
        HttpUtils.insLog("BannerSubscription", "{\"time\":\"" + timeStamp + "\",\"phoneId\":\"" + phoneId
                + "\",\"country\":\"" + country + "\",\"eventName\": \"Home Subscription Button Click\"}");
    }

    /**
     * Prime 订阅入口
     */
    public static void reportPrimeOpenSubscription() {
        long timeStamp = System.currentTimeMillis();
        String phoneId = HttpUtils.getAndroidId();
        String country = getLocaleCountry();
        // Again only the tag differs from the other Home Subscription Button Click reports.
        HttpUtils.insLog("PrimeOpenSubscription", "{\"time\":\"" + timeStamp + "\",\"phoneId\":\"" + phoneId
                + "\",\"country\":\"" + country + "\",\"eventName\": \"Home Subscription Button Click\"}");
    }

    /**
     * 订阅成功
     *
     * @param sku 订阅项id
     */
    public static void reportSubscriptionCompleted(String sku) {
        // Maps the SKU to a payment label. A null or empty sku skips the whole mapping, because
        // sku.equals is reached only after StringUtil.isNotEmpty passes, and the label stays
        // empty.
        String payment = "";
        if (StringUtil.isNotEmpty(sku)) {
            if (sku.equals(SubsUtil.getMonthlyId())) {
                payment = "member_999_month";
            } else if (sku.equals(SubsUtil.getAnnualId()) || sku.equals(SubsUtil.get3FreeAnnualId())) {
                payment = "member_3499_year";
            } else if (sku.equals(SubsUtil.getDiscountAnnualId())) {
                payment = "member_2499_year";
            } else if (sku.equals(SubsUtil.getLifetimeGoodsId())) {
                payment = "lifetime_4999_year";
            }
        }
        // Whatever SubsUtil.getBecome returns is written unchanged into the become field below.
        String triggerLocation = SubsUtil.getBecome();
        long timeStamp = System.currentTimeMillis();
        String phoneId = HttpUtils.getAndroidId();
        String country = getLocaleCountry();
        // This payload adds the payment and become fields to the common time, phoneId and country
        // fields.
        HttpUtils.insLog("SubscriptionCompleted", "{\"time\":\"" + timeStamp + "\",\"phoneId\":\"" + phoneId
                + "\",\"payment\":\"" + payment + "\",\"country\":\"" + country + "\",\"become\":\"" + triggerLocation
                + "\",\"eventName\": \"Prime Open Subscription Prompt\"}");
    }

    /**
     * 首页点击订阅按钮
     */
    public static void reportHomeSubscriptionBtn() {
        long timeStamp = System.currentTimeMillis();
        String phoneId = HttpUtils.getAndroidId();
        String country = getLocaleCountry();
        // Same common fields as the other hand-built reports, sent under the HomeSubscriptionBtn
        // tag.
        HttpUtils.insLog("HomeSubscriptionBtn", "{\"time\":\"" + timeStamp + "\",\"phoneId\":\"" + phoneId
                + "\",\"country\":\"" + country + "\",\"eventName\": \"Home Subscription Button Click\"}");
    }

    /**
     * 首页 banner 订阅
     */
    public static void reportHomeBannerSubscription() {
        long timeStamp = System.currentTimeMillis();
        String phoneId = HttpUtils.getAndroidId();
        String country = getLocaleCountry();
        // Differs from reportHomeSubscriptionBtn in its tag and in eventName, which names the
        // homepage banner.
        HttpUtils.insLog("HomeBannerSubscription", "{\"time\":\"" + timeStamp + "\",\"phoneId\":\"" + phoneId
                + "\",\"country\":\"" + country + "\",\"eventName\": \"Banner Subscription for Homepage\"}");
    }

    /**
     * dashboard banner 订阅
     */
    public static void reportDashboardBannerSubscription() {
        long timeStamp = System.currentTimeMillis();
        String phoneId = HttpUtils.getAndroidId();
        String country = getLocaleCountry();
        // Same shape as reportHomeBannerSubscription, with a dashboard tag and eventName.
        HttpUtils.insLog("DashboardBannerSubscription", "{\"time\":\"" + timeStamp + "\",\"phoneId\":\"" + phoneId
                + "\",\"country\":\"" + country + "\",\"eventName\": \"Banner Subscription for Dashboard\"}");
    }

    /**
     * 引导页开始前
     *
     * @param model 上报用户信息
     */
    public static void reportGuideStart(GuideReportModel model) {
        // Writes into the caller's own model, so the caller sees the country value after the call.
        // A null model throws NullPointerException here, before anything is logged.
        model.country = getLocaleCountry();
        // A new Gson instance is built on every call. With default settings Gson leaves null
        // fields out of the JSON, so unset model fields do not appear in the payload.
        Gson gson = new Gson();
        // The JSON payload is whatever GuideReportModel's fields hold at this moment, including
        // the country just set.
        HttpUtils.insLog("GuideStart", gson.toJson(model));
    }

    /**
     * 引导第一步
     *
     * @param model 上报用户信息
     */
    public static void reportGuideStep1(GuideReportModel model) {
        // Same steps as reportGuideStart: it fills in country on the passed model, serialises it
        // and logs it under the GuideStep1 tag.
        model.country = getLocaleCountry();
        Gson gson = new Gson();
        HttpUtils.insLog("GuideStep1", gson.toJson(model));
    }

    /**
     * 引导第二步
     *
     * @param model 上报用户信息
     */
    public static void reportGuideStep2(GuideReportModel model) {
        // Same pattern, under the GuideStep2 tag; the model must be non-null.
        model.country = getLocaleCountry();
        Gson gson = new Gson();
        HttpUtils.insLog("GuideStep2", gson.toJson(model));
    }

    /**
     * 引导第三步
     *
     * @param model 上报用户信息
     */
    public static void reportGuideStep3(GuideReportModel model) {
        // Same pattern, under the GuideStep3 tag.
        model.country = getLocaleCountry();
        Gson gson = new Gson();
        HttpUtils.insLog("GuideStep3", gson.toJson(model));
    }

    /**
     * 引导第四步
     *
     * @param model 上报用户信息
     */
    public static void reportGuideStep4(GuideReportModel model) {
        // Same pattern, under the GuideStep4 tag.
        model.country = getLocaleCountry();
        Gson gson = new Gson();
        HttpUtils.insLog("GuideStep4", gson.toJson(model));
    }

    /**
     * 目标类型选择
     *
     * @param model 上报用户信息
     */
    public static void reportGoalType(GuideReportModel model) {
        // Same model-based pattern, tagged GoalType, so the payload holds whatever goal fields the
        // caller set on the model.
        model.country = getLocaleCountry();
        Gson gson = new Gson();
        HttpUtils.insLog("GoalType", gson.toJson(model));
    }

    /**
     * 目标设定
     *
     * @param model 上报用户信息
     */
    public static void reportGoalSet(GuideReportModel model) {
        // Same pattern, tagged GoalSet.
        model.country = getLocaleCountry();
        Gson gson = new Gson();
        HttpUtils.insLog("GoalSet", gson.toJson(model));
    }

    /**
     * 每周目标
     *
     * @param model 上报用户信息
     */
    public static void reportWeeklyGoal(GuideReportModel model) {
        // Same pattern, tagged WeeklyGoal.
        model.country = getLocaleCountry();
        Gson gson = new Gson();
        HttpUtils.insLog("WeeklyGoal", gson.toJson(model));
    }

    /**
     * 目标类型设置错误弹窗
     *
     * @param model 上报用户信息
     */
    public static void reportGoalTypeErr(GuideReportModel model) {
        // Same pattern, tagged GoalTypeErr.
        model.country = getLocaleCountry();
        Gson gson = new Gson();
        HttpUtils.insLog("GoalTypeErr", gson.toJson(model));
    }

    /**
     * BMI 异常弹窗
     *
     * @param model 上报用户信息
     */
    public static void reportBMIErrAlert(GuideReportModel model) {
        // Same pattern, tagged BMIErrAlert.
        model.country = getLocaleCountry();
        Gson gson = new Gson();
        HttpUtils.insLog("BMIErrAlert", gson.toJson(model));
    }

    /**
     * 引导页面结束上报用户信息
     *
     * @param model 上报用户信息
     */
    public static void reportGuideEnd(GuideReportModel model) {
        // Same pattern, tagged GuideEnd. The country field on the model is overwritten here as in
        // every other guide report.
        model.country = getLocaleCountry();
        Gson gson = new Gson();
        HttpUtils.insLog("GuideEnd", gson.toJson(model));
    }

    /**
     * 计算BMI
     */
    public static void reportBMIValue() {
        // Takes no arguments, so the payload holds only time, phoneId, country and the fixed
        // eventName BMI; no computed value is passed in.
        long timeStamp = System.currentTimeMillis();
        String phoneId = HttpUtils.getAndroidId();
        String country = getLocaleCountry();
        HttpUtils.insLog("BMIValue", "{\"time\":\"" + timeStamp + "\",\"phoneId\":\"" + phoneId
                + "\",\"country\":\"" + country + "\",\"eventName\": \"BMI\"}");
    }

    /**
     * 扫视频
     */
    public static void reportScanvideo() {
        long timeStamp = System.currentTimeMillis();
        String phoneId = HttpUtils.getAndroidId();
        String country = getLocaleCountry();
        // Logged under the Scanvideo tag with the eventName Scan video page.
        HttpUtils.insLog("Scanvideo", "{\"time\":\"" + timeStamp + "\",\"phoneId\":\"" + phoneId
                + "\",\"country\":\"" + country + "\",\"eventName\": \"Scan video page\"}");
    }

    /**
     * recipes页
     */
    public static void reportRecipesList() {
        long timeStamp = System.currentTimeMillis();
        String phoneId = HttpUtils.getAndroidId();
        String country = getLocaleCountry();
        // Logged under the RecipesList tag with the eventName Recipes page.
        HttpUtils.insLog("RecipesList", "{\"time\":\"" + timeStamp + "\",\"phoneId\":\"" + phoneId
                + "\",\"country\":\"" + country + "\",\"eventName\": \"Recipes page\"}");
    }

    /**
     * 引导页 TryItNow_Click
     */
    public static void reportTryItNowClick() {
        long timeStamp = System.currentTimeMillis();
        String phoneId = HttpUtils.getAndroidId();
        String country = getLocaleCountry();
        // The five Guide_Recognition reports share this shape and differ only in the numeric
        // suffix of the tag, 1 to 5, and in the action named in eventName.
        HttpUtils.insLog("Guide_Recognition_1", "{\"time\":\"" + timeStamp + "\",\"phoneId\":\"" + phoneId
                + "\",\"country\":\"" + country + "\",\"eventName\": \"TryItNow_Click\"}");
    }

    /**
     * 引导页 AnalyzeFood_Click
     */
    public static void reportAnalyzeFoodClick() {
        long timeStamp = System.currentTimeMillis();
        String phoneId = HttpUtils.getAndroidId();
        String country = getLocaleCountry();
        // Suffix 2, for the AnalyzeFood_Click action.
        HttpUtils.insLog("Guide_Recognition_2", "{\"time\":\"" + timeStamp + "\",\"phoneId\":\"" + phoneId
                + "\",\"country\":\"" + country + "\",\"eventName\": \"AnalyzeFood_Click\"}");
    }

    /**
     * 引导页 Exit_Recognition_Page
     */
    public static void reportExitRecognitionPage() {
        long timeStamp = System.currentTimeMillis();
        String phoneId = HttpUtils.getAndroidId();
        String country = getLocaleCountry();
        // Suffix 3, for Exit_Recognition_Page.
        HttpUtils.insLog("Guide_Recognition_3", "{\"time\":\"" + timeStamp + "\",\"phoneId\":\"" + phoneId
                + "\",\"country\":\"" + country + "\",\"eventName\": \"Exit_Recognition_Page\"}");
    }

    /**
     * 引导页 Tap here_Click
     */
    public static void reportTapHereClick() {
        long timeStamp = System.currentTimeMillis();
        String phoneId = HttpUtils.getAndroidId();
        String country = getLocaleCountry();
        // Suffix 4, for Tap here_Click.
        HttpUtils.insLog("Guide_Recognition_4", "{\"time\":\"" + timeStamp + "\",\"phoneId\":\"" + phoneId
                + "\",\"country\":\"" + country + "\",\"eventName\": \"Tap here_Click\"}");
    }

    /**
     * 引导页 PageView_Recognition
     */
    public static void reportPageViewRecognition() {
        long timeStamp = System.currentTimeMillis();
        String phoneId = HttpUtils.getAndroidId();
        String country = getLocaleCountry();
        // Suffix 5, for PageView_Recognition.
        HttpUtils.insLog("Guide_Recognition_5", "{\"time\":\"" + timeStamp + "\",\"phoneId\":\"" + phoneId
                + "\",\"country\":\"" + country + "\",\"eventName\": \"PageView_Recognition\"}");
    }

    /**
     * 限时优惠弹窗
     */
    public static void reportTimeOfferModal() {
        long timeStamp = System.currentTimeMillis();
        String phoneId = HttpUtils.getAndroidId();
        String country = getLocaleCountry();
        // Here the tag and eventName are the same text, TimeOfferModal.
        HttpUtils.insLog("TimeOfferModal", "{\"time\":\"" + timeStamp + "\",\"phoneId\":\"" + phoneId
                + "\",\"country\":\"" + country + "\",\"eventName\": \"TimeOfferModal\"}");
    }

    /**
     * new_user bottom tab view
     */
    public static void reportNewUserBottomTab() {
        long timeStamp = System.currentTimeMillis();
        String phoneId = HttpUtils.getAndroidId();
        String country = getLocaleCountry();
        // Tag and eventName differ here: NewUser_BottomTab versus NewUserGuide_BottomTabView.
        HttpUtils.insLog("NewUser_BottomTab", "{\"time\":\"" + timeStamp + "\",\"phoneId\":\"" + phoneId
                + "\",\"country\":\"" + country + "\",\"eventName\": \"NewUserGuide_BottomTabView\"}");
    }

    /**
     * feature 2 guide view
     */
    public static void reportTabFeature2Guide() {
        long timeStamp = System.currentTimeMillis();
        String phoneId = HttpUtils.getAndroidId();
        String country = getLocaleCountry();
        // Tagged TabFeature2_Guide, with TabFeature2_GuideView as the eventName.
        HttpUtils.insLog("TabFeature2_Guide", "{\"time\":\"" + timeStamp + "\",\"phoneId\":\"" + phoneId
                + "\",\"country\":\"" + country + "\",\"eventName\": \"TabFeature2_GuideView\"}");
    }

    /**
     * 蒙版订阅
     */
    public static void reportMaskSubscription() {
        long timeStamp = System.currentTimeMillis();
        String phoneId = HttpUtils.getAndroidId();
        String country = getLocaleCountry();
        // Logged under the MaskSubscription tag with the same common fields as the other
        // hand-built reports.
        HttpUtils.insLog("MaskSubscription", "{\"time\":\"" + timeStamp + "\",\"phoneId\":\"" + phoneId
                + "\",\"country\":\"" + country + "\",\"eventName\": \"Mask Subscription\"}");
    }

    /**
     * 主页面分享按钮被点击
     */
    public static void reportHomeShareButton() {
        long timeStamp = System.currentTimeMillis();
        String phoneId = HttpUtils.getAndroidId();
        String country = getLocaleCountry();
        // Tagged HomeShareButton, with the eventName ShareButtonClick.
        HttpUtils.insLog("HomeShareButton", "{\"time\":\"" + timeStamp + "\",\"phoneId\":\"" + phoneId
                + "\",\"country\":\"" + country + "\",\"eventName\": \"ShareButtonClick\"}");
    }

    /**
     * 详情页分享按钮被点击
     */
    public static void reportDetailShare() {
        long timeStamp = System.currentTimeMillis();
        String phoneId = HttpUtils.getAndroidId();
        String country = getLocaleCountry();
        // Tagged DetailShare, with the eventName DetailShareClick.
        HttpUtils.insLog("DetailShare", "{\"time\":\"" + timeStamp + "\",\"phoneId\":\"" + phoneId
                + "\",\"country\":\"" + country + "\",\"eventName\": \"DetailShareClick\"}");
    }

    /**
     * 成功订阅
     */
    public static void reportSuccessSubscriptaion() {
        long timeStamp = System.currentTimeMillis();
        String phoneId = HttpUtils.getAndroidId();
        String country = getLocaleCountry();
        // Carries no SKU or payment field, unlike reportSubscriptionCompleted; it records only
        // that the event happened, with the common fields.
        HttpUtils.insLog("SuccessSubscriptaion", "{\"time\":\"" + timeStamp + "\",\"phoneId\":\"" + phoneId
                + "\",\"country\":\"" + country + "\",\"eventName\": \"Success Subscription\"}");
    }

    /**
     * 老用户第二次点击订阅按钮日志
     */
    public static void reportUserSecondSubscriptionLog() {
        long timeStamp = System.currentTimeMillis();
        String phoneId = HttpUtils.getAndroidId();
        String country = getLocaleCountry();
        // The eventName string is split across three concatenated lines but yields the same flat
        // JSON shape as the other reports.
        HttpUtils.insLog("ExistingUserSecondClickSubscriptionLog", "{\"time\":\"" + timeStamp + "\",\"phoneId\":\""
                + phoneId + "\",\"country\":\"" + country
                + "\",\"eventName\": \"Existing User Second Log success Subscription\"}");
    }

    /**
     * 新用户第二次点击订阅按钮日志
     */
    public static void reportNewUserSecondClickSubscriptionLog() {
        long timeStamp = System.currentTimeMillis();
        String phoneId = HttpUtils.getAndroidId();
        String country = getLocaleCountry();
        // Counterpart of the existing-user report above, under its own tag and eventName.
        HttpUtils.insLog("NewUserSecondClickSubscriptionLog", "{\"time\":\"" + timeStamp + "\",\"phoneId\":\""
                + phoneId + "\",\"country\":\"" + country
                + "\",\"eventName\": \"New User Second Log success Subscription\"}");
    }

    /**
     * Logs a view of the duration plans screen with the common fields only.
     */
    public static void reportDurationPlansView() {
        long timeStamp = System.currentTimeMillis();
        String phoneId = HttpUtils.getAndroidId();
        String country = getLocaleCountry();
        HttpUtils.insLog("DurationPlansView", "{\"time\":\"" + timeStamp + "\",\"phoneId\":\"" + phoneId
                + "\",\"country\":\"" + country + "\",\"eventName\": \"DurationPlansViewed\"}");
    }

    /**
     * Logs a view of the gem payment screen with the common fields only.
     */
    public static void reportGemPaymentPageView() {
        long timeStamp = System.currentTimeMillis();
        String phoneId = HttpUtils.getAndroidId();
        String country = getLocaleCountry();
        HttpUtils.insLog("GemPaymentPageView", "{\"time\":\"" + timeStamp + "\",\"phoneId\":\"" + phoneId
                + "\",\"country\":\"" + country + "\",\"eventName\": \"GemPaymentPageViewed\"}");
    }

    /**
     * Logs a view of the usage plans screen with the common fields only.
     */
    public static void reportUsagePlansView() {
        long timeStamp = System.currentTimeMillis();
        String phoneId = HttpUtils.getAndroidId();
        String country = getLocaleCountry();
        HttpUtils.insLog("UsagePlansView", "{\"time\":\"" + timeStamp + "\",\"phoneId\":\"" + phoneId
                + "\",\"country\":\"" + country + "\",\"eventName\": \"UsagePlansViewed\"}");
    }

    /**
     * Besides the common fields, it adds purchaseSource, taken from SubsUtil.getBecome. That is
     * the same source that fills become in reportSubscriptionCompleted.
     */
    public static void reportGemPurchaseComplete() {
        long timeStamp = System.currentTimeMillis();
        String phoneId = HttpUtils.getAndroidId();
        String country = getLocaleCountry();
        HttpUtils.insLog("GemPurchaseComplete", "{\"time\":\"" + timeStamp + "\",\"phoneId\":\"" + phoneId
                + "\",\"country\":\"" + country + "\",\"purchaseSource\":\"" + SubsUtil.getBecome()
                + "\",\"eventName\": \"GemSuccessful\"}");
    }

    /**
     * 4: 点击运动之前
     *
     * @param type 事件类型
     */
    public static void reportLogEvent(int type) {
        // isNewUser is read before the type check, so SubsUtil.isNewUser runs even when type is
        // not 4 and nothing is reported.
        boolean isNewUser = SubsUtil.isNewUser();
        // Only type 4 is handled; any other value falls through and the method returns without
        // logging.
        if (type == 4) {
            // The stored count is read with 0 as the default, so a fresh install counts as 0 and
            // goes on to report.
            int count = (int) SPUtils.get(BaseApp.mContext, "RECOGNITION_EXERCISE_COUNT", 0);
            // Only an exact count of 2 suppresses the report; counts of 0, 1 or 3 all go on. This
            // method reads the count but never changes it.
            if (count == 2) {
                return;
            }
            // New users are logged under Sub_04 and all others under Sub_03.
            if (isNewUser) {
                reportNewUserExerciseSubs();
            } else {
                reportExistingUserExerciseSubs();
            }
        }
    }

    /**
     * 老用户运动订阅
     */
    public static void reportExistingUserExerciseSubs() {
        long timeStamp = System.currentTimeMillis();
        String phoneId = HttpUtils.getAndroidId();
        String country = getLocaleCountry();
        // In the Sub_ tags, existing-user and new-user variants of a feature take consecutive
        // numbers, here 03 paired with 04.
        HttpUtils.insLog("Sub_03", "{\"time\":\"" + timeStamp + "\",\"phoneId\":\"" + phoneId
                + "\",\"country\":\"" + country + "\",\"eventName\": \"ExistingUserExerciseSubscribe\"}");
    }

    /**
     * 新用户运动订阅
     */
    public static void reportNewUserExerciseSubs() {
        long timeStamp = System.currentTimeMillis();
        String phoneId = HttpUtils.getAndroidId();
        String country = getLocaleCountry();
        // New-user counterpart of Sub_03, reached from reportLogEvent or called directly.
        HttpUtils.insLog("Sub_04", "{\"time\":\"" + timeStamp + "\",\"phoneId\":\"" + phoneId
                + "\",\"country\":\"" + country + "\",\"eventName\": \"NewUserExerciseSubscribe\"}");
    }

    /**
     * 老用户文本搜索订阅
     */
    public static void reportExistingUserTextSubs() {
        long timeStamp = System.currentTimeMillis();
        String phoneId = HttpUtils.getAndroidId();
        String country = getLocaleCountry();
        // Text search pair: existing users under Sub_06.
        HttpUtils.insLog("Sub_06", "{\"time\":\"" + timeStamp + "\",\"phoneId\":\"" + phoneId
                + "\",\"country\":\"" + country + "\",\"eventName\": \"ExistingUserTextSubscribe\"}");
    }

    /**
     * 新用户文本搜索订阅
     */
    public static void reportNewUserTextSubs() {
        long timeStamp = System.currentTimeMillis();
        String phoneId = HttpUtils.getAndroidId();
        String country = getLocaleCountry();
        // New users under Sub_07 for the same text search prompt.
        HttpUtils.insLog("Sub_07", "{\"time\":\"" + timeStamp + "\",\"phoneId\":\"" + phoneId
                + "\",\"country\":\"" + country + "\",\"eventName\": \"NewUserTextSubscribe\"}");
    }

    /**
     * 老用户拍照订阅
     */
    public static void reportExistingUserCameraSubs() {
        long timeStamp = System.currentTimeMillis();
        String phoneId = HttpUtils.getAndroidId();
        String country = getLocaleCountry();
        // Camera pair: existing users under Sub_09.
        HttpUtils.insLog("Sub_09", "{\"time\":\"" + timeStamp + "\",\"phoneId\":\"" + phoneId
                + "\",\"country\":\"" + country + "\",\"eventName\": \"ExistingUserCameraSubscribe\"}");
    }

    /**
     * 新用户拍照订阅
     */
    public static void reportNewUserCameraSubs() {
        long timeStamp = System.currentTimeMillis();
        String phoneId = HttpUtils.getAndroidId();
        String country = getLocaleCountry();
        // New users under Sub_10 for the camera prompt.
        HttpUtils.insLog("Sub_10", "{\"time\":\"" + timeStamp + "\",\"phoneId\":\"" + phoneId
                + "\",\"country\":\"" + country + "\",\"eventName\": \"NewUserCameraSubscribe\"}");
    }

    /**
     * 老用户条形码订阅
     */
    public static void reportExistingUserBarcodeSubs() {
        long timeStamp = System.currentTimeMillis();
        String phoneId = HttpUtils.getAndroidId();
        String country = getLocaleCountry();
        // Barcode pair: existing users under Sub_12.
        HttpUtils.insLog("Sub_12", "{\"time\":\"" + timeStamp + "\",\"phoneId\":\"" + phoneId
                + "\",\"country\":\"" + country + "\",\"eventName\": \"ExistingUserBarcodeSubscribe\"}");
    }

    /**
     * 新用户条形码订阅
     */
    public static void reportNewUserBarcodeSubs() {
        long timeStamp = System.currentTimeMillis();
        String phoneId = HttpUtils.getAndroidId();
        String country = getLocaleCountry();
        // New users under Sub_13 for the barcode prompt.
        HttpUtils.insLog("Sub_13", "{\"time\":\"" + timeStamp + "\",\"phoneId\":\"" + phoneId
                + "\",\"country\":\"" + country + "\",\"eventName\": \"NewUserBarcodeSubscribe\"}");
    }

    /**
     * 达到每日限制之后订阅，运动
     */
    public static void reportDailyLimitExerciseSubs() {
        long timeStamp = System.currentTimeMillis();
        String phoneId = HttpUtils.getAndroidId();
        String country = getLocaleCountry();
        // The daily-limit reports fill the gaps in the numbering after each feature pair. Sub_05
        // follows the exercise pair 03/04.
        HttpUtils.insLog("Sub_05", "{\"time\":\"" + timeStamp + "\",\"phoneId\":\"" + phoneId
                + "\",\"country\":\"" + country + "\",\"eventName\": \"DailyLimitExerciseSubscription\"}");
    }

    /**
     * 达到每日限制之后订阅，文本搜索
     */
    public static void reportDailyLimitTextSubs() {
        long timeStamp = System.currentTimeMillis();
        String phoneId = HttpUtils.getAndroidId();
        String country = getLocaleCountry();
        // Sub_08 follows the text pair 06/07.
        HttpUtils.insLog("Sub_08", "{\"time\":\"" + timeStamp + "\",\"phoneId\":\"" + phoneId
                + "\",\"country\":\"" + country + "\",\"eventName\": \"DailyLimitTextSubscription\"}");
    }

    /**
     * 达到每日限制之后订阅，album
     */
    public static void reportDailyLimitAlbumSubs() {
        long timeStamp = System.currentTimeMillis();
        String phoneId = HttpUtils.getAndroidId();
        String country = getLocaleCountry();
        // Sub_11 follows the camera pair 09/10, with the eventName naming the album.
        HttpUtils.insLog("Sub_11", "{\"time\":\"" + timeStamp + "\",\"phoneId\":\"" + phoneId
                + "\",\"country\":\"" + country + "\",\"eventName\": \"DailyLimitAlbumSubscription\"}");
    }

    /**
     * when a user subscribes from a food exchange page.
     */
    public static void reportFoodExchangeSubs() {
        long timeStamp = System.currentTimeMillis();
        String phoneId = HttpUtils.getAndroidId();
        String country = getLocaleCountry();
        // From Sub_15 on, each report is a single event for one page, with no new/existing split.
        HttpUtils.insLog("Sub_15", "{\"time\":\"" + timeStamp + "\",\"phoneId\":\"" + phoneId
                + "\",\"country\":\"" + country + "\",\"eventName\": \"FoodExchangeSubscribe\"}");
    }

    /**
     * when a user subscribes from a positive page.
     */
    public static void reportPositiveSubs() {
        long timeStamp = System.currentTimeMillis();
        String phoneId = HttpUtils.getAndroidId();
        String country = getLocaleCountry();
        // Sub_16, logged with the eventName PositiveSubscribe.
        HttpUtils.insLog("Sub_16", "{\"time\":\"" + timeStamp + "\",\"phoneId\":\"" + phoneId
                + "\",\"country\":\"" + country + "\",\"eventName\": \"PositiveSubscribe\"}");
    }

    /**
     * when a user subscribes from a negative page.
     */
    public static void reportNegativeSubs() {
        long timeStamp = System.currentTimeMillis();
        String phoneId = HttpUtils.getAndroidId();
        String country = getLocaleCountry();
        // Sub_17, logged with the eventName NegativeSubscribe.
        HttpUtils.insLog("Sub_17", "{\"time\":\"" + timeStamp + "\",\"phoneId\":\"" + phoneId
                + "\",\"country\":\"" + country + "\",\"eventName\": \"NegativeSubscribe\"}");
    }

    /**
     * when a user subscribes from an additive food page.
     */
    public static void reportAdditiveSubs() {
        long timeStamp = System.currentTimeMillis();
        String phoneId = HttpUtils.getAndroidId();
        String country = getLocaleCountry();
        // Sub_18, logged with the eventName AdditiveSubscribe.
        HttpUtils.insLog("Sub_18", "{\"time\":\"" + timeStamp + "\",\"phoneId\":\"" + phoneId
                + "\",\"country\":\"" + country + "\",\"eventName\": \"AdditiveSubscribe\"}");
    }

    /**
     * when a user subscribes from a meal suggestion tips.
     */
    public static void reportMealSuggestionSubs() {
        long timeStamp = System.currentTimeMillis();
        String phoneId = HttpUtils.getAndroidId();
        String country = getLocaleCountry();
        // Sub_19, logged with the eventName MealSuggestionSubscribe.
        HttpUtils.insLog("Sub_19", "{\"time\":\"" + timeStamp + "\",\"phoneId\":\"" + phoneId
                + "\",\"country\":\"" + country + "\",\"eventName\": \"MealSuggestionSubscribe\"}");
    }

    /**
     * when a user subscribes from the emotion choose page.
     */
    public static void reportEmotionSubs() {
        long timeStamp = System.currentTimeMillis();
        String phoneId = HttpUtils.getAndroidId();
        String country = getLocaleCountry();
        // Sub_20, logged with the eventName EmotionSubscribe.
        HttpUtils.insLog("Sub_20", "{\"time\":\"" + timeStamp + "\",\"phoneId\":\"" + phoneId
                + "\",\"country\":\"" + country + "\",\"eventName\": \"EmotionSubscribe\"}");
    }

    /**
     * when a user subscribes from the food digestibility page.
     */
    public static void reportFoodDigestibilitySubs() {
        long timeStamp = System.currentTimeMillis();
        String phoneId = HttpUtils.getAndroidId();
        String country = getLocaleCountry();
        // Sub_21, the last numbered tag in this class, logged with the eventName
        // FoodDigestibilitySubscribe.
        HttpUtils.insLog("Sub_21", "{\"time\":\"" + timeStamp + "\",\"phoneId\":\"" + phoneId
                + "\",\"country\":\"" + country + "\",\"eventName\": \"FoodDigestibilitySubscribe\"}");
    }

    // 获取当前系统所设置的 Locale 的 country
    private static String getLocaleCountry() {
        // From API 24 the configuration holds a ranked locale list and the first entry is used.
        // Older releases only have the single locale field. Both branches return
        // Locale.getCountry(), so en-US gives US and a locale with no region gives an empty
        // string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return BaseApp.mContext.getResources().getConfiguration()
                    .getLocales().get(0).getCountry();
        } else {
            return BaseApp.mContext.getResources().getConfiguration().locale
                    .getCountry();
        }
    }

}
