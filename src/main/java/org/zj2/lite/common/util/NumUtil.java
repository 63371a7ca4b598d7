package org.zj2.lite.common.util;

/**
 * Integer helpers for sizes and positions, used through the shared instance {@link #plus}.
 */
public class NumUtil {
    public static final NumUtil plus = new NumUtil();

    /**
     * Smallest power of two not below v, e.g. 10 gives 16.
     */
    public int ceilPower2(int v) {
        // For v of 1 the exponent is 0, which gives 1.
        return 1 << ceilLog2(v);
    }

    /**
     * Exponent of the smallest power of two not below v, e.g. 2048 gives 11 and 3000 gives 12.
     */
    public int ceilLog2(int v) {
        // Subtracting 1 keeps an exact power on itself: 2047 has 21 leading zeros, so 32 - 21 =
        // 11.
        return 32 - Integer.numberOfLeadingZeros(v - 1);
    }

    /**
     * v clamped into [min, max].
     */
    public int between(int v, int min, int max) {
        return Math.max(min, Math.min(v, max));
    }

    public int min(int a, int b) {
        return Math.min(a, b);
    }

    /**
     * Smallest multiple of m not below v, e.g. 300 and 128 give 384.
     */
    public int ceilMultipleOf(int v, int m) {
        // Integer division rounds down, so adding m - 1 first rounds up: (300 + 127) / 128 = 3,
        // times 128 gives 384.
        return (v + m - 1) / m * m;
    }
}
