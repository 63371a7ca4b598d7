/*
 * Turns bytes read from a session's buffer into a message object.
 */
package org.zj2.lite.net.message;

import org.zj2.lite.net.session.NetSession;
import org.zj2.lite.net.util.NetBuffer;

public interface NetMessageDecoder {
    Object decode(NetSession session, NetBuffer buffer);
}
