/*
 * Process-wide registries of session groups and connection services, kept in static arrays. Writes
 * go through synchronized static methods, while getGroup and the two instance accessors read
 * without locking. A group is stored at the slot given by its key's integer, so a later group with
 * the same key replaces the earlier one.
 */
package org.zj2.lite.net;

import java.util.Objects;

import org.zj2.lite.net.session.NetConnectionService;
import org.zj2.lite.net.session.NetSessionGroup;
import org.zj2.lite.net.session.NetSessionGroupKey;
import org.zj2.lite.util.DynamicArray;

public class NetSessionContext {
    private static final DynamicArray<NetSessionGroup> GROUPS = new DynamicArray<>();
    private static final DynamicArray<NetConnectionService> CONNECTION_SERVICES = new DynamicArray<>();

    public static synchronized void addGroup(NetSessionGroup group) {
        Objects.requireNonNull(group);
        GROUPS.set(group.groupKey().getKey(), group);
    }

    public static synchronized void addService(NetConnectionService connectionService) {
        CONNECTION_SERVICES.add(connectionService);
    }

    /**
     * getKey is called on the argument, so a null key throws a NullPointerException.
     */
    public static NetSessionGroup getGroup(NetSessionGroupKey groupKey) {
        return GROUPS.get(groupKey.getKey());
    }

    public DynamicArray<NetSessionGroup> groups() {
        return GROUPS.unmodifiableArray();
    }

    public DynamicArray<NetConnectionService> connectionServices() {
        return CONNECTION_SERVICES.unmodifiableArray();
    }
}
