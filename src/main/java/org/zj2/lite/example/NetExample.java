/*
 * Builds one connect request per distinct argument and runs each through a group whose only
 * authenticator accepts requests that carry a client parameter. It adds a session for every
 * accepted request, plus one more for the first client. A printing service finishes a signal
 * promise once per connect and once per disconnect event, and main waits on that promise before
 * listing the sessions each client still holds. Last it copies a greeting that names the clients
 * from a growable byte buffer into a fixed array buffer and prints it.
 */
package org.zj2.lite.example;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.zj2.lite.sdk.net.NetSessionContext;
import org.zj2.lite.sdk.net.buffer.NetBuffer;
import org.zj2.lite.sdk.net.buffer.NetByteBuffer;
import org.zj2.lite.sdk.net.buffer.NetDynamicByteBuffer;
import org.zj2.lite.sdk.net.buffer.NetFixedByteArrayBuffer;
import org.zj2.lite.sdk.net.promise.Promise;
import org.zj2.lite.sdk.net.promise.Promises;
import org.zj2.lite.sdk.net.promise.SignalPromise;
import org.zj2.lite.sdk.net.session.NetSession;
import org.zj2.lite.sdk.net.session.NetSessionAttrKey;
import org.zj2.lite.sdk.net.session.NetSessionAuthenticator;
import org.zj2.lite.sdk.net.session.NetSessionGroup;
import org.zj2.lite.sdk.net.session.NetSessionGroupKey;
import org.zj2.lite.sdk.net.session.NetSessionInfo;
import org.zj2.lite.sdk.net.session.NetSessionService;
import org.zj2.lite.sdk.net.session.entity.NetConnectRequest;
import org.zj2.lite.util.DynamicArray;

/**
 * Plays a transport's part over the sdk.net API: each argument is the client id of one connect
 * request (repeats are dropped), and "-" makes a request without a client.
 * Run: mvn -q compile exec:java -Dexec.args="alice bob -"
 */
public class NetExample {

    public static void main(String[] args) {
        List<NetConnectRequest> requests = new ArrayList<>();
        // The LinkedHashSet drops repeated ids and keeps argument order, so "alice alice -" gives
        // two requests: one for alice and one without a client.
        for (String clientId : new LinkedHashSet<>(Arrays.asList(args))) {
            Map<String, String> params = new LinkedHashMap<>();
            // A "-" leaves params empty, so ClientAuthenticator.accept is false for that request
            // and it ends up refused below.
            if (!"-".equals(clientId)) {
                params.put("client", clientId);
            }
            NetConnectRequest request = new NetConnectRequest();
            request.setParams(params);
            requests.add(request);
        }

        // The group is registered under key 1, and the loop below finds it again through the
        // context by that key.
        NetSessionGroup group = new NetSessionGroup(new NetSessionGroupKey(1));
        group.addAuthenticator(new ClientAuthenticator());
        NetSessionContext.addGroup(group);

        List<NetSessionInfo> accepted = new ArrayList<>();
        for (NetConnectRequest request : requests) {
            // When no authenticator accepts the request, the group's authenticate gives null,
            // which is the refused branch.
            NetSessionInfo info = NetSessionContext.getGroup(group.groupKey()).authenticate(request);
            if (info == null) {
                System.out.println("refused: request " + request.getParams() + " has no client");
            } else {
                accepted.add(info);
            }
        }

        // One connect per accepted request, plus a second connect of the first client that
        // replaces its first session and so disconnects it.
        SignalPromise done = Promises.signalPromise(accepted.isEmpty() ? 0 : accepted.size() + 2);
        // The service is set before any session is added, so every connect and disconnect reaches
        // the counting promise.
        group.setSessionService(new PrintingService(done));
        int sessionId = 0;
        for (NetSessionInfo info : accepted) {
            group.addSession(new ExampleSession(String.valueOf(++sessionId), group, info, new AtomicBoolean()));
        }
        // With alice and bob accepted, sync waits for 2 + 2 = 4 events: two first connects, the
        // replacing connect and the disconnect of session 1. With nothing accepted, no session is
        // added and the wait is skipped.
        if (!accepted.isEmpty()) {
            // This reuses the first client's info with the next id (3 in the alice and bob case),
            // so it replaces session 1 of that client.
            group.addSession(new ExampleSession(String.valueOf(++sessionId), group, accepted.get(0), new AtomicBoolean()));
            done.sync();
        }

        StringBuilder message = new StringBuilder("hello");
        for (NetSessionInfo info : accepted) {
            // Every ClientInfo has namespace "example", so once the replacement is done each
            // client lists a single session.
            DynamicArray<NetSession> sessions = group.getSessions(info.getClientId());
            // The loop is bounded by size, because get gives null for any index past the size.
            for (int i = 0; i < sessions.size(); i++) {
                System.out.println("client " + info.getClientId() + ": session " + sessions.get(i).sessionId());
            }
            message.append(' ').append(info.getClientId());
        }

        // The dynamic buffer grows as it is written. The target array is sized to the source's
        // readable length so it can take the whole message.
        NetDynamicByteBuffer source = new NetDynamicByteBuffer();
        source.write(message.toString().getBytes(StandardCharsets.UTF_8));
        NetFixedByteArrayBuffer target = new NetFixedByteArrayBuffer(new byte[source.readableLength()]);
        source.transfer(target);
        byte[] bytes = new byte[target.readableLength()];
        // The array is sized to the target's readable length, so this read takes out exactly the
        // bytes that were transferred.
        target.read(bytes);
        System.out.println("message: " + new String(bytes, StandardCharsets.UTF_8));
    }

