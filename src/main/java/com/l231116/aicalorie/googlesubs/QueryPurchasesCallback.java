package com.l231116.aicalorie.googlesubs;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 查询当前订阅的 回调接口（类型为订阅的，有效订阅）
 */

public interface QueryPurchasesCallback {

    /** 有订阅返回他们 */
    void querySubs(List<Purchase> subsList);


    /** 查询 失败的 */
    void queryFail();
}
