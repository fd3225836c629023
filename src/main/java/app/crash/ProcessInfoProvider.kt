package app.crash

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport.Session.Event.Application.ProcessDetails

internal object ProcessInfoProvider {
    /**
     * Returns a `ProcessDetails` instance constructed from the supplied process name, PID, and importance level.
     *
     * @param processName The process name to set.
     * @param pid The process ID to set.
     * @param importance The process importance value to set.
     * @return A `ProcessDetails` instance with the given values and `isDefaultProcess` set to `false`.
     */
    fun createProcessDetails(
        processName: String,
        pid: Int,
        importance: Int,
    ): ProcessDetails = buildProcessDetails(
        processName = processName,
        pid = pid,
        importance = importance,
    )

    /**
     * Process.myProcessName needs API 33 and Application.getProcessName needs API 28. Below 28, or
     * on a null result, the name is empty.
     */
    private fun readProcessName(): String =
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> Process.myProcessName()
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> Application.getProcessName() ?: ""
            else -> ""
        }

    /**
     * The defaults describe an unknown process: pid 0, importance 0, and not the default process.
     */
    fun buildProcessDetails(
        processName: String,
        pid: Int = 0,
        importance: Int = 0,
        isDefaultProcess: Boolean = false,
    ): ProcessDetails =
        ProcessDetails
            .builder()
            .setProcessName(processName)
            .setPid(pid)
            .setImportance(importance)
            .setDefaultProcess(isDefaultProcess)
            .build()

    /**
     * Only processes sharing this app's uid are kept, so other apps never appear. isDefaultProcess
     * is true when a process name equals the application's declared process name. A missing
     * ActivityManager or a null process list gives an empty list.
     */
    fun listRunningProcesses(context: Context): List<ProcessDetails> {
        val myUid = context.applicationInfo.uid
        val defaultProcessName = context.applicationInfo.processName
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        return activityManager?.runningAppProcesses.orEmpty()
            .filterNotNull()
            .filter { it.uid == myUid }
            .map { process ->
                buildProcessDetails(
                    processName = process.processName,
                    pid = process.pid,
                    importance = process.importance,
                    isDefaultProcess = process.processName == defaultProcessName,
                )
            }
    }

    /**
     * Prefers the running-process entry whose pid matches this process. If none is listed, the
     * name is read from the OS and importance and isDefaultProcess keep their defaults.
     */
    fun currentProcessDetails(context: Context): ProcessDetails {
        val pid = Process.myPid()
        return listRunningProcesses(context).firstOrNull { it.pid == pid }
            ?: buildProcessDetails(
                processName = readProcessName(),
                pid = pid,
            )
    }
}
