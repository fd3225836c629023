// Stand-in for the FingerPush SDK (com.fingerpush.android), written from its callers in this app
// only. It is not the SDK itself: the FingerPush service is not rebuilt, so every call keeps its
// state on the device (SharedPreferences "fingerpush") and answers the listener at once.
package com.fingerpush.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Device registration, push switch, identity and open reports of FingerPush, and the keys of a
 * FingerPush message.
 *
 * <p>A FingerPush message carries its data under these keys (the data map of the RemoteMessage,
 * and so the extras of {@code RemoteMessage.toIntent()}): {@link #KEY_MESSAGE_ID},
 * {@link #KEY_TITLE}, {@link #KEY_MESSAGE}, {@link #KEY_MODE}, {@link #KEY_LABEL}; the app adds
 * its own, such as "data.weblink".
 */
public class FingerPushManager {

    public static final String KEY_MESSAGE_ID = "data.msgTag";
    public static final String KEY_TITLE = "data.title";
    public static final String KEY_MESSAGE = "data.message";
    public static final String KEY_MODE = "data.code";
    public static final String KEY_LABEL = "data.lcode";

    static final String PREFS_NAME = "fingerpush";
    static final String PREF_DEVICE_ID = "device_id";
    static final String PREF_REGISTERED = "registered";
    static final String PREF_PUSH_ENABLED = "push_enabled";
    static final String PREF_IDENTITY = "identity";
    static final String PREF_OPENED = "opened_messages";

    static final String CODE_OK = "200";
    static final String CODE_BAD_REQUEST = "400";
    static final String CODE_NO_APP_KEY = "401";
    static final String CODE_NOT_REGISTERED = "404";

    private static volatile String appKey;
    private static volatile String appSecret;
    private static FingerPushManager instance;

    private final Context appContext;
    private final SharedPreferences prefs;

    private FingerPushManager(Context appContext) {
        this.appContext = appContext;
        prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void setAppKey(String key) {
        appKey = key;
    }

    public static void setAppSecret(String secret) {
        appSecret = secret;
    }

    /** One manager per application; a new application (process) gets a new one. */
    public static synchronized FingerPushManager getInstance(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.appContext != appContext) {
            instance = new FingerPushManager(appContext);
        }
        return instance;
    }

    /** Registers this device; push is switched on at the first registration. */
    public void setDevice(NetworkUtility.ObjectListener listener) {
        if (!hasAppKey(listener)) return;

        String deviceId = prefs.getString(PREF_DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
        }
        boolean pushEnabled = prefs.getBoolean(PREF_PUSH_ENABLED, true);
        prefs.edit()
                .putString(PREF_DEVICE_ID, deviceId)
                .putBoolean(PREF_REGISTERED, true)
                .putBoolean(PREF_PUSH_ENABLED, pushEnabled)
                .apply();

        JSONObject data = new JSONObject();
        put(data, "deviceId", deviceId);
        put(data, "appKey", appKey);
        put(data, "pushEnabled", pushEnabled);
        listener.onComplete(CODE_OK, "device registered", data);
    }

    /** Switches push for this device on or off. */
    public void setPushEnable(boolean enable, NetworkUtility.ObjectListener listener) {
        if (!hasAppKey(listener) || !isRegistered(listener)) return;

        prefs.edit().putBoolean(PREF_PUSH_ENABLED, enable).apply();

        JSONObject data = new JSONObject();
        put(data, "deviceId", prefs.getString(PREF_DEVICE_ID, null));
        put(data, "pushEnabled", enable);
        listener.onComplete(CODE_OK, enable ? "push enabled" : "push disabled", data);
    }

    /** Ties this device to the app's own user identity. */
    public void setIdentity(String identity, NetworkUtility.ObjectListener listener) {
        if (!hasAppKey(listener) || !isRegistered(listener)) return;
        if (TextUtils.isEmpty(identity)) {
            listener.onError(CODE_BAD_REQUEST, "identity is empty");
            return;
        }

        prefs.edit().putString(PREF_IDENTITY, identity).apply();

        JSONObject data = new JSONObject();
        put(data, "deviceId", prefs.getString(PREF_DEVICE_ID, null));
        put(data, "identity", identity);
        listener.onComplete(CODE_OK, "identity set", data);
    }

    /** Reports that the message msgTag (with its mode and label) was opened on this device. */
    public void checkPush(String msgTag, String mode, String label, NetworkUtility.ObjectListener listener) {
        if (!hasAppKey(listener) || !isRegistered(listener)) return;
        if (TextUtils.isEmpty(msgTag)) {
            listener.onError(CODE_BAD_REQUEST, "message id is empty");
            return;
        }

        Set<String> opened = new HashSet<>(prefs.getStringSet(PREF_OPENED, new HashSet<String>()));
        boolean first = opened.add(msgTag);
        prefs.edit().putStringSet(PREF_OPENED, opened).apply();

        JSONObject data = new JSONObject();
        put(data, "msgTag", msgTag);
        put(data, "mode", mode);
        put(data, "lCode", label);
        put(data, "firstOpen", first);
        listener.onComplete(CODE_OK, "push opened", data);
    }

    /** True when the message data carries a FingerPush message id. */
    public static boolean isFingerPush(RemoteMessage remoteMessage) {
        return remoteMessage != null && !TextUtils.isEmpty(remoteMessage.getData().get(KEY_MESSAGE_ID));
    }

    public static String getMessageId(Bundle bundle) {
        return bundle == null ? null : bundle.getString(KEY_MESSAGE_ID);
    }

    public static String getPushMode(Bundle bundle) {
        return bundle == null ? null : bundle.getString(KEY_MODE);
    }

    public static String getMessageLabel(Bundle bundle) {
        return bundle == null ? null : bundle.getString(KEY_LABEL);
    }

    private static boolean hasAppKey(NetworkUtility.ObjectListener listener) {
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
            listener.onError(CODE_NO_APP_KEY, "app key or app secret not set");
            return false;
        }
        return true;
    }

    private boolean isRegistered(NetworkUtility.ObjectListener listener) {
        if (!prefs.getBoolean(PREF_REGISTERED, false)) {
            listener.onError(CODE_NOT_REGISTERED, "device not registered");
            return false;
        }
        return true;
    }

    private static void put(JSONObject data, String name, Object value) {
        try {
            data.put(name, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
