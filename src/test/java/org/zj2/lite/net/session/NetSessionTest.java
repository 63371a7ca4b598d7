/*
 * Exercises the session layer. It checks how a group picks the authenticator that builds a
 * client's info, and how it keeps one session per client and namespace while reporting each
 * connect and disconnect to its service. It also checks that a lookup holds up while the array
 * changes under it, that the context registers groups and services and exposes them read-only, and
 * how attribute keys and blank identities behave. Events are taken from a blocking queue because
 * the group reports them from its worker.
 */
package org.zj2.lite.net.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;
import org.zj2.lite.net.NetSessionContext;
import org.zj2.lite.net.promise.Promise;
import org.zj2.lite.net.session.entity.NetConnectRequest;
import org.zj2.lite.net.util.NetBuffer;
import org.zj2.lite.net.util.NetByteBuffer;
import org.zj2.lite.util.DynamicArray;

class NetSessionTest {

    @Test
    void firstAcceptingAuthenticatorBuildsTheSessionInfo() {
        NetSessionGroup group = new NetSessionGroup(new NetSessionGroupKey(1), 1);
        group.addAuthenticator(authenticator("a", "first"));
        group.addAuthenticator(authenticator("b", "second"));
        // Both "second" and "third" accept uri "b"; the one added first wins.
        group.addAuthenticator(authenticator("b", "third"));
        NetConnectRequest request = new NetConnectRequest();
        request.setUri("b");
        assertEquals("second", group.authenticate(request).getClientId());
        request.setUri("c");
        // No authenticator accepts "c", so the group gives null.
        assertNull(group.authenticate(request));
    }

    @Test
    void groupKeepsOneSessionPerClientAndNamespaceAndReportsEachChange() throws Exception {
        NetSessionGroup group = new NetSessionGroup(new NetSessionGroupKey(2), 2);
        Events events = new Events();
        group.setSessionService(events);
        TestSession first = new TestSession("5", "c", "ns");
        // The first session for client c in namespace ns is reported with first=true and can be
        // found by its id.
        group.addSession(first);
        assertEquals("connected 5 true", events.next());
        assertSame(first, group.getSession("5"));

        TestSession newer = new TestSession("10", "c", "ns");
        // Same client and namespace, so newer replaces first: its connect is reported with
        // first=false, and first is then disconnected with override=true and can no longer be
        // found by id.
        group.addSession(newer);
        assertEquals("connected 10 false", events.next());
        assertEquals("disconnected 5 true", events.next());
        assertNull(group.getSession("5"));

        TestSession stale = new TestSession("9", "c", "ns");
        TestSession other = new TestSession("1", "c", "other");
        // stale has id 9, below newer's 10 as a number, though as plain strings "9" sorts after
        // "10". It is closed without any event and never joins the group.
        group.addSession(stale);
        // A different namespace makes other a separate session, so it is reported as a first
        // connect.
        group.addSession(other);
        // Each client's changes run in order on one worker, so the earlier ones are done here.
        assertEquals("connected 1 true", events.next());
        assertTrue(first.isClosed() && stale.isClosed());
        assertNull(group.getSession("9"));
        DynamicArray<NetSession> sessions = group.getSessions("c");
        // The two sessions are newer in ns and other in namespace "other"; stale is not among
        // them.
        assertEquals(2, sessions.size());
        assertSame(newer, sessions.get(0));
        assertThrows(UnsupportedOperationException.class, () -> sessions.add(other));

        group.remove(newer);
        // The repeated remove reports nothing more: the next events are one for 10 and then one
        // for 1.
        group.remove(newer);
        group.remove(other);
        // A plain remove reports the disconnect with override=false and closes the session.
        assertEquals("disconnected 10 false", events.next());
        assertEquals("disconnected 1 false", events.next());
        assertTrue(newer.isClosed());
        assertEquals(0, group.getSessions("c").size());
        // An unknown client gives an empty read-only array, not null.
        assertEquals(0, group.getSessions("unknown").size());
        assertThrows(UnsupportedOperationException.class, () -> group.getSessions("unknown").add(other));
    }