    /**
     * The namespace is fixed, so clients differ only by id.
     */
    private record ClientInfo(String clientId) implements NetSessionInfo {
        @Override
        public String getClientId() {
            return clientId;
        }

        @Override
        public String getNamespace() {
            return "example";
        }
    }

    private static class ClientAuthenticator implements NetSessionAuthenticator {
        @Override
        public boolean accept(NetConnectRequest connectRequest) {
            // A request passes only when params is non-null and contains a "client" key, so
            // authenticate can read that key without a null check of the map.
            return connectRequest.getParams() != null && connectRequest.getParams().containsKey("client");
        }

        @Override
        public NetSessionInfo authenticate(NetConnectRequest connectRequest) {
            return new ClientInfo(connectRequest.getParams().get("client"));
        }
    }

    private record PrintingService(SignalPromise done) implements NetSessionService {
        @Override
        public void onSessionConnected(NetSession session, boolean firstConnect) {
            // firstConnect is false when this session replaces an earlier one of the same client.
            System.out.println("connected: client " + session.clientId() + ", session " + session.sessionId()
                    + (firstConnect ? "" : " (replaces the older one)"));
            // Each connect and each disconnect calls finish once, so every event counts toward the
            // number given to signalPromise.
            done.finish();
        }

        @Override
        public void onSessionDisconnected(NetSession session, boolean reconnect) {
            System.out.println("disconnected: client " + session.clientId() + ", session " + session.sessionId()
                    + (reconnect ? " (replaced)" : ""));
            done.finish();
        }

        @Override
        public void onSessionMessage(NetSession session, Object msg) {
        }
    }

    /**
     * A session without a connection behind it: the example sends nothing.
     */
    private record ExampleSession(String sessionId, NetSessionGroup group, NetSessionInfo info, AtomicBoolean closed)
            implements NetSession {
        @Override
        public long getCreateTime() {
            return 0;
        }

        @Override
        public boolean isClosed() {
            // The flag lives in a shared AtomicBoolean, so a close made from another thread is
            // seen here.
            return closed.get();
        }

        @Override
        public void close() {
            // This is the only state change the session has; the group can call it when the
            // session is replaced.
            closed.set(true);
        }

        @Override
        public Object rawConnect() {
            // There is no connection behind the session, so the raw connect is null and every
            // send, ping and buffer call below gives false or null.
            return null;
        }

        @Override
        public boolean send(Object message) {
            return false;
        }

        @Override
        public boolean ping() {
            return false;
        }

        @Override
        public Promise asyncSend(Object message) {
            return null;
        }

        @Override
        public boolean rawSend(NetBuffer netBuffer) {
            return false;
        }

        @Override
        public NetByteBuffer allocateByteBuffer(int capacity) {
            return null;
        }

        @Override
        public <T> T attr(NetSessionAttrKey key) {
            return null;
        }

        @Override
        public void attr(NetSessionAttrKey key, Object value) {
        }
    }
}
