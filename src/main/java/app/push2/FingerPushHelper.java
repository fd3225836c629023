package app.push2;

import android.content.Context;

import com.fingerpush.android.FingerPushManager;
import com.fingerpush.android.NetworkUtility;

import org.json.JSONObject;

public abstract class FingerPushHelper {
    private static final String logTag = "a";

    public static void registerDevice(Context context) {
        FingerPushManager.getInstance(context).setDevice(new NetworkUtility.ObjectListener() {
            @Override
            public void onComplete(String s, String s1, JSONObject jsonObject) {
                DebugLog.log(logTag, "setDevice : onComplete", s + s1);
            }

            @Override
            public void onError(String s, String s1) {
                DebugLog.log(logTag, "setDevice : onError", s + s1);
            }
        });
    }

    public static void setPushEnabled(final Context context, boolean enable) {
        FingerPushManager.getInstance(context).setPushEnable(enable, new NetworkUtility.ObjectListener() {
            @Override
            public void onComplete(String s, String s1, JSONObject jsonObject) {
                DebugLog.log(logTag, "setPushEnable : onComplete", s + s1);
            }

            @Override
            public void onError(String s, String s1) {
                DebugLog.log(logTag, "setPushEnable : onError", s + s1);
            }
        });
    }

    public static void setUniqueIdentity(Context context, String token) {
        FingerPushManager.getInstance(context).setIdentity(token, new NetworkUtility.ObjectListener() {
            @Override
            public void onComplete(String s, String s1, JSONObject jsonObject) {
                DebugLog.log(logTag, "setUnique : onComplete", s + s1);
            }

            @Override
            public void onError(String s, String s1) {
                DebugLog.log(logTag, "setUnique : onError", s + s1);
            }
        });
    }

    public static void setDeviceWithListener(Context context, NetworkUtility.ObjectListener listener) {
        FingerPushManager.getInstance(context).setDevice(listener);
    }

    public static void checkPushStatus(Context context, String deviceId, String appId, String gcmSenderId) {
        FingerPushManager.getInstance(context).checkPush(deviceId, appId, gcmSenderId, new NetworkUtility.ObjectListener() {
            @Override
            public void onComplete(String s, String s1, JSONObject jsonObject) {
                DebugLog.log(logTag, "checkPush : onComplete", s + s1);
            }

            @Override
            public void onError(String s, String s1) {
                DebugLog.log(logTag, "checkPush : onError", s + s1);
            }
        });
    }
}
