/*
 * Moves bytes between two NetByteBuffer instances, and between a NetByteBuffer and a channel,
 * picking a path from the kinds of the two buffers. transfer fills a destination in place when it
 * exposes one flat ByteBuffer or byte[]. Otherwise it walks the segments of a dynamic buffer on
 * either side, and falls back to staging through a scratch buffer from CodecUtil. The segment
 * walkers update the readPos or writePos fields once, at the end. The cache-buffer paths instead
 * reset the read position to cover only bytes the other side actually took.
 */
package org.zj2.lite.net.util;

import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

import lombok.SneakyThrows;

import org.zj2.lite.common.util.NumUtil;
import org.zj2.lite.util.codec.CodecUtil;

/**
 * Helpers that move bytes between two NetByteBuffer instances, picking the cheapest path for the
 * pair of buffer kinds, and between a NetByteBuffer and a channel.
 */
class NetBufferUtil {

    /**
     * Reads at most len bytes of the channel into dstBuffer, stopping when the channel gives none
     * or dstBuffer takes fewer than offered; -1 when nothing at all was written.
     */
    @SneakyThrows
    static int transferByCacheBuf(ReadableByteChannel srcChannel, NetByteBuffer dstBuffer, int len) {
        // Every round reuses this scratch buffer, so no single channel read is larger than its
        // capacity.
        final ByteBuffer buf = CodecUtil.plus.getBuffer().directBuffer();
        int remain = len;
        int totalWrote = 0;
        int read;
        int wrote;
        do {
            // The scratch limit keeps the total within len.
            read = srcChannel.read(buf.clear().limit(Math.min(buf.capacity(), remain)));
            // A read of 0 or -1 is copied into wrote. The loop then ends because read > 0 fails,
            // and the staged bytes never reach dstBuffer.
            wrote = read > 0 ? dstBuffer.write(buf.flip()) : read;
            if (wrote > 0) {
                totalWrote += wrote;
                remain -= wrote;
            }
        } while (read > 0 && read == wrote && remain > 0);
        // A channel that returns 0 on its first read also ends up here with -1, the same value as
        // end of stream.
        return totalWrote == 0 ? -1 : totalWrote;
    }

    /**
     * Writes at most len bytes of srcBuffer to the channel; the read position moves only by the
     * bytes the channel took, and -1 comes back when it took none.
     */
    @SneakyThrows
    static int transferByCacheBuf(NetByteBuffer srcBuffer, WritableByteChannel dstChannel, int len) {
        final ByteBuffer buf = CodecUtil.plus.getBuffer().directBuffer();
        int remain = len;
        int totalRead = 0;
        // srcBuffer.read advances the buffer's own position by everything staged, but the channel
        // may take fewer bytes. pos counts only the accepted bytes. For example, if 100 bytes are
        // staged and the channel takes 60, pos grows by 60 and the loop stops because read !=
        // wrote.
        int pos = srcBuffer.readPos();
        int read;
        int wrote;
        do {
            read = srcBuffer.read(buf.clear().limit(Math.min(buf.capacity(), remain)));
            wrote = read > 0 ? dstChannel.write(buf.flip()) : read;
            if (wrote > 0) {
                pos += wrote;
                totalRead += wrote;
                remain -= wrote;
            }
        } while (wrote != -1 && read == wrote && remain > 0);
        // Overwrites the position that srcBuffer.read left, so the 40 bytes staged but not written
        // in the example stay readable.
        srcBuffer.readPos(pos);
        return totalRead == 0 ? -1 : totalRead;
    }

    static int transfer(NetByteBuffer srcBuffer, NetByteBuffer dstBuffer, int len) {
        // A destination exposing one flat ByteBuffer or byte[] is filled in place at its write
        // position, so no staging copy is needed; clear() undoes the limit an earlier read left,
        // and the array's free room caps len.
        Object rawBuf = dstBuffer.rawBuffer();
        if (rawBuf instanceof ByteBuffer) {
            int read = srcBuffer.read(((ByteBuffer) rawBuf).clear(), dstBuffer.writePos(), len);
            dstBuffer.increaseWritePos(read);
            return read;
        } else if (rawBuf instanceof byte[]) {
            int room = ((byte[]) rawBuf).length - dstBuffer.writePos();
            int read = srcBuffer.read((byte[]) rawBuf, dstBuffer.writePos(), Math.min(len, room));
            dstBuffer.increaseWritePos(read);
            return read;
        }

        // Destination kinds are tested before source kinds. When both sides are dynamic, the
        // destination-side walker is used.
        if (dstBuffer instanceof NetDynamicByteBuffer) {
            return transfer(srcBuffer, (NetDynamicByteBuffer) dstBuffer, len);
        } else if (dstBuffer instanceof NetDynamicByteArrayBuffer) {
            return transfer(srcBuffer, (NetDynamicByteArrayBuffer) dstBuffer, len);
        } else if (srcBuffer instanceof NetDynamicByteBuffer) {
            return transfer((NetDynamicByteBuffer) srcBuffer, dstBuffer, len);
        } else if (srcBuffer instanceof NetDynamicByteArrayBuffer) {
            return transfer((NetDynamicByteArrayBuffer) srcBuffer, dstBuffer, len);
        }
        // Neither side is flat or dynamic, so bytes go through a scratch buffer.
        return transferByCacheBuf(srcBuffer, dstBuffer, len);
    }