    @Test
    void getSessionStaysInBoundsWhenTheWorkerGrowsTheArrayBetweenItsReads() {
        AtomicBoolean grow = new AtomicBoolean();
        // The overridden rawArray adds a third session the first time the lookup reads the array,
        // so the array and the size change between the lookup's reads. The lookup must still end
        // with null for a missing id and not throw.
        NetSessions sessions = new NetSessions("c") {
            @Override
            public Object[] rawArray() {
                Object[] array = super.rawArray();
                // getAndSet(false) makes the hook fire once, so the rawArray call made inside
                // addSession does not add again.
                if (grow.getAndSet(false)) {
                    addSession(new TestSession("3", "c", "ns3"));
                }
                return array;
            }
        };
        sessions.addSession(new TestSession("1", "c", "ns1"));
        sessions.addSession(new TestSession("2", "c", "ns2"));
        grow.set(true);
        assertNull(sessions.getSession("missing"));
    }

    @Test
    void contextFindsGroupsByKeyAndGivesReadOnlyViews() {
        NetSessionGroup first = new NetSessionGroup(new NetSessionGroupKey(3), 1);
        NetSessionGroup second = new NetSessionGroup(new NetSessionGroupKey(3), 1);
        NetSessionContext.addGroup(first);
        assertSame(first, NetSessionContext.getGroup(new NetSessionGroupKey(3)));
        // A second group under the same key replaces the first in the lookup.
        NetSessionContext.addGroup(second);
        assertSame(second, NetSessionContext.getGroup(new NetSessionGroupKey(3)));
        assertNull(NetSessionContext.getGroup(new NetSessionGroupKey(99)));

        NetConnectionService service = new NetConnectionService() {
            @Override
            public void start() {
            }

            @Override
            public void destroy() {
            }
        };
        // The service is registered through the static method and read back through an instance,
        // where it is the last entry.
        NetSessionContext.addService(service);
        NetSessionContext context = new NetSessionContext();
        DynamicArray<NetConnectionService> services = context.connectionServices();
        assertSame(service, services.get(services.size() - 1));
        assertThrows(UnsupportedOperationException.class, () -> services.add(service));
        // The groups view is read-only as well, so set throws.
        assertThrows(UnsupportedOperationException.class, () -> context.groups().set(3, first));
    }

    @Test
    void attrKeysAreDistinctAndMissingIdentityReadsAsEmpty() {
        // Each new key gets its own key value.
        assertNotEquals(new NetSessionAttrKey().getKey(), new NetSessionAttrKey().getKey());
        TestSession session = new TestSession("1", new Info(null, null), new AtomicBoolean());
        // With a null client id and namespace, the session's clientId and namespace give empty
        // strings rather than null.
        assertEquals("", session.clientId());
        assertEquals("", session.namespace());
    }

    private static NetSessionAuthenticator authenticator(String uri, String clientId) {
        return new NetSessionAuthenticator() {
            @Override
            public boolean accept(NetConnectRequest request) {
                return uri.equals(request.getUri());
            }

            @Override
            public NetSessionInfo authenticate(NetConnectRequest request) {
                return new Info(clientId, null);
            }
        };
    }

    /**
     * The record components are named after the NetSessionInfo getters, so the accessors implement
     * them directly.
     */
    private record Info(String getClientId, String getNamespace) implements NetSessionInfo {
    }

    private static final class Events implements NetSessionService {
        private final BlockingQueue<String> events = new LinkedBlockingQueue<>();

        String next() throws InterruptedException {
            // poll waits up to 5 seconds and gives null on timeout, so a missing event fails an
            // assertEquals instead of hanging the test.
            return events.poll(5, TimeUnit.SECONDS);
        }

        @Override
        public void onSessionConnected(NetSession session, boolean first) {
            events.add("connected " + session.sessionId() + " " + first);
        }

        @Override
        public void onSessionDisconnected(NetSession session, boolean override) {
            // override is true when the session was replaced by a newer one, and false for a plain
            // remove.
            events.add("disconnected " + session.sessionId() + " " + override);
        }

        @Override
        public void onSessionMessage(NetSession session, Object message) {
        }
    }

    /**
     * The closed flag is an AtomicBoolean, so a close made by the group's worker is visible to the
     * test thread.
     */
    private record TestSession(String sessionId, NetSessionInfo info, AtomicBoolean closed) implements NetSession {
        TestSession(String sessionId, String clientId, String namespace) {
            this(sessionId, new Info(clientId, namespace), new AtomicBoolean());
        }

        @Override
        public long getCreateTime() {
            return 0;
        }

        @Override
        public NetSessionGroup group() {
            return null;
        }

        @Override
        public boolean isClosed() {
            return closed.get();
        }

        @Override
        public void close() {
            closed.set(true);
        }

        @Override
        public Object rawConnect() {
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
        public boolean rawSend(NetBuffer buffer) {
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
