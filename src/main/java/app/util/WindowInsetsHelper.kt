/*
 * Reports status and navigation bar heights in pixels for an activity. It returns 0 when the
 * activity, its window insets or the system dimension is unavailable. On API 30 and above it reads
 * root window insets regardless of bar visibility. Below that it reads the framework dimension
 * resources.
 */
package app.util

import android.app.Activity
import android.os.Build
import android.view.WindowInsets

object WindowInsetsHelper {

    fun getStatusBarHeight(activity: Activity?): Int {
        val statusBarHeight = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // The elvis return exits with 0 when there is no activity or window, or when
            // rootWindowInsets is null because the view is not attached.
            val insets = activity?.window?.decorView?.rootWindowInsets ?: return 0
            insets.getInsetsIgnoringVisibility(WindowInsets.Type.statusBars())?.top ?: 0
        } else {
            // getIdentifier returns 0 for a missing name, which the check below turns into a
            // height of 0.
            val resourceId = activity?.resources?.getIdentifier("status_bar_height", "dimen", "android") ?: 0
            if (resourceId > 0) activity?.resources?.getDimensionPixelSize(resourceId) ?: 0 else 0
        }
        return statusBarHeight
    }

    fun getNavigationBarHeight(activity: Activity?): Int {
        val navBarHeight = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val insets = activity?.window?.decorView?.rootWindowInsets ?: return 0
            insets.getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars()).bottom
        } else {
            val resourceId = activity?.resources?.getIdentifier("navigation_bar_height", "dimen", "android") ?: 0
            if (resourceId > 0) activity?.resources?.getDimensionPixelSize(resourceId) ?: 0 else 0
        }
        return navBarHeight
    }

}
