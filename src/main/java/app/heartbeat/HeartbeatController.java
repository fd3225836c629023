package app.heartbeat;

import a2.F_2;
import a2.c_2;
import a2.e_2;

import android.content.Context;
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

import app.heartbeat.g_2;
import app.heartbeat.q_2;
import app.heartbeat.r_2;
import y2.b_2;

public class HeartbeatController implements HeartbeatPayloadProvider, HeartbeatChecker {
    private final Context appContext;
    private final Executor executor;
    private final b_2 infoProvider;
    private final Set sdkNames;
    private final b_2 storage;

    HeartbeatController(b_2 storage, Set sdkNames, Executor executor,
                        b_2 infoProvider, Context context) {
        this.storage = storage;
        this.sdkNames = sdkNames;
        this.executor = executor;
        this.infoProvider = infoProvider;
        this.appContext = context;
    }

    private HeartbeatController(Context context, String persistenceKey, Set sdkNames,
                                b_2 infoProvider, Executor executor) {
        this(() -> createStore(context, persistenceKey), sdkNames, executor, infoProvider, context);
    }

    public static c_2 component() {
        final F_2 background = F_2.a(Z1.a_2.class, Executor.class);
        return c_2.f(HeartbeatController.class, HeartbeatPayloadProvider.class, HeartbeatChecker.class).b(a2.r_2.l(Context.class)).b(a2.r_2.l(X1.f_2.class)).b(a2.r_2.o(g_2.class)).b(a2.r_2.n(G2.i_2.class)).b(a2.r_2.k(background)).f(container -> create(background, container)).d();
    }


    private String buildHeartbeatPayload() throws IOException, JSONException {
        synchronized (this) {
            q_2 persistedStorage = (q_2) this.storage.get();
            List storedHeartbeats = persistedStorage.c();
            persistedStorage.b();
            JSONArray heartbeatsData = new JSONArray();
            for (int i = 0; i < storedHeartbeats.size(); i++) {
                r_2 heartbeat = (r_2) storedHeartbeats.get(i);
                JSONObject heartbeatData = new JSONObject();
                heartbeatData.put("agent", heartbeat.c());
                heartbeatData.put("dates", new JSONArray(heartbeat.b()));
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
    public C1.j_2 getHeartbeatPayload() {
        if (!androidx.core.os.q_2.a(this.appContext)) {
            return C1.m_2.e("");
        }
        HeartbeatController controller = this;
        return C1.m_2.c(this.executor, () -> controller.buildHeartbeatPayload());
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
            ((q_2) this.storage.get()).k(System.currentTimeMillis(), ((G2.i_2) this.infoProvider.get()).a());
            return null;
        }
    }

    public C1.j_2 flushHeartbeats() {
        if (this.sdkNames.size() <= 0) {
            return C1.m_2.e(null);
        }
        if (!androidx.core.os.q_2.a(this.appContext)) {
            return C1.m_2.e(null);
        }
        HeartbeatController controller = this;
        return C1.m_2.c(this.executor, () -> controller.storeHeartbeat());
    }

    private static HeartbeatController create(F_2 t, e_2 container) {
        return new HeartbeatController((Context) container.a(Context.class), ((X1.f_2) container.a(X1.f_2.class)).p(), container.b(g_2.class), container.g(G2.i_2.class), (Executor) container.d(t));
    }
}
