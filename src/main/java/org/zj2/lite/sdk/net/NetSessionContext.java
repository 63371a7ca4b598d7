/*
 * Holds process-wide registries of session groups and connection services in static arrays. Groups
 * sit at their key's getKey() slot, which getGroup reads back; services are appended. Only the two
 * add methods synchronize on the class.
 */
package org.zj2.lite.sdk.net;

import java.util.Objects;

import org.zj2.lite.sdk.net.session.NetConnectionService;
import org.zj2.lite.sdk.net.session.NetSessionGroup;
import org.zj2.lite.sdk.net.session.NetSessionGroupKey;
import org.zj2.lite.util.DynamicArray;

public class NetSessionContext {

    private static final DynamicArray<NetSessionGroup> GROUPS = new DynamicArray<>();
    private static final DynamicArray<NetConnectionService> CONNECTION_SERVICES = new DynamicArray<>();

    public static synchronized void addGroup(NetSessionGroup group) {
        // Fails fast on null, before groupKey() would be dereferenced.
        Objects.requireNonNull(group);

        GROUPS.set(group.groupKey().getKey(), group);
    }

    public static synchronized void addService(NetConnectionService connectionService) {
        CONNECTION_SERVICES.add(connectionService);
    }

    public static NetSessionGroup getGroup(NetSessionGroupKey groupKey) {
        return GROUPS.get(groupKey.getKey());
    }

    /**
     * Instance method, yet it exposes the shared static array through unmodifiableArray.
     */
    public DynamicArray<NetSessionGroup> groups() {
        return GROUPS.unmodifiableArray();
    }

    public DynamicArray<NetConnectionService> connectionServices() {
        return CONNECTION_SERVICES.unmodifiableArray();
    }

}
