/*
 * Builds the query map for ApiService calls; every instance starts with an appid entry, and
 * addSign appends a signature.
 */
package com.albevel.doctor.network;

import com.albevel.doctor.util.CommonUtil;
import com.albevel.doctor.util.StringUtil;

import java.util.TreeMap;

/**
 * 请求参数
 */
public class RequestParams extends TreeMap<String, String> {

    public RequestParams() {
        put("appid", StringUtil.getCachedPubKey());
    }

    /**
     * Call this last, because the sign is computed from the entries present at this moment.
     */
    public RequestParams addSign() {
        put("sign", CommonUtil.signParams(this));
        return this;
    }

}
