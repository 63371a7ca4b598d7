package org.zj2.lite;

/**
 * Something that holds resources until it is destroyed.
 */
public interface Destroyable {
    /**
     * Releases the resources this object holds.
     */
    void destroy();
}
