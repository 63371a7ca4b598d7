/*
 * Reads characters out of a char array for the read-only char buffer, taking a bulk path where the
 * target type offers one.
 */
package org.zj2.lite.net.util;

import java.io.Writer;

import lombok.SneakyThrows;

public class NetRCharArrayBuffer extends AbstractRNetCharBuffer<char[]> {

    public NetRCharArrayBuffer(char[] buffer) {
        super(buffer, buffer.length);
    }

    /**
     * Unlike the byte-array buffer, this calls super directly; off 2 and len 5 set write position
     * 7 and read position 2.
     */
    public NetRCharArrayBuffer(char[] buffer, int off, int len) {
        super(buffer, buffer.length);
        writePos(off + len);
        readPos(off);
    }

    @Override protected char _read(int pos) { return raw[pos]; }

    @Override
    @SneakyThrows
    protected void _read(int pos, Appendable appendable, int len) {
        if (appendable instanceof StringBuilder)
            ((StringBuilder) appendable).append(raw, pos, len);
        else if (appendable instanceof StringBuffer)
            ((StringBuffer) appendable).append(raw, pos, len);
        else if (appendable instanceof Writer)
            ((Writer) appendable).write(raw, pos, len);
        else for (int i = 0; i < len; i++)
            appendable.append(raw[pos + i]);
    }

    @Override
    protected void _read(int pos, char[] buf, int off, int len) {
        System.arraycopy(raw, pos, buf, off, len);
    }

}
