/*
 * Turns the bytes in a NetBuffer into a message object for a session.
 */
package org.zj2.lite.sdk.net.message;

import org.zj2.lite.sdk.net.buffer.NetBuffer;
import org.zj2.lite.sdk.net.session.NetSession;

public interface NetMessageDecoder {
    Object decode(NetSession session, NetBuffer buffer);
}
