/*
 * Holds the live sessions of one group in two concurrent maps: one keyed by session id, and one
 * grouping each client id's sessions. It also holds the group's authenticators, codecs and session
 * service. Adds and removes are wrapped in commands and handed to a worker chosen from the client
 * id's hash, so all commands for one client go to the same worker. Each command fetches or creates
 * the client's NetSessions, applies the change and notifies the session service. It drops the
 * per-client entry once that entry is empty.
 */
package org.zj2.lite.net.session;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BiFunction;

import org.zj2.lite.common.util.NumUtil;
import org.zj2.lite.common.util.StrUtil;
import org.zj2.lite.net.message.NetMessageDecoder;
import org.zj2.lite.net.message.NetMessageEncoder;
import org.zj2.lite.net.session.entity.NetConnectRequest;
import org.zj2.lite.util.DynamicArray;
import org.zj2.lite.util.thread.TaskWorker;

public class NetSessionGroup {
    private static final int INITIALIZE_CAPACITY = 10240;
    private static final int DEF_WORKERS = 16;
    /**
     * Keeps an existing per-client entry or creates a new one, so compute always leaves a mapping
     * for the client id.
     */
    private static final BiFunction<String,NetSessions, NetSessions> SESSIONS_COMPUTE = (clientId, sessions) ->
            (sessions == null ? new NetSessions(clientId) : sessions);
    private final TaskWorker[] workers;
    private final int workerMask;
    private final NetSessionGroupKey groupKey;
    private final Map<String, NetSession> sessionMap;
    private final Map<String, NetSessions> sessionClientGroup;
    private final DynamicArray<NetSessionAuthenticator> authenticators;
    private final DynamicArray<NetMessageDecoder> decoders;
    private final DynamicArray<NetMessageEncoder> encoders;

    /**
     * This must be set before any session is added, because the commands call it without a null
     * check.
     */
    private NetSessionService sessionService;

    public NetSessionGroup(NetSessionGroupKey groupKey) {
        this(groupKey, DEF_WORKERS);
    }

    public NetSessionGroup(NetSessionGroupKey groupKey, int workerSize) {
        this.groupKey = groupKey;
        // The worker count is rounded up to a power of two so that hash & mask yields an index.
        // For example, 16 workers give mask 15, and a hash of -7 maps to 9.
        this.workers = TaskWorker.createWorkers(NumUtil.plus.ceilPower2(workerSize));
        this.workerMask = workers.length - 1;

        sessionMap = new ConcurrentHashMap<>(INITIALIZE_CAPACITY);
        sessionClientGroup = new ConcurrentHashMap<>(INITIALIZE_CAPACITY);

        authenticators = new DynamicArray<>();
        decoders = new DynamicArray<>();
        encoders = new DynamicArray<>();
    }

    public NetSessionGroupKey groupKey() {
        return groupKey;
    }

    // init and no lock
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

    // init and no lock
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

    public void addSession(NetSession session) {
        AddSessionCommand handler = new AddSessionCommand(this, session);
        getWorker(handler.clientId()).execute(handler);
    }

    public void remove(NetSession session) {
        RemoveSessionCommand handler = new RemoveSessionCommand(this, session);
        getWorker(handler.clientId()).execute(handler);
    }

    private NetSessions getSessions0(String clientId) {
        // Retries compute after any Throwable, backing off through yieldTime; the loop ends only
        // on success.
        for (int i = 0; ; i++) {
            try {
                return sessionClientGroup.compute(clientId, SESSIONS_COMPUTE);
            } catch (Throwable ignored) {
                yieldTime(i);
            }
        }
    }

    private void removeSessions0(NetSessions sessions) {
        for (int i = 0; ; i++) {
            try {
                // The two-argument remove deletes the entry only while it still maps to this exact
                // NetSessions instance.
                sessionClientGroup.remove(sessions.getClientId(), sessions);
                return;
            } catch (Throwable ignored) {
                yieldTime(i);
            }
        }
    }

    protected final void addSession0(NetSession session) {
        for (int i = 0; ; i++) {
            try {
                sessionMap.put(session.sessionId(), session);
                return;
            } catch (Throwable ignored) {
                yieldTime(i);
            }
        }
    }

    protected final boolean removeSession0(NetSession session) {
        for (int i = 0; ; i++) {
            try {
                // Removes the id only while the map still holds this same session object. The
                // boolean tells callers whether to report a disconnect.
                return sessionMap.remove(session.sessionId(), session);
            } catch (Throwable ignored) {
                yieldTime(i);
            }
        }
    }

    private static void yieldTime(int count) {
        // The first 100 retries only yield; after that, each retry parks for 1 ms.
        if (count < 100) {
            Thread.yield();
        } else {
            LockSupport.parkNanos(1000000L);
        }
    }

    private TaskWorker getWorker(String clientId) {
        // A null client id goes to worker 0. Masking keeps the index non-negative even for
        // negative hash codes.
        return workers[clientId == null ? 0 : (clientId.hashCode() & workerMask)];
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
            // getSessions0 may create the per-client entry. The finally block removes it again if
            // the handler leaves it empty, for example after the client's last session is removed.
            NetSessions sessions = sessionGroup.getSessions0(clientId());
            try {
                handle(sessionGroup, sessions, session);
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
            NetSession oldSession = sessions.getSession(session.namespace());

            // The incoming session is closed and rejected when the session already in its
            // namespace has an id that compares greater than or equal under leftCompare.
            if (oldSession != null && (StrUtil.leftCompare(oldSession.sessionId(), session.sessionId()) >= 0)) {
                session.close();
                return;
            }

            // The new session replaces the old one in the per-client list and is registered by id
            // before the service hears of it. The service's first flag is true when the namespace
            // had no session.
            sessions.addSession(session);
            sessionGroup.addSession0(session);

            sessionGroup.getSessionService().onSessionConnected(session, oldSession == null);

            if (oldSession != null) {
                boolean removed = sessionGroup.removeSession0(oldSession);
                // try-with-resources closes the old session even if the callback throws. The
                // disconnect is reported with override true, and only if this command removed the
                // old id mapping.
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
            // The session is always closed. The service is told only if the id mapping still
            // pointed to this session, so a session already replaced by an add is not reported a
            // second time.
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
