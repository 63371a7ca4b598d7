/*
 * Tracks the live sessions of one group, indexed both by session id and by client id, and picks an
 * authenticator for incoming connect requests. Adding or removing a session is wrapped in a
 * command and handed to a worker chosen from the client id, so every change for one client id goes
 * through the same worker. Each command fetches or creates the client's NetSessions, applies the
 * change, then drops that entry once it is empty. The session service must be set before sessions
 * are added or removed, because the commands call it to report connects and disconnects.
 */
package org.zj2.lite.sdk.net.session;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BiFunction;

import org.zj2.lite.common.util.NumUtil;
import org.zj2.lite.common.util.StrUtil;
import org.zj2.lite.sdk.net.message.NetMessageDecoder;
import org.zj2.lite.sdk.net.message.NetMessageEncoder;
import org.zj2.lite.sdk.net.session.entity.NetConnectRequest;
import org.zj2.lite.util.DynamicArray;
import org.zj2.lite.util.thread.TaskWorker;

public class NetSessionGroup {

    private static final int INITIALIZE_CAPACITY = 1024 * 10;

    private static final int DEF_WORKERS = 16;

    /**
     * Passed to compute: keeps the NetSessions already mapped for a client id, or creates one when
     * none is, so concurrent callers share a single instance.
     */
    private static final BiFunction<String, NetSessions, NetSessions> SESSIONS_COMPUTE = (clientId, sessions) -> sessions == null ? new NetSessions(clientId) : sessions;

    private final TaskWorker[] workers;

    /**
     * Worker count minus one; the count goes through ceilPower2 first. With 16 workers the mask is
     * 15, and hash & 15 yields an index from 0 to 15.
     */
    private final int workerMask;

    private final NetSessionGroupKey groupKey;

    private final Map<String, NetSession> sessionMap;

    private final Map<String, NetSessions> sessionClientGroup;

    private final DynamicArray<NetSessionAuthenticator> authenticators;

    private final DynamicArray<NetMessageDecoder> decoders;

    private final DynamicArray<NetMessageEncoder> encoders;

    private NetSessionService sessionService;

    public NetSessionGroup(NetSessionGroupKey groupKey) {
        this(groupKey, DEF_WORKERS);
    }

    public NetSessionGroup(NetSessionGroupKey groupKey, int workerSize) {
        this.groupKey = groupKey;
        this.workers = TaskWorker.createWorkers(NumUtil.plus.ceilPower2(workerSize));
        this.workerMask = workers.length - 1;
        this.sessionMap = new ConcurrentHashMap<>(INITIALIZE_CAPACITY);
        this.sessionClientGroup = new ConcurrentHashMap<>(INITIALIZE_CAPACITY);
        this.authenticators = new DynamicArray<>();
        this.decoders = new DynamicArray<>();
        this.encoders = new DynamicArray<>();
    }

    public NetSessionGroupKey groupKey() {
        return groupKey;
    }

    public void addAuthenticator(NetSessionAuthenticator authenticator) {
        if (authenticator != null) {
            authenticators.add(authenticator);
        }
    }

    /**
     * Asks each authenticator in turn; the first that accepts the request builds its session info.
     * Null when none accepts.
     */
    public NetSessionInfo authenticate(NetConnectRequest request) {
        for (int i = 0, len = authenticators.size(); i < len; i++) {
            NetSessionAuthenticator authenticator = authenticators.get(i);
            if (authenticator.accept(request)) {
                return authenticator.authenticate(request);
            }
        }
        return null;
    }

    public void setSessionService(NetSessionService sessionService) {
        this.sessionService = sessionService;
    }

    public NetSessionService getSessionService() {
        return sessionService;
    }

    public NetSession getSession(String sessionId) {
        return sessionMap.get(sessionId);
    }

    public DynamicArray<NetSession> getSessions(String clientId) {
        NetSessions sessions = sessionClientGroup.get(clientId);
        return sessions == null ? DynamicArray.emptyArray() : sessions.unmodifiableArray();
    }

    /**
     * Returns before the session is stored; the work runs later on the client's worker.
     */
    public void addSession(NetSession session) {
        var handler = new AddSessionCommand(this, session);
        getWorker(handler.clientId()).execute(handler);
    }

    public void remove(NetSession session) {
        var handler = new RemoveSessionCommand(this, session);
        getWorker(handler.clientId()).execute(handler);
    }

    /**
     * Retries compute until it returns, ignoring any throwable and backing off through yieldTime,
     * so the caller never gets null.
     */
    private NetSessions getSessions0(String clientId) {
        for (int i = 0;; i++) {
            try {
                return sessionClientGroup.compute(clientId, SESSIONS_COMPUTE);
            } catch (Throwable ignored) {
            }
            yieldTime(i);
        }
    }

