/*
 * Holds the sessions of one client id, at most one per namespace as long as entries go in through
 * addSession. addSession swaps a same-namespace session in place and hands back the one it
 * displaced, remove matches by identity, and getSession scans a snapshot of the backing array with
 * no locking.
 */
package org.zj2.lite.sdk.net.session;

import org.zj2.lite.common.util.StrUtil;
import org.zj2.lite.util.DynamicArray;

public class NetSessions extends DynamicArray<NetSession> {

    private final String clientId;

    public NetSessions(String clientId) {
        super(2, 2);
        this.clientId = clientId;
    }

    public String getClientId() {
        return clientId;
    }

    /**
     * Returns the replaced session, or null when nothing in the list shared the namespace and the
     * new session was appended at the end.
     */
    NetSession addSession(NetSession session) {
        String namespace = session.namespace();
        for (int i = 0, len = size(); i < len; ++i) {
            NetSession s = rawGet(i);
            if (s != null && StrUtil.equals(s.namespace(), namespace)) {
                rawSet(i, session);
                return s;
            }
        }
        add(session);
        return null;
    }

    /**
     * Compares by reference rather than equals and removes only the first match; returns false
     * when the session is not present.
     */
    boolean remove(NetSession session) {
        for (int i = 0, len = size(); i < len; ++i) {
            if (rawGet(i) == session) {
                removeByIdx(i);
                return true;
            }
        }
        return false;
    }

    public NetSession getSession(String namespace) {
        if (namespace == null) {
            return null;
        }
        // Reads from a local copy of the size, then the array: the array only grows and is stored
        // before the size, so it holds at least that many slots.
        final int localSize = this.size();
        Object[] localArray = this.rawArray();
        if (localSize > 0 && localArray != null) {
            for (int i = 0; i < localSize; ++i) {
                var s = (NetSession) localArray[i];
                if (s != null && StrUtil.equals(namespace, s.namespace())) {
                    return s;
                }
            }
        }
        return null;
    }

}
