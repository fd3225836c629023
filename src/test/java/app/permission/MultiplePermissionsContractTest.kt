/*
 * Tests MultiplePermissionsContract against the androidx RequestMultiplePermissions constants.
 * getSynchronousResult answers at once, with every entry true, only when each permission asked for
 * is already granted, and with an empty map when none is asked. Otherwise it answers null, so the
 * request goes out. createIntent carries the permissions, and parseResult pairs each name with its
 * grant result.
 */
package app.permission

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager.*
import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions.Companion as P
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MultiplePermissionsContractTest {
    private val context = RuntimeEnvironment.getApplication()
    private val contract = MultiplePermissionsContract()
    private val wanted = arrayOf(CAMERA, READ_EXTERNAL_STORAGE)

    @Test
    fun answersAtOnceOnlyWhenAllAreGranted() {
        // An empty request needs no dialog, so it answers at once with an empty map.
        assertEquals(emptyMap<String, Boolean>(), contract.getSynchronousResult(context, arrayOf())!!.value)
        shadowOf(context).grantPermissions(CAMERA)
        // One of two granted is not enough; null means the system dialog must be shown.
        assertNull(contract.getSynchronousResult(context, wanted))
        shadowOf(context).grantPermissions(*wanted)
        assertEquals(mapOf(CAMERA to true, READ_EXTERNAL_STORAGE to true), contract.getSynchronousResult(context, wanted)!!.value)
    }

    @Test
    fun requestCarriesThePermissionsAndResultMapsTheGrants() {
        val request = contract.createIntent(context, wanted)
        assertEquals(P.ACTION_REQUEST_PERMISSIONS, request.action)
        assertArrayEquals(wanted, request.getStringArrayExtra(P.EXTRA_PERMISSIONS))
        val result = Intent().putExtra(P.EXTRA_PERMISSIONS, wanted)
            .putExtra(P.EXTRA_PERMISSION_GRANT_RESULTS, intArrayOf(PERMISSION_GRANTED, PERMISSION_DENIED))
        // Results pair by position: the first name gets the first grant code.
        assertEquals(mapOf(CAMERA to true, READ_EXTERNAL_STORAGE to false), contract.parseResult(Activity.RESULT_OK, result))
        // A cancel, a null intent and an intent without extras each map to an empty result.
        for ((code, intent) in listOf(Activity.RESULT_CANCELED to result, Activity.RESULT_OK to null, Activity.RESULT_OK to Intent()))
            assertEquals(emptyMap<String, Boolean>(), contract.parseResult(code, intent))
    }
}
