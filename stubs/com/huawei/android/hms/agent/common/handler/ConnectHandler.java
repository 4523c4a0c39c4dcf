package com.huawei.android.hms.agent.common.handler;

/**
 * Stands in for the Huawei HMS Agent's connect callback, which is not served as a jar.
 */
public interface ConnectHandler {
    void onConnect(int rst);
}
