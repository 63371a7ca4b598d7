/*
 * A connection-level session that exposes its identity, group and info. It supports closing,
 * sending messages or raw buffers, and per-session attributes keyed by NetSessionAttrKey.
 */
package org.zj2.lite.net.session;

import java.io.Closeable;

import org.apache.commons.lang3.StringUtils;
import org.zj2.lite.net.promise.Promise;
import org.zj2.lite.net.util.NetBuffer;
import org.zj2.lite.net.util.NetByteBuffer;

public interface NetSession extends Closeable {
    String sessionId();

    /**
     * Both defaults read from info() and return an empty string instead of null.
     */
    default String clientId() {
        return StringUtils.defaultString(info().getClientId());
    }

    default String namespace() {
        return StringUtils.defaultString(info().getNamespace());
    }

    long getCreateTime();

    NetSessionGroup group();

    NetSessionInfo info();

    boolean isClosed();

    @Override
    void close();

    Object rawConnect();

    // block send
    boolean send(Object message);

    // block send
    boolean ping();

    Promise asyncSend(Object message);

    boolean rawSend(NetBuffer buffer);

    NetByteBuffer allocateByteBuffer(int capacity);

    <T> T attr(NetSessionAttrKey key);

    void attr(NetSessionAttrKey key, Object value);
}
