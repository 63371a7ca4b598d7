/*
 * Copies bytes between NetByteBuffer objects and streams, channels or other NetByteBuffer objects.
 * Stream and channel copies go through a scratch buffer taken from CodecUtil.plus.getBuffer(): a
 * heap array for streams, a direct ByteBuffer for channels. Each loop stops when the source ends,
 * when len is used up, or when the destination accepts fewer bytes than were read. The transfer
 * dispatcher copies straight into the destination's raw storage when it can, walks segments when
 * either side is a dynamic buffer, and otherwise falls back to the scratch-buffer copy. Most
 * transferByCacheBuf methods return -1 when nothing was copied, but the buffer-to-buffer paths can
 * return 0.
 */
package org.zj2.lite.sdk.net.buffer;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

import lombok.SneakyThrows;
import org.zj2.lite.common.util.NumUtil;
import org.zj2.lite.util.codec.CodecUtil;

class NetBufferUtil {
    @SneakyThrows
    static int transferByCacheBuf(InputStream srcStream, NetByteBuffer dstBuffer) {
        // Reads until end of stream, so this blocks until the source is exhausted, or until the
        // destination takes fewer bytes than were read; returns -1 when nothing at all was copied.
        byte[] buffer = CodecUtil.plus.getBuffer().heapBuffer();
        int totalWrote = 0;
        int read;
        int wrote;
        do {
            read = srcStream.read(buffer);
            wrote = read > 0 ? dstBuffer.write(buffer, 0, read) : read;
            if (wrote > 0) {
                totalWrote += wrote;
            }
        } while (read != -1 && read == wrote);
        return totalWrote == 0 ? -1 : totalWrote;
    }

    /**
     * Each round asks for at most min(array length, remain) bytes, so no more than len bytes are
     * taken from the stream. With a 4096-byte array and len 10000, the rounds read 4096, 4096 and
     * 1808.
     */
    @SneakyThrows
    static int transferByCacheBuf(InputStream srcStream, NetByteBuffer dstBuffer, int len) {
        byte[]  buffer   = CodecUtil.plus.getBuffer().heapBuffer();
        int     remain   = len;
        int     bufLen   = buffer.length;
        int     totalWrote = 0;
        int     read;
        int     wrote;
        do {
            read = srcStream.read(buffer, 0, Math.min(bufLen, remain));
            // Only the bytes the destination accepted count; a short write ends the loop.
            wrote = read > 0 ? dstBuffer.write(buffer, 0, read) : read;
            if (wrote > 0) {
                totalWrote += wrote;
                remain -= wrote;
            }
        } while (read != -1 && read == wrote && remain > 0);
        return totalWrote == 0 ? -1 : totalWrote;
    }

    /**
     * Copies at most len readable bytes to the stream. OutputStream.write takes the whole chunk,
     * so wrote always equals read here.
     */
    @SneakyThrows
    static int transferByCacheBuf(NetByteBuffer srcBuffer, OutputStream dstStream, int len) {
        byte[]  buffer   = CodecUtil.plus.getBuffer().heapBuffer();
        int     remain   = len;
        int     bufLen   = buffer.length;
        int     read;
        int     wrote;
        int     totalRead = 0;
        // The start position is saved so the read position can be set explicitly at the end to the
        // start plus the bytes copied.
        int     pos       = srcBuffer.readPos();
        do {
            read = srcBuffer.read(buffer, 0, Math.min(bufLen, remain));
            if (read > 0) {
                dstStream.write(buffer, 0, read);
            }
            wrote = read;
            if (wrote > 0) {
                pos += wrote;
                totalRead += wrote;
                remain -= wrote;
            }
        } while (wrote != -1 && read == wrote && remain > 0);
        // After this line the copied bytes no longer count as readable, whatever read itself did
        // to the position.
        srcBuffer.readPos(pos);
        return totalRead == 0 ? -1 : totalRead;
    }

    /**
     * Each round clears the direct buffer before the channel fills it, then flips it so the
     * destination sees exactly the bytes just read.
     */
    @SneakyThrows
    static int transferByCacheBuf(ReadableByteChannel srcChannel, NetByteBuffer dstBuffer) {
        ByteBuffer buffer = CodecUtil.plus.getBuffer().directBuffer();
        int totalWrote = 0;
        int read;
        int wrote;
        do {
            read = srcChannel.read(buffer.clear());
            wrote = read > 0 ? dstBuffer.write(buffer.flip()) : read;
            if (wrote > 0) {
                totalWrote += wrote;
            }
            // A non-blocking channel with no data gives 0, which ends the loop like end of stream.
        } while (read > 0 && read == wrote);
        return totalWrote == 0 ? -1 : totalWrote;
    }

