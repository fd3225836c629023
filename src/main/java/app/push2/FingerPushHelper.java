/*
 * Wraps calls to the FingerPush manager: device registration, push on or off, identity setting and
 * push checks. Each call gets the manager through getInstance(context) and passes a listener that
 * logs onComplete or onError through DebugLog under logTag, with a key naming the call. The log
 * value joins code and message with no separator, so code "200" and message "OK" are logged as
 * "200OK". setDeviceWithListener is the one call that hands the result to the caller's listener
 * instead of logging it.
 */
package app.push2;

import android.content.Context;

import com.fingerpush.android.FingerPushManager;
import com.fingerpush.android.NetworkUtility;

import org.json.JSONObject;

public abstract class FingerPushHelper {
    /**
     * Every log call in this class uses this tag.
     */
    private static final String logTag = "a";

    public static void registerDevice(Context context) {
        FingerPushManager.getInstance(context).setDevice(new NetworkUtility.ObjectListener() {
            @Override
            public void onComplete(String code, String message, JSONObject data) {
                DebugLog.log(logTag, "setDevice : onComplete", code + message);
            }

            @Override
            public void onError(String code, String message) {
                DebugLog.log(logTag, "setDevice : onError", code + message);
            }
        });
    }

    /**
     * The outcome reaches only the log, so callers can't tell whether the change was accepted.
     */
    public static void setPushEnabled(final Context context, boolean enable) {
        FingerPushManager.getInstance(context).setPushEnable(enable, new NetworkUtility.ObjectListener() {
            @Override
            public void onComplete(String code, String message, JSONObject data) {
                DebugLog.log(logTag, "setPushEnable : onComplete", code + message);
            }

            @Override
            public void onError(String code, String message) {
                DebugLog.log(logTag, "setPushEnable : onError", code + message);
            }
        });
    }

    /**
     * Sends token as the device's identity; the label "setUnique" marks its log lines.
     */
    public static void setUniqueIdentity(Context context, String token) {
        FingerPushManager.getInstance(context).setIdentity(token, new NetworkUtility.ObjectListener() {
            @Override
            public void onComplete(String code, String message, JSONObject data) {
                DebugLog.log(logTag, "setUnique : onComplete", code + message);
            }

            @Override
            public void onError(String code, String message) {
                DebugLog.log(logTag, "setUnique : onError", code + message);
            }
        });
    }

    /**
     * Unlike registerDevice, the caller's listener gets the result and nothing is logged here.
     */
    public static void setDeviceWithListener(Context context, NetworkUtility.ObjectListener listener) {
        FingerPushManager.getInstance(context).setDevice(listener);
    }

    /**
     * Passes the message tag, mode and label through unchanged.
     */
    public static void checkPushStatus(Context context, String msgTag, String mode, String label) {
        FingerPushManager.getInstance(context).checkPush(msgTag, mode, label, new NetworkUtility.ObjectListener() {
            @Override
            public void onComplete(String code, String message, JSONObject data) {
                DebugLog.log(logTag, "checkPush : onComplete", code + message);
            }

            @Override
            public void onError(String code, String message) {
                DebugLog.log(logTag, "checkPush : onError", code + message);
            }
        });
    }
}
