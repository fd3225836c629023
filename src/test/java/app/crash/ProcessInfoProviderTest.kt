/*
 * Tests ProcessInfoProvider against Robolectric's shadow ActivityManager and Process. Listing
 * keeps only processes with this app's uid and marks the one named like the app's main process as
 * default. The current process is taken from the list by pid. When it is absent, it is built from
 * the OS process name with importance 0.
 */
package app.crash

import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.os.Process
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowProcess

@RunWith(RobolectricTestRunner::class)
class ProcessInfoProviderTest {
    private val context = RuntimeEnvironment.getApplication()
    private val activities = shadowOf(context.getSystemService(ActivityManager::class.java))
    private val uid = context.applicationInfo.uid

    /**
     * Every fake entry gets the same importance, so the 0 of an entry built from the OS name
     * stands out.
     */
    private fun process(name: String, pid: Int, uid: Int = this.uid) =
        RunningAppProcessInfo(name, pid, null).also { it.uid = uid; it.importance = 100 }

    private fun fields(d: com.google.firebase.crashlytics.internal.model.CrashlyticsReport.Session.Event.Application.ProcessDetails) =
        listOf(d.processName, d.pid, d.importance, d.isDefaultProcess)

    @Test
    fun listsThisAppsProcessesMarkingTheDefaultOne() {
        val main = context.applicationInfo.processName
        // The third entry differs only in uid, so its absence from the result shows the uid
        // filter.
        activities.setProcesses(listOf(process(main, 11), process("$main:push", 12), process("other.app", 13, uid + 1)))
        assertEquals(
            listOf(listOf(main, 11, 100, true), listOf("$main:push", 12, 100, false)),
            ProcessInfoProvider.listRunningProcesses(context).map(::fields),
        )
    }

    @Test
    fun currentProcessIsFoundOrBuiltFromItsName() {
        // Built directly under the name p, the details keep the given pid and importance and are
        // not marked default.
        assertEquals(listOf("p", 5, 100, false), fields(ProcessInfoProvider.createProcessDetails("p", 5, 100)))
        activities.setProcesses(listOf(process("listed", Process.myPid())))
        assertEquals(listOf("listed", Process.myPid(), 100, false), fields(ProcessInfoProvider.currentProcessDetails(context)))
        // With the list emptied, the current process can only come from the name the OS reports.
        activities.setProcesses(emptyList())
        ShadowProcess.setProcessName("from.os")
        assertEquals(listOf("from.os", Process.myPid(), 0, false), fields(ProcessInfoProvider.currentProcessDetails(context)))
    }
}
