/*
 * Each new key takes the next integer from a shared counter, so the first key is 0, the next is 1,
 * and so on.
 */
package org.zj2.lite.net.session;

import java.util.concurrent.atomic.AtomicInteger;

public final class NetSessionAttrKey extends NetSessionKey {
    private static final AtomicInteger INC_KEY = new AtomicInteger(0);

    public NetSessionAttrKey() {
        super(INC_KEY.getAndIncrement());
    }
}
