/*
 * An ActivityResultContract that asks for several runtime permissions at once and returns a map
 * from each permission to whether it was granted. Before launching, getSynchronousResult checks
 * the current grants. If all are granted, or none were asked for, the result comes back at once
 * and no intent is started. Otherwise the launcher sends the intent built by buildIntent, and
 * parseResult turns the returned extras into the map.
 */
package app.permission

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContract.SynchronousResult
import androidx.core.content.ContextCompat

class MultiplePermissionsContract : ActivityResultContract<Array<out String>, Map<String, Boolean>>() {

    override fun createIntent(context: Context, input: Array<out String>): Intent =
        buildIntent(input)

    override fun getSynchronousResult(
        context: Context,
        input: Array<out String>
    ): SynchronousResult<Map<String, Boolean>>? = checkPermissions(context, input)

    override fun parseResult(resultCode: Int, intent: Intent?): Map<String, Boolean> {
        // A cancelled request, or one that returns no data, gives an empty map rather than marking
        // every permission as denied.
        return if (resultCode != Activity.RESULT_OK) emptyMap()
        else {
            if (intent == null) emptyMap()
            else {
                val permissions = intent.getStringArrayExtra(EXTRA_PERMISSIONS)
                val grantResults = intent.getIntArrayExtra(EXTRA_PERMISSION_GRANT_RESULTS)
                if (grantResults == null || permissions == null) emptyMap()
                else permissions.zip(grantResults.map { it == PackageManager.PERMISSION_GRANTED })
                    .toMap()
            }
        }
    }

    companion object {
        /**
         * These strings are the action and extra keys that androidx ComponentActivity's result
         * registry handles, so the launch runs the system permission dialog.
         */
        private const val ACTION_REQUEST_PERMISSIONS =
            "androidx.activity.result.contract.action.REQUEST_PERMISSIONS"
        private const val EXTRA_PERMISSIONS =
            "androidx.activity.result.contract.extra.PERMISSIONS"
        private const val EXTRA_PERMISSION_GRANT_RESULTS =
            "androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS"

        internal fun buildIntent(input: Array<out String>): Intent {
            return Intent(ACTION_REQUEST_PERMISSIONS)
                .putExtra(EXTRA_PERMISSIONS, input)
        }
    }

    internal fun checkPermissions(
        context: Context,
        input: Array<out String>
    ): SynchronousResult<Map<String, Boolean>>? {
        // An empty request finishes at once with an empty map.
        if (input.isEmpty()) {
            return SynchronousResult(emptyMap())
        }
        // One missing grant is enough to return null, which makes the launcher start the real
        // request for the whole array.
        input.forEach { permission ->
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return null
            }
        }
        return SynchronousResult(input.associateWith { true })
    }
}
