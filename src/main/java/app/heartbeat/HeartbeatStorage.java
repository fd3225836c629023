package app.heartbeat;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import com.google.firebase.heartbeatinfo.HeartBeatResult;

/**
 * Heartbeat storage kept in SharedPreferences named after the persistence key. Each user agent is
 * a key whose value is the set of UTC dates ("yyyy-MM-dd") it was active on; a date belongs to at
 * most one agent, the last one stored for it. The time of the last global heartbeat is a long under
 * its own key.
 */
public class HeartbeatStorage {
    private static final String PREFERENCES_PREFIX = "FirebaseHeartBeat";
    private static final String LAST_GLOBAL_HEARTBEAT_KEY = "fire-global";
    // At most this many dates are kept; cleanUpAfterGlobalHeartbeat() drops the oldest beyond it.
    private static final int MAX_STORED_DATES = 30;

    private final SharedPreferences preferences;

    public HeartbeatStorage(Context context, String persistenceKey) {
        this.preferences = context.getSharedPreferences(PREFERENCES_PREFIX + persistenceKey, Context.MODE_PRIVATE);
    }

    private static String formatUtcDate(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    // Every stored user agent with a copy of its dates; the global heartbeat key is left out.
    private Map<String, Set<String>> readAgents() {
        Map<String, Set<String>> agents = new HashMap<>();
        for (Map.Entry<String, ?> entry : this.preferences.getAll().entrySet()) {
            if (entry.getValue() instanceof Set) {
                Set<String> dates = new HashSet<>();
                for (Object date : (Set<?>) entry.getValue()) {
                    dates.add(String.valueOf(date));
                }
                agents.put(entry.getKey(), dates);
            }
        }
        return agents;
    }

    /**
     * Records that userAgent was active on the UTC date of millis, moving that date from any other
     * agent it was stored under.
     */
    public synchronized void storeHeartbeat(long millis, String userAgent) {
        String today = formatUtcDate(millis);
        Map<String, Set<String>> agents = readAgents();
        Set<String> ownDates = agents.get(userAgent);
        if (ownDates != null && ownDates.contains(today)) {
            return;
        }
        SharedPreferences.Editor editor = this.preferences.edit();
        for (Map.Entry<String, Set<String>> agent : agents.entrySet()) {
            Set<String> dates = agent.getValue();
            if (!agent.getKey().equals(userAgent) && dates.remove(today)) {
                if (dates.isEmpty()) {
                    editor.remove(agent.getKey());
                } else {
                    editor.putStringSet(agent.getKey(), dates);
                }
            }
        }
        if (ownDates == null) {
            ownDates = new HashSet<>();
        }
        ownDates.add(today);
        editor.putStringSet(userAgent, ownDates);
        editor.apply();
    }

    /**
     * Lists each stored user agent with its dates in ascending order.
     */
    public synchronized List<HeartBeatResult> getAllHeartbeats() {
        List<HeartBeatResult> results = new ArrayList<>();
        for (Map.Entry<String, Set<String>> agent : readAgents().entrySet()) {
            if (agent.getValue().isEmpty()) {
                continue;
            }
            List<String> dates = new ArrayList<>(agent.getValue());
            Collections.sort(dates);
            results.add(HeartBeatResult.create(agent.getKey(), dates));
        }
        return results;
    }

    /**
     * Deletes every stored user agent and its dates; the last global heartbeat is kept.
     */
    public synchronized void deleteAllHeartbeats() {
        SharedPreferences.Editor editor = this.preferences.edit();
        for (String agent : readAgents().keySet()) {
            editor.remove(agent);
        }
        editor.apply();
    }

    /**
     * Answers whether a global heartbeat is due, that is none was recorded yet on the UTC date of
     * millis; when due, millis is recorded as the last global heartbeat.
     */
    public synchronized boolean shouldSendGlobalHeartbeat(long millis) {
        if (this.preferences.contains(LAST_GLOBAL_HEARTBEAT_KEY)) {
            long last = this.preferences.getLong(LAST_GLOBAL_HEARTBEAT_KEY, -1L);
            if (formatUtcDate(last).equals(formatUtcDate(millis))) {
                return false;
            }
        }
        this.preferences.edit().putLong(LAST_GLOBAL_HEARTBEAT_KEY, millis).apply();
        return true;
    }

    /**
     * Cleans up after a global heartbeat: drops agents left without dates and, beyond
     * MAX_STORED_DATES dates, the oldest ones.
     */
    public synchronized void cleanUpAfterGlobalHeartbeat() {
        Map<String, Set<String>> agents = readAgents();
        List<String> allDates = new ArrayList<>();
        for (Set<String> dates : agents.values()) {
            allDates.addAll(dates);
        }
        Collections.sort(allDates);
        Set<String> dropped = new HashSet<>(allDates.subList(0, Math.max(0, allDates.size() - MAX_STORED_DATES)));
        SharedPreferences.Editor editor = this.preferences.edit();
        for (Map.Entry<String, Set<String>> agent : agents.entrySet()) {
            Set<String> dates = agent.getValue();
            boolean changed = dates.removeAll(dropped);
            if (dates.isEmpty()) {
                editor.remove(agent.getKey());
            } else if (changed) {
                editor.putStringSet(agent.getKey(), dates);
            }
        }
        editor.apply();
    }
}
