/*
 * Turns a message object into a buffer to be sent on a session.
 */
package org.zj2.lite.net.message;

import org.zj2.lite.net.session.NetSession;
import org.zj2.lite.net.util.NetBuffer;

public interface NetMessageEncoder {
    NetBuffer encode(NetSession session, Object message);
}
