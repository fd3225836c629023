/*
 * Records heartbeats and turns them into an upload payload, and is registered as one component
 * serving both the payload provider and checker interfaces. flushHeartbeats stores the current
 * time and user agent on the background executor, but only when consumers exist and the user is
 * unlocked. getHeartbeatPayload drains everything stored into a gzip-compressed, Base64-encoded
 * JSON string on the same executor. Every method that touches storage runs in a block or method
 * synchronized on this controller, so a drain and a store never interleave.
 */
package app.heartbeat;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.annotations.concurrent.Background;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;
import com.google.firebase.components.Qualified;
import com.google.firebase.heartbeatinfo.HeartBeatConsumer;
import com.google.firebase.heartbeatinfo.HeartBeatResult;
import com.google.firebase.inject.Provider;
import com.google.firebase.platforminfo.UserAgentPublisher;

import android.content.Context;
import androidx.core.os.UserManagerCompat;
import android.util.Base64;
import android.util.Base64OutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeartbeatController implements HeartbeatPayloadProvider, HeartbeatChecker {
    private final Context appContext;
    private final Executor executor;
    private final Provider<UserAgentPublisher> infoProvider;
    private final Set<HeartBeatConsumer> consumers;
    private final Provider<HeartbeatStorage> storage;

    HeartbeatController(Provider<HeartbeatStorage> storage, Set<HeartBeatConsumer> consumers, Executor executor,
                        Provider<UserAgentPublisher> infoProvider, Context context) {
        this.storage = storage;
        this.consumers = consumers;
        this.executor = executor;
        this.infoProvider = infoProvider;
        this.appContext = context;
    }

    private HeartbeatController(Context context, String persistenceKey, Set<HeartBeatConsumer> consumers,
                                Provider<UserAgentPublisher> infoProvider, Executor executor) {
        // The storage lambda builds a new HeartbeatStorage over the same context and persistence
        // key on each get() call.
        this(() -> createStore(context, persistenceKey), consumers, executor, infoProvider, context);
    }

    public static Component component() {
        final Qualified<Executor> background = Qualified.qualified(Background.class, Executor.class);
        // Needs the context, the FirebaseApp for its persistence key, every HeartBeatConsumer, a
        // lazy UserAgentPublisher and the background executor; create wires them into the private
        // constructor.
        return Component.builder(HeartbeatController.class, HeartbeatPayloadProvider.class, HeartbeatChecker.class).add(Dependency.required(Context.class)).add(Dependency.required(FirebaseApp.class)).add(Dependency.setOf(HeartBeatConsumer.class)).add(Dependency.requiredProvider(UserAgentPublisher.class)).add(Dependency.required(background)).factory(container -> create(background, container)).build();
    }


    /**
     * Produces {"heartbeats":[{"agent":...,"dates":[...]}, ...],"version":"2"}; with nothing
     * stored the array is empty and the string is still built and encoded.
     */
    private String buildHeartbeatPayload() throws IOException, JSONException {
        synchronized (this) {
            HeartbeatStorage persistedStorage = this.storage.get();
            List<HeartBeatResult> storedHeartbeats = persistedStorage.getAllHeartbeats();
            // Deleting right after the read, inside the same lock, puts each stored heartbeat in
            // at most one payload.
            persistedStorage.deleteAllHeartbeats();
            JSONArray heartbeatsData = new JSONArray();
            for (int i = 0; i < storedHeartbeats.size(); i++) {
                HeartBeatResult heartbeat = storedHeartbeats.get(i);
                JSONObject heartbeatData = new JSONObject();
                heartbeatData.put("agent", heartbeat.getUserAgent());
                heartbeatData.put("dates", new JSONArray(heartbeat.getUsedDates()));
                heartbeatsData.put(heartbeatData);
            }
            JSONObject payloadData = new JSONObject();
            payloadData.put("heartbeats", heartbeatsData);
            payloadData.put("version", "2");
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Gzip-compressed JSON, Base64-encoded into baos
            try (Base64OutputStream base64OutputStream = new Base64OutputStream(baos, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
                 OutputStream gzipStream = new GZIPOutputStream(base64OutputStream)) {
                gzipStream.write(payloadData.toString().getBytes("UTF-8"));
            }
            // baos is read only after the try block has closed both streams, gzip first and then
            // Base64, so the gzip trailer and the last Base64 characters are in it; the flags give
            // '-' and '_' in place of '+' and '/', with no line breaks and no '=' padding.
            return baos.toString("UTF-8");
        }
    }


    private static HeartbeatStorage createStore(Context context, String persistenceKey) {
        return new HeartbeatStorage(context, persistenceKey);
    }
    @Override
    public Task<String> getHeartbeatPayload() {
        // Before the user unlocks the device, an empty payload is returned without touching
        // storage.
        if (!UserManagerCompat.isUserUnlocked(this.appContext)) {
            return Tasks.forResult("");
        }
        // The task fails if building throws an IOException or JSONException.
        return Tasks.call(this.executor, this::buildHeartbeatPayload);
    }

    @Override
    public synchronized HeartbeatChecker.HeartbeatStatus checkHeartbeat(String sdkName) {
        long now = System.currentTimeMillis();
        HeartbeatStorage persistedStorage = this.storage.get();
        if (persistedStorage.shouldSendGlobalHeartbeat(now)) {
            persistedStorage.cleanUpAfterGlobalHeartbeat();
            return HeartbeatChecker.HeartbeatStatus.GLOBAL;
        }
        return HeartbeatChecker.HeartbeatStatus.NONE;
    }

    /**
     * Returns Void so it fits Tasks.call; the null result carries no meaning.
     */
    private Void storeHeartbeat() {
        synchronized (this) {
            this.storage.get().storeHeartbeat(System.currentTimeMillis(), this.infoProvider.get().getUserAgent());
            return null;
        }
    }

    public Task<Void> flushHeartbeats() {
        // With no consumers nothing is stored and an already completed task is returned.
        if (this.consumers.size() <= 0) {
            return Tasks.forResult(null);
        }
        if (!UserManagerCompat.isUserUnlocked(this.appContext)) {
            return Tasks.forResult(null);
        }
        return Tasks.call(this.executor, this::storeHeartbeat);
    }

    private static HeartbeatController create(Qualified<Executor> background, ComponentContainer container) {
        // The persistence key of the FirebaseApp names the storage that this controller uses.
        return new HeartbeatController(container.get(Context.class), container.get(FirebaseApp.class).getPersistenceKey(), container.setOf(HeartBeatConsumer.class), container.getProvider(UserAgentPublisher.class), container.get(background));
    }
}
