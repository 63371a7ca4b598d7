/*
 * The list of sessions for one client, keeping one entry per namespace through addSession. The
 * group's commands do the writes, while getSession reads the backing array without locking.
 */
package org.zj2.lite.net.session;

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
     * Replaces the first session with an equal namespace in place and returns the old one. With no
     * match, it appends the session and returns null. Null slots are skipped.
     */
    NetSession addSession(NetSession session) {
        String namespace = session.namespace();
        int len = size();
        for (int i = 0; i < len; i++) {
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
     * Matches by identity rather than equals and removes only the first occurrence. Returns false
     * when the session is not in the list.
     */
    boolean remove(NetSession session) {
        int len = size();
        for (int i = 0; i < len; i++) {
            if (rawGet(i) == session) {
                removeByIdx(i);
                return true;
            }
        }
        return false;
    }

    /**
     * Null namespace always yields null. Reads the size, then the array, without locking; the
     * array only grows and is stored before the size, so it holds at least that many slots.
     */
    public NetSession getSession(String namespace) {
        if (namespace == null) {
            return null;
        }
        int localSize = size();
        Object[] localArray = rawArray();
        if (localSize > 0 && localArray != null) {
            for (int i = 0; i < localSize; i++) {
                NetSession s = (NetSession) localArray[i];
                if (s != null && StrUtil.equals(namespace, s.namespace())) {
                    return s;
                }
            }
        }
        return null;
    }

}
