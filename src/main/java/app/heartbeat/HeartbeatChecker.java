package app.heartbeat;

public interface HeartbeatChecker {

    /**
     * Status codes run from 0 to 3, and COMBINED's 3 equals SDK's 1 plus GLOBAL's 2.
     */
    enum HeartbeatStatus {
        NONE(0),
        SDK(1),
        GLOBAL(2),
        COMBINED(3);

        private final int code;

        private HeartbeatStatus(int code) {
            this.code = code;
        }

        public int getCode() {
            return this.code;
        }
    }

    /**
     * Returns the heartbeat status for the given tag.
     */
    HeartbeatStatus checkHeartbeat(String heartbeatTag);
}
