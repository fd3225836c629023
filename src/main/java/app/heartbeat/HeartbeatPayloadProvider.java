/*
 * Supplies the heartbeat payload string asynchronously through a Task.
 */
package app.heartbeat;

import com.google.android.gms.tasks.Task;

public interface HeartbeatPayloadProvider {
    Task<String> getHeartbeatPayload();
}
