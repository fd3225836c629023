package app.heartbeat;

public interface HeartbeatPayloadProvider {
    C1.j_2 getHeartbeatPayload();
}