    /**
     * Two-argument remove drops the entry only while it still maps to this exact NetSessions
     * object, leaving alone an instance created again for the same client.
     */
    private void removeSessions0(NetSessions sessions) {
        for (int i = 0;; i++) {
            try {
                sessionClientGroup.remove(sessions.getClientId(), sessions);
                return;
            } catch (Throwable ignored) {
            }
            yieldTime(i);
        }
    }

    protected final void addSession0(NetSession session) {
        for (int i = 0;; i++) {
            try {
                sessionMap.put(session.sessionId(), session);
                return;
            } catch (Throwable ignored) {
            }
            yieldTime(i);
        }
    }

    /**
     * True only if this session object was the one mapped under its id; a second removal, or one
     * after the mapping was replaced, returns false and so suppresses a second disconnect
     * callback.
     */
    protected final boolean removeSession0(NetSession session) {
        for (int i = 0;; i++) {
            try {
                return sessionMap.remove(session.sessionId(), session);
            } catch (Throwable ignored) {
            }
            yieldTime(i);
        }
    }

    /**
     * Back-off for the retry loops: attempts 0 to 99 just yield the thread, attempt 100 and later
     * each park for 1,000,000 ns, that is 1 ms.
     */
    private static void yieldTime(int count) {
        if (count < 100) {
            Thread.yield();
        } else {
            LockSupport.parkNanos(1000_000L);
        }
    }

    // the same client id always maps to the same worker
    private TaskWorker getWorker(String clientId) {
        // Null goes to worker 0; otherwise, for example, hashCode 37 with mask 15 gives 37 & 15 =
        // 5. The & also clears the sign bit of negative hash codes.
        return workers[clientId == null ? 0 : clientId.hashCode() & workerMask];
    }

    protected static abstract class HandleCommand implements Runnable {

        protected final NetSessionGroup sessionGroup;
        protected final NetSession session;

        protected HandleCommand(NetSessionGroup sessionGroup, NetSession session) {
            this.sessionGroup = sessionGroup;
            this.session = session;
        }

        public String clientId() {
            return session.clientId();
        }

        @Override
        public final void run() {
            // The finally block removes the client's entry when the change left it empty, even if
            // handle threw.
            NetSessions sessions = sessionGroup.getSessions0(this.clientId());
            try {
                handle(sessionGroup, sessions, this.session);
            } finally {
                if (sessions.isEmpty()) {
                    sessionGroup.removeSessions0(sessions);
                }
            }
        }

        protected abstract void handle(NetSessionGroup sessionGroup, NetSessions sessions, NetSession session);

    }

    protected static class AddSessionCommand extends HandleCommand {

        protected AddSessionCommand(NetSessionGroup sessionGroup, NetSession session) {
            super(sessionGroup, session);
        }

        @Override
        protected void handle(NetSessionGroup sessionGroup, NetSessions sessions, NetSession session) {
            // A client keeps one session per namespace. If the existing one's id compares greater
            // than or equal to the new id under StrUtil.leftCompare, the incoming session is
            // closed and nothing else changes.
            NetSession oldSession = sessions.getSession(session.namespace());
            if (oldSession != null && StrUtil.leftCompare(oldSession.sessionId(), session.sessionId()) >= 0) {
                session.close();
                return;
            }
            // The new session replaces the old in the per-client list and is put into the id map
            // before the service hears of the connect, with firstConnect true only when no session
            // held the namespace.
            sessions.addSession(session);
            sessionGroup.addSession0(session);
            sessionGroup.getSessionService().onSessionConnected(session, oldSession == null);
            if (oldSession != null) {
                // The old session is closed by the try-with-resources whether or not it was still
                // mapped, but the disconnect callback with reconnect true fires only when this
                // call removed it.
                boolean removed = sessionGroup.removeSession0(oldSession);
                try (oldSession) {
                    if (removed) {
                        sessionGroup.getSessionService().onSessionDisconnected(oldSession, true);
                    }
                }
            }
        }

    }

    protected static class RemoveSessionCommand extends HandleCommand {

        protected RemoveSessionCommand(NetSessionGroup sessionGroup, NetSession session) {
            super(sessionGroup, session);
        }

        @Override
        protected void handle(NetSessionGroup sessionGroup, NetSessions sessions, NetSession session) {
            // The session is closed in every case; onSessionDisconnected with reconnect false
            // fires only if the id map still held this session, so removing one already replaced
            // by AddSessionCommand reports nothing more.
            sessions.remove(session);
            boolean removed = sessionGroup.removeSession0(session);
            try (session) {
                if (removed) {
                    sessionGroup.getSessionService().onSessionDisconnected(session, false);
                }
            }
        }

    }

}
