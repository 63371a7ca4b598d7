package org.zj2.lite.util;

import java.util.Arrays;

/**
 * Growable array. Changes are made from one thread at a time (the owner's lock or worker), while
 * the array and the size may be read from any thread without a lock.
 */
public class DynamicArray<T> {
    /**
     * The shared empty instance is a read-only view, so a caller of emptyArray cannot add to it
     * and change it for everyone.
     */
    private static final DynamicArray<?> EMPTY = new DynamicArray<>(0, 1).unmodifiableArray();

    private final int growth;
    private volatile Object[] array;
    private volatile int size;

    public DynamicArray() {
        this(8, 8);
    }

    /**
     * growth is the number of slots added beyond the current length when the array is full.
     */
    public DynamicArray(int initialCapacity, int growth) {
        // A capacity of 0 is allowed. The first set grows the array to at least index + 1.
        this.array = new Object[initialCapacity];
        this.growth = growth;
    }

    @SuppressWarnings("unchecked")
    public static <T> DynamicArray<T> emptyArray() {
        return (DynamicArray<T>) EMPTY;
    }

    public int size() {
        return size;
    }

    public boolean isEmpty() {
        return size() == 0;
    }

    public Object[] rawArray() {
        return array;
    }

    @SuppressWarnings("unchecked")
    public T rawGet(int index) {
        // No size check: a slot at or past the size reads as null or as whatever the slot holds.
        return (T) rawArray()[index];
    }

    /**
     * Null for an index past the size.
     */
    public T get(int index) {
        return index < size() ? rawGet(index) : null;
    }

    public void rawSet(int index, T value) {
        array[index] = value;
    }

    public void add(T value) {
        set(size, value);
    }

    /**
     * An index past the size grows the array and the size up to it; the slots between stay null.
     */
    public void set(int index, T value) {
        Object[] a = array;
        if (index >= a.length) {
            // Math.max covers a growth of 0 and an index far past the end. For example, length 8,
            // growth 8 and index 20 give 21 slots.
            a = Arrays.copyOf(a, Math.max(index + 1, a.length + growth));
        }
        // The element is stored before the array is published and the size is raised, so a
        // lock-free reader that sees the new size also finds the element.
        a[index] = value;
        array = a;
        if (index >= size) {
            size = index + 1;
        }
    }

    /**
     * Removes the element at index and moves the ones after it down by one.
     */
    public void removeByIdx(int index) {
        int last = size - 1;
        // Moves last - index elements. Removing the last element moves none.
        System.arraycopy(array, index + 1, array, index, last - index);
        size = last;
        // Clears the old last slot, so the array keeps no reference past the size.
        array[last] = null;
    }

    /**
     * A read-only view of this array's live contents; its changing calls throw
     * UnsupportedOperationException.
     */
    public DynamicArray<T> unmodifiableArray() {
        return new UnmodifiableArray<>(this);
    }

    private static final class UnmodifiableArray<T> extends DynamicArray<T> {
        private final DynamicArray<T> source;

        private UnmodifiableArray(DynamicArray<T> source) {
            // The view has no storage of its own. size and rawArray are read from the source, so
            // it follows the source's changes.
            super(0, 0);
            this.source = source;
        }

        @Override
        public int size() {
            return source.size();
        }

        @Override
        public Object[] rawArray() {
            return source.rawArray();
        }

        @Override
        public void rawSet(int index, T value) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void set(int index, T value) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void removeByIdx(int index) {
            throw new UnsupportedOperationException();
        }

        @Override
        public DynamicArray<T> unmodifiableArray() {
            // Wrapping a view again gives the same view back.
            return this;
        }
    }
}
