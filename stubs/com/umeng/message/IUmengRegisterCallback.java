package com.umeng.message;

/**
 * Stands in for Umeng's push SDK callback (com.umeng.message.IUmengRegisterCallback), which is not
 * served as a jar.
 */
public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String s, String s1);
}