    /**
     * Walks the source segment by segment from readPos. Take a segment size of 1024, rPos 1000 and
     * remain 100: the first pass offers 24 bytes, then the next segment supplies the remaining 76.
     */
    private static int transfer(NetDynamicByteBuffer srcBuffer, NetByteBuffer dstBuffer, int len) {
        int totalRead = 0;
        int rPos = srcBuffer.readPos;
        int remain = len;
        while (true) {
            ByteBuffer sBuf = srcBuffer.getBuffer(rPos);
            int read = NumUtil.plus.min(remain, sBuf.remaining());
            // Narrows the segment's limit so dstBuffer.write cannot take more than remain.
            // getBuffer clears that limit again on the next call.
            sBuf.limit(sBuf.position() + read);
            int wrote = dstBuffer.write(sBuf);
            if (wrote > 0) {
                remain -= wrote;
                rPos += wrote;
                totalRead += wrote;
            }

            // Stops when len is done, when a segment has nothing left, or when the destination
            // takes fewer bytes than offered, which means it is full.
            if (remain <= 0 || read <= 0 || read != wrote) {
                break;
            }
        }
        srcBuffer.readPos = rPos;
        return totalRead;
    }

    /**
     * Same walk as the ByteBuffer-segment version, but it addresses the byte[] segment through the
     * offset rPos & mask.
     */
    private static int transfer(NetDynamicByteArrayBuffer srcBuffer, NetByteBuffer dstBuffer, int len) {
        int totalRead = 0;
        int rPos = srcBuffer.readPos;
        int remain = len;
        while (true) {
            byte[] sBuf = srcBuffer.getBuffer(rPos);
            int bPos = rPos & srcBuffer.mask;
            int read = NumUtil.plus.min(remain, sBuf.length - bPos);
            int wrote = dstBuffer.write(sBuf, bPos, read);
            if (wrote > 0) {
                remain -= wrote;
                rPos += wrote;
                totalRead += wrote;
            }

            if (remain <= 0 || read <= 0 || read != wrote) {
                break;
            }
        }
        srcBuffer.readPos = rPos;
        return totalRead;
    }

    /**
     * Calls ensureCapacity first so that every segment up to wPos + len exists before the loop
     * fetches them. The method returns len rather than what srcBuffer.read reported. This relies
     * on NetByteBuffer.transfer having clamped len to readableLength.
     */
    private static int transfer(NetByteBuffer srcBuffer, NetDynamicByteBuffer dstBuffer, int len) {
        int wPos = dstBuffer.writePos;
        dstBuffer.ensureCapacity(wPos + len);
        int remain = len;
        while (true) {
            ByteBuffer dBuf = dstBuffer.getBuffer(wPos);
            int wrote = NumUtil.plus.min(remain, dBuf.remaining());
            // The limit restricts srcBuffer.read to this segment's slice. The next iteration then
            // continues at offset 0 of the following segment.
            dBuf.limit(dBuf.position() + wrote);
            srcBuffer.read(dBuf);
            remain -= wrote;
            wPos += wrote;
            if (remain <= 0) {
                break;
            }
        }
        dstBuffer.writePos = wPos;
        return len;
    }

    private static int transfer(NetByteBuffer srcBuffer, NetDynamicByteArrayBuffer dstBuffer, int len) {
        int wPos = dstBuffer.writePos;
        dstBuffer.ensureCapacity(wPos + len);
        int remain = len;
        while (true) {
            byte[] dBuf = dstBuffer.getBuffer(wPos);
            // bPos is the offset inside the segment. The first chunk is capped at the segment's
            // free tail, and later chunks start at 0.
            int bPos = wPos & dstBuffer.mask;
            int wrote = NumUtil.plus.min(remain, dBuf.length - bPos);
            srcBuffer.read(dBuf, bPos, wrote);
            remain -= wrote;
            wPos += wrote;
            if (remain <= 0) {
                break;
            }
        }
        dstBuffer.writePos = wPos;
        return len;
    }

    /**
     * Stages through a direct scratch ByteBuffer when the source is direct, and through a heap
     * byte[] otherwise. Afterwards the read position is set to its start plus the bytes the
     * destination accepted. For example, if 500 bytes are read and 300 are written, 200 bytes
     * become readable again.
     */
    public static int transferByCacheBuf(NetByteBuffer srcBuffer, NetByteBuffer dstBuffer, int len) {
        int totalRead = 0;
        int readPos = srcBuffer.readPos();
        if (srcBuffer.isDirect()) {
            final ByteBuffer buf = CodecUtil.plus.getBuffer().directBuffer();
            final int bufLen = buf.capacity();
            do {
                buf.clear();
                // The offset overload sets position 0 and limit min(len, bufLen) before reading.
                int read = srcBuffer.read(buf, 0, Math.min(len, bufLen));
                // flip sets the limit to the bytes just read, so dstBuffer.write sees only those
                // bytes.
                buf.flip();
                int wrote = dstBuffer.write(buf);
                if (wrote > 0) {
                    totalRead += wrote;
                    len -= wrote;
                }

                if (len <= 0 || read <= 0 || read != wrote) {
                    break;
                }
            } while (true);
        } else {
            final byte[] buf = CodecUtil.plus.getBuffer().heapBuffer();
            final int bufLen = buf.length;
            do {
                int read = srcBuffer.read(buf, 0, Math.min(len, bufLen));
                int wrote = dstBuffer.write(buf, 0, read);
                if (wrote > 0) {
                    totalRead += wrote;
                    len -= wrote;
                }

                if (len <= 0 || read <= 0 || read != wrote) {
                    break;
                }
            } while (true);
        }
        srcBuffer.readPos(readPos + totalRead);
        return totalRead;
    }
}