    /**
     * The limit is set before each read so the channel never gives up more than len bytes in
     * total. Bytes already read from a channel cannot be put back.
     */
    @SneakyThrows
    static int transferByCacheBuf(ReadableByteChannel srcChannel, NetByteBuffer dstBuffer, int len) {
        ByteBuffer buffer = CodecUtil.plus.getBuffer().directBuffer();
        int remain = len;
        int bufLen  = buffer.capacity();
        int totalWrote = 0;
        int read;
        int wrote;
        do {
            buffer.clear().limit(Math.min(bufLen, remain));
            read = srcChannel.read(buffer);
            wrote = read > 0 ? dstBuffer.write(buffer.flip()) : read;
            if (wrote > 0) {
                totalWrote += wrote;
                remain -= wrote;
            }
        } while (read > 0 && read == wrote && remain > 0);
        return totalWrote == 0 ? -1 : totalWrote;
    }

    /**
     * A non-blocking channel may take fewer bytes than were read. The loop then stops, and pos
     * advances only by the bytes actually written.
     */
    @SneakyThrows
    static int transferByCacheBuf(NetByteBuffer srcBuffer, WritableByteChannel dstChannel, int len) {
        ByteBuffer buffer = CodecUtil.plus.getBuffer().directBuffer();
        int     remain = len;
        int     bufLen = buffer.capacity();
        int     read;
        int     wrote;
        int     totalRead = 0;
        int     pos = srcBuffer.readPos();
        do {
            buffer.clear().limit(Math.min(bufLen, remain));
            read = srcBuffer.read(buffer);
            if (read > 0) {
                wrote = dstChannel.write(buffer.flip());
            } else {
                wrote = read;
            }
            if (wrote > 0) {
                pos += wrote;
                totalRead += wrote;
                remain -= wrote;
            }
        } while (wrote != -1 && read == wrote && remain > 0);
        // The bytes the channel did not take stay readable, because the read position counts only
        // the bytes written.
        srcBuffer.readPos(pos);
        return totalRead == 0 ? -1 : totalRead;
    }

    /**
     * The caller has already clamped len to the readable length and checked that the destination
     * is writable. A dynamic destination is tested before a dynamic source, so when both are
     * dynamic the destination path is used.
     */
    static int transfer(NetByteBuffer srcBuffer, NetByteBuffer dstBuffer, int len) {
        Object rawBuf = dstBuffer.rawBuffer();
        int read;
        if (rawBuf instanceof ByteBuffer) {
            // Reads directly into the destination's storage at its write position, then advances
            // writePos by the count read; clear() undoes the limit an earlier read left.
            read = srcBuffer.read(((ByteBuffer) rawBuf).clear(), dstBuffer.writePos(), len);
            // The write position moves by the count the source reported, since the bytes went into
            // the storage without a write call.
            dstBuffer.increaseWritePos(read);
            return read;
        } else if (rawBuf instanceof byte[]) {
            // The array's free room caps len.
            int room = ((byte[]) rawBuf).length - dstBuffer.writePos();
            read = srcBuffer.read((byte[]) rawBuf, dstBuffer.writePos(), Math.min(len, room));
            dstBuffer.increaseWritePos(read);
            return read;
        } else if (dstBuffer instanceof NetDynamicByteBuffer) {
            return transfer(srcBuffer, (NetDynamicByteBuffer) dstBuffer, len);
        } else if (dstBuffer instanceof NetDynamicByteArrayBuffer) {
            return transfer(srcBuffer, (NetDynamicByteArrayBuffer) dstBuffer, len);
        } else if (srcBuffer instanceof NetDynamicByteBuffer) {
            return transfer((NetDynamicByteBuffer) srcBuffer, dstBuffer, len);
        } else if (srcBuffer instanceof NetDynamicByteArrayBuffer) {
            return transfer((NetDynamicByteArrayBuffer) srcBuffer, dstBuffer, len);
        }
        // Neither side exposes usable storage, so the copy goes through the scratch buffer.
        return transferByCacheBuf(srcBuffer, dstBuffer, len);
    }

    /**
     * Walks the source's segments from its read position. Each round copies min(remain, bytes left
     * in the segment). The limit is narrowed so write(sBuf) takes no more than that.
     */
    private static int transfer(NetDynamicByteBuffer srcBuffer, NetByteBuffer dstBuffer, int len) {
        int totalRead = 0;
        int rPos = srcBuffer.readPos;
        int remain = len;
        int read;
        int wrote;
        do {
            ByteBuffer sBuf = srcBuffer.getBuffer(rPos);
            read = NumUtil.plus.min(remain, sBuf.remaining());
            // Example: 24 bytes left in the segment and len 100 give 24 bytes now, and the
            // remaining 76 come from the next segment.
            sBuf.limit(sBuf.position() + read);
            wrote = dstBuffer.write(sBuf);
            if (wrote > 0) {
                remain -= wrote;
                rPos += wrote;
                totalRead += wrote;
            }
        } while (remain > 0 && read > 0 && read == wrote);
        srcBuffer.readPos = rPos;
        return totalRead;
    }

