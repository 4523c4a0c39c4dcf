package com.huawei.android.hms.agent.push.handler;

/**
 * Stands in for the Huawei HMS Agent's token request callback, which is not served as a jar.
 */
public interface GetTokenHandler {
    void onResult(int rtnCode);
}
