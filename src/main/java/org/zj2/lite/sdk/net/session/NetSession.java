/*
 * Declares one network connection as seen by the session layer: its identity, owning group,
 * authenticated info, closing, and plain, asynchronous or raw sending.
 */
package org.zj2.lite.sdk.net.session;

import java.io.Closeable;

import org.apache.commons.lang3.StringUtils;
import org.zj2.lite.sdk.net.buffer.NetBuffer;
import org.zj2.lite.sdk.net.buffer.NetByteBuffer;
import org.zj2.lite.sdk.net.promise.Promise;

public interface NetSession extends Closeable {

    String sessionId();

    /**
     * Both defaults turn a null from info() into an empty string, so callers such as
     * NetSessionGroup get a non-null client id and namespace.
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

    boolean send(Object message);

    boolean ping();

    Promise asyncSend(Object message);

    boolean rawSend(NetBuffer netBuffer);

    NetByteBuffer allocateByteBuffer(int capacity);

    <T> T attr(NetSessionAttrKey key);

    void attr(NetSessionAttrKey key, Object value);

}
