/*
 * Picks one push provider for the device and reports its token to the server. initPushService
 * tries the Xiaomi client on Xiaomi-branded devices, else HMS on Huawei devices, else
 * initGoogleOrUmeng, which uses FCM when Play Services answer and Umeng otherwise; FCM failures
 * fall through to Umeng and Umeng failures to JPush. The FCM, Umeng, JPush and Huawei token paths
 * end in FinishRegistration, which stops the fallback timer, keeps the token in g_deviceTokenId
 * and sends it with device details through SendDeviceInfo. On Huawei devices HuaWeiConnect must be
 * called with an Activity after initPushService before any token is requested.
 */
package com.garleto.garleto.push;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import cn.jpush.android.api.JPushInterface;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.garleto.garleto.App;
import com.garleto.garleto.protocol.def_protocol;
import com.garleto.garleto.protocol.ptl_imp_app_device_info;
import com.garleto.garleto.utils.CommonSystem;
import com.garleto.garleto.utils.EnumSystem;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PushService {
    private static final String XIAOMI_APP_ID = "YOUR_XIAOMI_APP_ID";
    private static final String XIAOMI_APP_KEY = "YOUR_XIAOMI_APP_KEY";

    /**
     * Name of the chosen provider, sent as the push host by SendDeviceInfo; each init step
     * overwrites it, some before their token arrives and some after.
     */
    private String szPushHost = "google";
    private Timer m_timerCheckToken = null;
    private TimerTask m_checkTokenTask = null;
    /**
     * Empty until a provider hands over a token; the fallback timer and SendDeviceInfo both treat
     * empty as not registered.
     */
    public String g_deviceTokenId = "";

    public void initPushService() {
        boolean bXiaomiPush = XiaomiPushInit();
        // Huawei is tried only when the Xiaomi check fails, so at most one brand-specific SDK is
        // initialised here.
        boolean bHuaweiPush = (!bXiaomiPush) ? HuaWeiPushInit() : false;

        if (!bXiaomiPush && !bHuaweiPush)
            initGoogleOrUmeng();
    }

    private void initGoogleOrUmeng() {

        // FCM wins whenever checkGoogleFCMServices passes; szPushHost becomes "google" as soon as
        // the request starts, while the token itself arrives later in GoogleFCMInit's listeners.
        if (checkGoogleFCMServices()) {
            GoogleFCMInit();
            szPushHost = "google";
        } else
            UMengInit();
    }

    public String GetPushHost() {
        return szPushHost;
    }

    private void JGuangInit() {
        String registrationId = JPushInterface.getRegistrationID(App.getInstance().getApplicationContext());
        // An empty registration ID ends the fallback chain here: no token is stored and szPushHost
        // keeps its previous value.
        if (!registrationId.isEmpty()) {
            szPushHost = "jiguang";
            //RegistrationID-->Alias
            JPushInterface.setAlias(App.getInstance().getApplicationContext(), 0, registrationId);
            // Resumes the delivery that JPushUninstall stops with stopPush.
            JPushInterface.resumePush(App.getInstance().getApplicationContext());
            FinishRegistration(registrationId);
        }
    }

    public void JPushUninstall() {
        // Clearing the alias before stopping push detaches this device's registration ID from the
        // alias set in JGuangInit.
        JPushInterface.setAlias(App.getInstance().getApplicationContext(), 0, "");
        JPushInterface.stopPush(App.getInstance().getApplicationContext());
    }

    private void UMengInit() {
        UMConfigure.init(App.getInstance(), "YOUR_UMENG_APP_KEY", "Umeng", UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_MESSAGE_SECRET");

        PushAgent pushAgent = PushAgent.getInstance(App.getInstance());
        pushAgent.setResourcePackageName(App.getInstance().getPackageName());
        pushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                // A successful Umeng callback with an empty token is handled like a failure and
                // moves on to JPush.
                if (!deviceToken.isEmpty()) {
                    szPushHost = "umeng";
                    FinishRegistration(deviceToken);
                } else {
                    JGuangInit();
                }
            }

            @Override
            public void onFailure(String s, String s1) {
                JGuangInit();
            }
        });
        // onAppStart is called right after register, without waiting for the registration
        // callback.
        PushAgent.getInstance(App.getInstance()).onAppStart();
    }

    public boolean checkGoogleFCMServices() {
        boolean result = false;

        Context context = App.getInstance().getApplicationContext();
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int code = googleAPI.isGooglePlayServicesAvailable(context);
        // SERVICE_VERSION_UPDATE_REQUIRED also counts as available, so an outdated Play Services
        // install still takes the FCM path; any other code sends setup to Umeng.
        if ((code == ConnectionResult.SUCCESS) || (code == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED))
            result = true;

        return result;
    }

    /**
     * An empty FCM token or a failed token request falls back to Umeng.
     */
    private void GoogleFCMInit() {
        // Enable FCM via FirebaseMessaging directly
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        //获取firebase消息推送Token
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                String deviceToken =instanceIdResult.getToken();
                if(!deviceToken.isEmpty()) {
                    FinishRegistration(deviceToken);
                }else
                    UMengInit();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                UMengInit();
            }
        });
    }

    private boolean XiaomiPushInit() {
        boolean result = false;

        // The brand is compared with the enum ordinal, so CommonSystem.getBrandType must return
        // numbers in EnumSystem's declaration order.
        if (CommonSystem.getBrandType() == EnumSystem.EN_BRAND_XIAOMI.ordinal()) {
            szPushHost = "xiaomi";
            MiPushClient.registerPush(App.getInstance(), XIAOMI_APP_ID, XIAOMI_APP_KEY);
            // The Xiaomi token arrives asynchronously, so a timer checks after 2 seconds and falls
            // back to FCM or Umeng if none has arrived.
            startTimerChecking();
            result = true;
        }

        return result;
    }

    /**
     * Returns true only when the current pid appears among running processes under a process name
     * equal to the package name, that is, in the app's main process.
     */
    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) App.getInstance().getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = App.getInstance().getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }


    private boolean HuaWeiPushInit() {
        boolean result = false;
        if (CommonSystem.getBrandType() == EnumSystem.EN_BRAND_HUAWEI.ordinal()) {
            // Only initialises the HMS agent; no token is requested until HuaWeiConnect runs.
            HMSAgent.init(App.getInstance());
            szPushHost = "huawei";
            result = true;
        }

        return result;
    }

    public void HuaWeiConnect(Activity activity) {
        if (CommonSystem.getBrandType() == EnumSystem.EN_BRAND_HUAWEI.ordinal()) {
            HMSAgent.connect(activity, new ConnectHandler() {
                @Override
                public void onConnect(int rst) {
                    //connect to huawei push, get token
                    HMSAgent.Push.getToken(new GetTokenHandler() {
                        @Override
                        public void onResult(int rtnCode) {
                            // A non-zero code means the token request failed and setup moves to
                            // FCM or Umeng; on zero the token comes later through
                            // Receiver_Huawei.onToken, guarded by the same 2-second fallback timer
                            // as Xiaomi.
                            if (rtnCode != 0)                                    //fail
                                initGoogleOrUmeng();
                            else
                                startTimerChecking();
                        }
                    });
                }
            });
        }
    }

    private void startTimerChecking() {
        if (m_timerCheckToken == null)
            m_timerCheckToken = new Timer(true);

        if (m_checkTokenTask == null) {
            m_checkTokenTask = new TimerTask() {
                // The Handler binds to the Looper of the thread that creates the task, so
                // startTimerChecking must run on a thread with a Looper, and the check then runs
                // there instead of on the timer thread.
                private Handler handler = new Handler();

                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Example: registration starts at 0 ms and no token has arrived by
                            // 2000 ms, so g_deviceTokenId is still empty and initGoogleOrUmeng
                            // starts FCM or Umeng next to the pending brand registration.
                            if (g_deviceTokenId.isEmpty())
                                initGoogleOrUmeng();
                        }
                    });
                }
            };
        }

        if ((m_timerCheckToken != null) && (m_checkTokenTask != null)) {
            // One-shot schedule; a Timer accepts a given TimerTask only once, so stopCheckingTimer
            // must clear both fields before the check can be scheduled again.
            m_timerCheckToken.schedule(m_checkTokenTask, 2000);
        }
    }

    private void stopCheckingTimer() {
        if (m_timerCheckToken != null) {
            m_timerCheckToken.cancel();
            m_timerCheckToken = null;
        }
        if (m_checkTokenTask != null) {
            m_checkTokenTask.cancel();
            m_checkTokenTask = null;
        }
    }

    public void FinishRegistration(String aDeviceToken) {
        // Stopping the timer first keeps a late fallback from starting a second provider after
        // this token is stored.
        stopCheckingTimer();
        g_deviceTokenId = aDeviceToken;

        SendDeviceInfo();
    }

    /**
     * The provider dropped the token. SendDeviceInfo sends nothing until a new token arrives.
     */
    public void FinishUnRegistration() {
        g_deviceTokenId = "";
    }

    public void SendDeviceInfo() {
        if (g_deviceTokenId.isEmpty())
            return; //Failure to send

        ptl_imp_app_device_info appInfo = new ptl_imp_app_device_info(def_protocol.PTL_APP_DEVICE_INFO, 8 * 1024);
        appInfo.szAppName = "GarleTo";
        appInfo.szAppVersion = App.getInstance().g_appVersion;
        appInfo.szDeviceUuid = "uuid";
        appInfo.szDeviceToken = g_deviceTokenId;
        appInfo.szDeviceName = "android";
        // Example: BRAND "Xiaomi", MODEL "Mi 9" and MANUFACTURER "Xiaomi" give "Xiaomi ( Mi
        // 9Xiaomi )", as model and manufacturer are joined without a space.
        appInfo.szDeviceModel = android.os.Build.BRAND + " ( " + android.os.Build.MODEL + android.os.Build.MANUFACTURER + " )";
        appInfo.szDeviceSystemVersion = Build.VERSION.RELEASE;
        appInfo.bPushBadge = true;
        appInfo.bPushAlert = true;
        appInfo.bPushSound = true;
        appInfo.sziOSLang = "zh-hans";
        appInfo.iCurrentUserID = App.getInstance().m_currentUserUID;
        // Reads the host from the PushService held by App rather than from this instance, so the
        // two are expected to be the same object.
        appInfo.szPushHost = App.getInstance().g_pushService.GetPushHost();
        appInfo.pack();

        // Sends the buffer up to the position left by pack.
        App.getInstance().g_netKernel.Send(appInfo.GetBuffer(), appInfo.GetPosition());
    }
}
