// Stand-in for the FingerPush SDK (com.fingerpush.android), written from its callers in this app
// only. It is not the SDK itself.
package com.fingerpush.android;

import org.json.JSONObject;

/**
 * Holds the listener through which FingerPushManager answers its calls.
 */
public final class NetworkUtility {

    private NetworkUtility() {
    }

    /**
     * The answer to one FingerPushManager call: onComplete on success, onError otherwise.
     */
    public interface ObjectListener {
        void onComplete(String code, String message, JSONObject data);

        void onError(String code, String message);
    }
}