    /**
     * mask keeps the low bits of rPos as the offset inside the segment array. Example: with mask
     * 1023, rPos 3000 gives bPos 952. A 1024-byte segment then offers up to 72 bytes this round.
     */
    private static int transfer(NetDynamicByteArrayBuffer srcBuffer, NetByteBuffer dstBuffer, int len) {
        int totalRead = 0;
        int rPos = srcBuffer.readPos;
        int remain = len;
        int read, wrote;
        do {
            byte[] sBuf = srcBuffer.getBuffer(rPos);
            int bPos = rPos & srcBuffer.mask;
            read = NumUtil.plus.min(remain, sBuf.length - bPos);
            wrote = dstBuffer.write(sBuf, bPos, read);
            if (wrote > 0) {
                remain -= wrote;
                rPos += wrote;
                totalRead += wrote;
            }
        } while (remain > 0 && read > 0 && read == wrote);
        srcBuffer.readPos = rPos;
        return totalRead;
    }

    /**
     * Grows the destination up front so every segment fetched for wPos has room. The loop then
     * fills segments without checking the source's return value. It returns len, which relies on
     * the caller's clamp to the readable length.
     */
    private static int transfer(NetByteBuffer srcBuffer, NetDynamicByteBuffer dstBuffer, int len) {
        int wPos = dstBuffer.writePos;
        dstBuffer.ensureCapacity(wPos + len);
        int remain = len, wrote;
        do {
            ByteBuffer dBuf = dstBuffer.getBuffer(wPos);
            wrote = NumUtil.plus.min(remain, dBuf.remaining());
            dBuf.limit(dBuf.position() + wrote);
            srcBuffer.read(dBuf);
            remain -= wrote;
            wPos += wrote;
        } while (remain > 0);
        dstBuffer.writePos = wPos;
        return len;
    }

    /**
     * Same segment walk as above, but over byte-array segments. bPos is the offset inside the
     * segment and wrote is capped by the room left in it.
     */
    private static int transfer(NetByteBuffer srcBuffer, NetDynamicByteArrayBuffer dstBuffer, int len) {
        int wPos = dstBuffer.writePos;
        dstBuffer.ensureCapacity(wPos + len);
        int remain = len, wrote;
        do {
            byte[] dBuf = dstBuffer.getBuffer(wPos);
            int bPos = wPos & dstBuffer.mask;
            wrote = NumUtil.plus.min(remain, dBuf.length - bPos);
            srcBuffer.read(dBuf, bPos, wrote);
            remain -= wrote;
            wPos += wrote;
        } while (remain > 0);
        dstBuffer.writePos = wPos;
        return len;
    }

    /**
     * The scratch buffer type follows the source: direct if the source is direct, heap otherwise.
     * The read position is set at the end to the start plus the bytes the destination accepted.
     */
    public static int transferByCacheBuf(NetByteBuffer srcBuffer, NetByteBuffer dstBuffer, int len) {
        int totalRead = 0;
        int read;
        int wrote;
        int readPos = srcBuffer.readPos();
        if (srcBuffer.isDirect()) {
            ByteBuffer buf = CodecUtil.plus.getBuffer().directBuffer();
            int bufLen  = buf.capacity();
            do {
                buf.clear();
                // The default read(ByteBuffer, off, len) sets position 0 and the limit. flip then
                // leaves exactly the bytes read between 0 and the new limit.
                read = srcBuffer.read(buf, 0, Math.min(len, bufLen));
                buf.flip();
                wrote = dstBuffer.write(buf);
                if (wrote > 0) {
                    totalRead += wrote;
                    len -= wrote;
                }
            } while (len > 0 && read > 0 && read == wrote);
        } else {
            byte[] buf = CodecUtil.plus.getBuffer().heapBuffer();
            int bufLen = buf.length;
            do {
                read = srcBuffer.read(buf, 0, Math.min(len, bufLen));
                wrote = dstBuffer.write(buf, 0, read);
                if (wrote > 0) {
                    totalRead += wrote;
                    len -= wrote;
                }
            } while (len > 0 && read > 0 && read == wrote);
        }
        srcBuffer.readPos(readPos + totalRead);
        return totalRead;
    }
}
