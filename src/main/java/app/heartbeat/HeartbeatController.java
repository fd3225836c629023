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

import app.heartbeat.q_2;

public class HeartbeatController implements HeartbeatPayloadProvider, HeartbeatChecker {
    private final Context appContext;
    private final Executor executor;
    private final Provider infoProvider;
    private final Set sdkNames;
    private final Provider storage;

    HeartbeatController(Provider storage, Set sdkNames, Executor executor,
                        Provider infoProvider, Context context) {
        this.storage = storage;
        this.sdkNames = sdkNames;
        this.executor = executor;
        this.infoProvider = infoProvider;
        this.appContext = context;
    }

    private HeartbeatController(Context context, String persistenceKey, Set sdkNames,
                                Provider infoProvider, Executor executor) {
        this(() -> createStore(context, persistenceKey), sdkNames, executor, infoProvider, context);
    }

    public static Component component() {
        final Qualified background = Qualified.qualified(Background.class, Executor.class);
        return Component.builder(HeartbeatController.class, HeartbeatPayloadProvider.class, HeartbeatChecker.class).add(Dependency.required(Context.class)).add(Dependency.required(FirebaseApp.class)).add(Dependency.setOf(HeartBeatConsumer.class)).add(Dependency.requiredProvider(UserAgentPublisher.class)).add(Dependency.required(background)).factory(container -> create(background, container)).build();
    }


    private String buildHeartbeatPayload() throws IOException, JSONException {
        synchronized (this) {
            q_2 persistedStorage = (q_2) this.storage.get();
            List storedHeartbeats = persistedStorage.c();
            persistedStorage.b();
            JSONArray heartbeatsData = new JSONArray();
            for (int i = 0; i < storedHeartbeats.size(); i++) {
                HeartBeatResult heartbeat = (HeartBeatResult) storedHeartbeats.get(i);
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
            try (Base64OutputStream base64OutputStream = new Base64OutputStream(baos, 11);
                 OutputStream gzipStream = new GZIPOutputStream(base64OutputStream)) {
                gzipStream.write(payloadData.toString().getBytes("UTF-8"));
            }
            return baos.toString("UTF-8");
        }
    }


    private static q_2 createStore(Context context, String persistenceKey) {
        return new q_2(context, persistenceKey);
    }
    @Override
    public Task getHeartbeatPayload() {
        if (!UserManagerCompat.isUserUnlocked(this.appContext)) {
            return Tasks.forResult("");
        }
        HeartbeatController controller = this;
        return Tasks.call(this.executor, () -> controller.buildHeartbeatPayload());
    }

    @Override
    public synchronized HeartbeatChecker.HeartbeatStatus checkHeartbeat(String sdkName) {
        q_2 persistedStorage;
        long now = System.currentTimeMillis();
        persistedStorage = (q_2) this.storage.get();
        if (persistedStorage.i(now)) {
            persistedStorage.g();
            return HeartbeatChecker.HeartbeatStatus.GLOBAL;
        }
        return HeartbeatChecker.HeartbeatStatus.NONE;
    }

    private Void storeHeartbeat() {
        synchronized (this) {
            ((q_2) this.storage.get()).k(System.currentTimeMillis(), ((UserAgentPublisher) this.infoProvider.get()).getUserAgent());
            return null;
        }
    }

    public Task flushHeartbeats() {
        if (this.sdkNames.size() <= 0) {
            return Tasks.forResult(null);
        }
        if (!UserManagerCompat.isUserUnlocked(this.appContext)) {
            return Tasks.forResult(null);
        }
        HeartbeatController controller = this;
        return Tasks.call(this.executor, () -> controller.storeHeartbeat());
    }

    private static HeartbeatController create(Qualified t, ComponentContainer container) {
        return new HeartbeatController((Context) container.get(Context.class), ((FirebaseApp) container.get(FirebaseApp.class)).getPersistenceKey(), container.setOf(HeartBeatConsumer.class), container.getProvider(UserAgentPublisher.class), (Executor) container.get(t));
    }
}
