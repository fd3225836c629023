/*
 * Calls FingerPushHelper under Robolectric, then checks what it stored in the "fingerpush" shared
 * preferences and what the listener received. Each listener callback appends one line to answers,
 * so one assertion checks both which callback ran and the device id it carried. The last test
 * shows that PrefStore values outlive the instance that wrote them.
 */
package app.push2

import com.fingerpush.android.FingerPushManager
import com.fingerpush.android.NetworkUtility
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FingerPushHelperTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so getSharedPreferences is called again on every read instead of once per test.
     */
    private val fp get() = app.getSharedPreferences("fingerpush", 0)
    private val answers = mutableListOf<String>()
    private val listener = object : NetworkUtility.ObjectListener {
        override fun onComplete(c: String, m: String, d: JSONObject) { answers += "ok " + d["deviceId"] }
        override fun onError(c: String, m: String) { answers += "error $c" }
    }

    @Test fun callsReachFingerPushAndAnswer() {
        FingerPushHelper.registerDevice(app)
        // Read right after registration, so the final answer can be matched against the stored
        // device id.
        val id = fp.getString("device_id", null)
        FingerPushHelper.setPushEnabled(app, false)
        FingerPushHelper.setUniqueIdentity(app, "user-7")
        FingerPushHelper.checkPushStatus(app, "m9", "STD", "L1")
        FingerPushHelper.setDeviceWithListener(app, listener)
        assertFalse(fp.getBoolean("push_enabled", true))
        assertEquals("user-7", fp.getString("identity", null))
        assertEquals(setOf("m9"), fp.getStringSet("opened_messages", null))
        // Exactly one entry, so setDeviceWithListener must have called back once, through
        // onComplete, with the registered id.
        assertEquals(listOf("ok $id"), answers)
    }

    @Test fun withoutAppKeyAndSecretAnswersError() {
        // With both key and secret cleared, the helper must answer 401 through onError and never
        // set the "registered" flag.
        FingerPushManager.setAppKey(null); FingerPushManager.setAppSecret(null)
        FingerPushHelper.registerDevice(app)
        FingerPushHelper.setDeviceWithListener(app, listener)
        assertEquals(listOf("error 401"), answers)
        assertFalse(fp.contains("registered"))
    }

    @Test fun prefStoreReadsBackWhatItWrote() {
        // One PrefStore writes and a fresh one reads, so the values persist beyond the writing
        // instance.
        PrefStore(app).run { putBoolean("pref_init", false); putString("k", "v") }
        PrefStore.putDefaultString(app, "token", "t1")
        val p = PrefStore(app)
        assertFalse(p.getBoolean("pref_init", true))
        assertEquals("v", p.getString("k", null))
        assertEquals("t1", PrefStore.getDefaultString(app, "token", null))
        // "k" was written with putString, so the default-string store must not see it.
        assertNull(PrefStore.getDefaultString(app, "k", null))
    }
}
