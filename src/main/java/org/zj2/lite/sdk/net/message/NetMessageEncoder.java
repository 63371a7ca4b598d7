/*
 * Turns a message object into a NetBuffer for the given session.
 */
package org.zj2.lite.sdk.net.message;

import org.zj2.lite.sdk.net.buffer.NetBuffer;
import org.zj2.lite.sdk.net.session.NetSession;

public interface NetMessageEncoder {
    NetBuffer encode(NetSession session, Object message);
}
