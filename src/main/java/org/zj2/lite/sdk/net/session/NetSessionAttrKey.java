/*
 * Each new key takes the next id from a shared counter starting at 0.
 */
package org.zj2.lite.sdk.net.session;

import java.util.concurrent.atomic.AtomicInteger;

public final class NetSessionAttrKey extends NetSessionKey {

    private static final AtomicInteger INC_KEY = new AtomicInteger(0);

    public NetSessionAttrKey() {
        super(INC_KEY.getAndIncrement());
    }

}
