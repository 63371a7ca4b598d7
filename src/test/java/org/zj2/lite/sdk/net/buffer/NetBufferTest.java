/*
 * Tests the byte and char buffer classes through shared calls for primitives, arrays, channels and
 * streams. It covers fixed, growable, Netty-backed and read-only buffers. Each test fills a
 * buffer, reads it back and asserts exact counts: -1 when nothing could be moved, false when a
 * primitive did not fit. Further tests cover partial moves: when a target has limited room, a
 * limit is given, a channel takes only part of the data, or a non-blocking pipe runs dry or full.
 * Position clamping, one-shot marks and transfers between buffer kinds are checked with traced
 * numbers.
 */
package org.zj2.lite.sdk.net.buffer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.Pipe;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.time.Duration;

import io.netty.buffer.Unpooled;
import org.junit.jupiter.api.Test;

class NetBufferTest {

    /**
     * Returns to - from consecutive values from from upward, so bytes(1, 6) is {1, 2, 3, 4, 5}.
     * Values above 127 wrap in the byte cast.
     */
    private static byte[] bytes(int from, int to) {
        byte[] b = new byte[to - from];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) (from + i);
        }
        return b;
    }

    /**
     * A channel over an in-memory stream reports end of stream once the array is consumed.
     */
    private static ReadableByteChannel channel(byte[] b) {
        return Channels.newChannel(new ByteArrayInputStream(b));
    }

    @Test
    void fixedByteArrayBufferWritesBigEndianValuesAndStopsAtCapacity() {
        byte[] raw = new byte[32];
        NetFixedByteArrayBuffer b = new NetFixedByteArrayBuffer(raw);
        // 2 + 4 + 8 bytes, then the next line adds 4 + 8, which uses 26 of the 32 bytes.
        assertTrue(b.writeShort(0x0102) && b.writeInt(0x03040506) && b.writeLong(-7L));
        assertTrue(b.writeFloat(1.5f) && b.writeDouble(2.5));
        // Big-endian order puts 0x0102 then 0x03040506 into the first six bytes as 1 to 6.
        assertArrayEquals(bytes(1, 7), java.util.Arrays.copyOf(raw, 6));
        // Only 6 bytes remain for an 8-byte long. The next line still writes 6, so the refused
        // long consumed nothing.
        assertFalse(b.writeLong(1));
        // Only 6 of the 10 bytes fit, and that partial count is returned.
        assertEquals(6, b.write(new byte[10]));
        // No room at all gives -1.
        assertEquals(-1, b.write(new byte[1]));
        assertFalse(b.write(1));

        assertEquals(0x0102, b.readShort());
        assertEquals(0x03040506, b.readInt());
        assertEquals(-7L, b.readLong());
        assertEquals(1.5f, b.readFloat());
        assertEquals(2.5, b.readDouble());
        // These are the six zero bytes.
        assertEquals(6, b.read(new byte[10]));
        assertEquals(-1, b.read(new byte[1]));
        // An empty buffer makes readInt fall back to 0.
        assertEquals(0, b.readInt());

        byte[] out = new byte[5];
        // Offset 1 and length 3 make {1, 2, 3} readable, and the rest of out stays zero.
        assertEquals(3, new NetFixedByteArrayBuffer(new byte[] {9, 1, 2, 3, 9}, 1, 3).read(out));
        assertArrayEquals(new byte[] {1, 2, 3, 0, 0}, out);
    }

    @Test
    void fixedByteBufferWorksOnHeapAndDirectAndIsReadOnlyOverAReadOnlyBuffer() {
        for (ByteBuffer raw : new ByteBuffer[] {ByteBuffer.allocate(8), ByteBuffer.allocateDirect(8)}) {
            NetFixedByteBuffer b = new NetFixedByteBuffer(raw);
            assertEquals(raw.isDirect(), b.isDirect());
            assertTrue(b.writeInt(-2));
            // 4 + 3 = 7 of the 8 bytes.
            assertEquals(3, b.write(ByteBuffer.wrap(bytes(1, 4))));
            assertEquals(-2, b.readInt());
            byte[] out = new byte[3];
            assertEquals(3, b.read(out));
            assertArrayEquals(bytes(1, 4), out);
        }
        // A read-only backing buffer makes the array, primitive and stream writes all fail.
        NetFixedByteBuffer readOnly = new NetFixedByteBuffer(ByteBuffer.allocate(8).asReadOnlyBuffer());
        assertTrue(readOnly.isReadonly());
        assertEquals(-1, readOnly.write(new byte[1]));
        assertFalse(readOnly.writeInt(1));
        assertEquals(-1, readOnly.write(new ByteArrayInputStream(bytes(1, 4))));
    }

    @Test
    void dynamicByteArrayBufferGrowsAcrossChunkBorders() {
        // The four writes total 5 + 4 + 8 + 20 = 37 bytes and cross the 8-byte borders mid-value.
        NetDynamicByteArrayBuffer b = new NetDynamicByteArrayBuffer(8);
        b.write(bytes(0, 5));
        b.writeInt(0x11223344);
        b.writeLong(0x0102030405060708L);
        b.write(bytes(20, 40));
        assertEquals(37, b.readableLength());
        b.read(new byte[5]);
        assertEquals(0x11223344, b.readInt());
        assertEquals(0x0102030405060708L, b.readLong());
        byte[] out = new byte[20];
        assertEquals(20, b.read(out));
        assertArrayEquals(bytes(20, 40), out);
    }

    @Test
    void dynamicByteBufferIsDirectAndReadsValuesAcrossChunkBorders() {
        assertTrue(new NetDynamicByteBuffer().isDirect());
        // After 7 bytes, the short sits on bytes 7 and 8, across the first border.
        NetDynamicByteBuffer b = new NetDynamicByteBuffer(8, true);
        b.write(bytes(0, 7));
        b.writeShort(0x0A0B);
        b.writeInt(0x0C0D0E0F);
        b.writeLong(-3L);
        b.read(new byte[7]);
        assertEquals(0x0A0B, b.readShort());
        assertEquals(0x0C0D0E0F, b.readInt());
        assertEquals(-3L, b.readLong());
        // Nothing is left, so 0 is returned.
        assertEquals(0, b.readShort());
    }

    @Test
    void nettyBufferRefusesReadOnlyByteBufAndReadsOnlyWrittenBytes() throws IOException {
        // The buffer starts with 4 bytes and may grow to 16. The 12 bytes written force growth.
        NettyByteBuffer b = new NettyByteBuffer(Unpooled.buffer(4, 16));
        assertTrue(b.writeInt(5) && b.writeLong(6));
        assertEquals(5, b.readInt());
        assertEquals(6, b.readLong());
        assertEquals(0, b.readInt());
        // Reading past the 12 written bytes gives 0 for the int and -1 for the array.
        assertEquals(-1, b.read(new byte[2]));

        // A read-only ByteBuf refuses every kind of write. The pipe source is refused even though
        // it holds no data.
        NettyByteBuffer readOnly = new NettyByteBuffer(Unpooled.buffer(8).asReadOnly());
        assertFalse(readOnly.writeInt(1));
        assertEquals(-1, readOnly.write(new byte[1]));
        assertEquals(-1, readOnly.write(new ByteArrayInputStream(bytes(1, 4))));
        assertEquals(-1, readOnly.write(Pipe.open().source()));

        NettyByteBuffer grown = new NettyByteBuffer(Unpooled.buffer(4, 16));
        // 10 is set and the previous 0 returned. The next setter call then asks for 2, below the
        // read position of 8, and the following call shows it was held at 8.
        assertEquals(0, grown.writePos(10));
        grown.readPos(8);
        assertEquals(10, grown.writePos(2));
        // 20 exceeds the maximum of 16 and is clamped to it.
        assertEquals(8, grown.writePos(20));
        assertEquals(16, grown.writePos());
    }

    @Test
    void transferTakesEachPathAndMovesOnlyWhatTheTargetHoldsRoomFor() {
        NetDynamicByteArrayBuffer source = new NetDynamicByteArrayBuffer(16);
        // The source holds the values 0 to 39.
        source.write(bytes(0, 40));
        NetFixedByteArrayBuffer small = new NetFixedByteArrayBuffer(new byte[8]);
        // The target's 8 bytes of room cap the move, so 32 bytes remain.
        assertEquals(8, source.transfer(small));
        assertEquals(32, source.readableLength());

        NetFixedByteBuffer flat = new NetFixedByteBuffer(ByteBuffer.allocate(16));
        // Writing 8 and reading 4 leaves 4 readable bytes and 8 free.
        flat.write(new byte[8]);
        flat.read(ByteBuffer.allocate(4));
        // The limit of 4 wins over the 8 free bytes, so the target ends with 8 readable.
        assertEquals(4, source.transfer(flat, 4));
        assertEquals(8, flat.readableLength());

        NetDynamicByteBuffer growable = new NetDynamicByteBuffer(8, false);
        // A growable target takes all 28 remaining bytes. Each later transfer passes all 28 on.
        assertEquals(28, source.transfer(growable));
        NettyByteBuffer netty = new NettyByteBuffer(Unpooled.buffer());
        assertEquals(28, growable.transfer(netty));
        NettyByteBuffer staged = new NettyByteBuffer(Unpooled.buffer());
        assertEquals(28, netty.transfer(staged));
        byte[] out = new byte[28];
        staged.read(out);
        // The bytes 0 to 11 went to the first two targets, so 12 to 39 arrive here.
        assertArrayEquals(bytes(12, 40), out);

        staged.writeInt(1);
        // A read-only target turns the transfer into -1.
        assertEquals(-1, staged.transfer(new NetFixedByteBuffer(ByteBuffer.allocate(4).asReadOnlyBuffer())));
    }

    @Test
    void positionSettersClampAndMarksRestoreOnce() {
        NetFixedByteArrayBuffer b = new NetFixedByteArrayBuffer(new byte[8]);
        // Clamped to the capacity of 8, returning the old 0.
        assertEquals(0, b.writePos(20));
        assertEquals(8, b.writePos(4));
        // Clamped to the write position of 4.
        assertEquals(0, b.readPos(6));
        assertEquals(4, b.readPos(-1));
        // Without a mark, reset leaves read at 0 and write at 4.
        b.reset();
        assertEquals(0, b.readPos());
        assertEquals(4, b.writePos());

        b.readPos(1);
        // The mark saves read 1 and write 4, and the next reset restores both.
        b.mark();
        b.readPos(3);
        b.writePos(7);
        b.reset();
        assertEquals(1, b.readPos());
        assertEquals(4, b.writePos());
        b.readPos(2);
        // The mark was spent by the previous reset, so read stays at 2.
        b.reset();
        assertEquals(2, b.readPos());
        b.clear();
        assertEquals(0, b.writePos());

        b.markWritePos();
        b.writePos(6);
        b.readPos(5);
        // Moving write below read at 5 still reports a readable length of 0.
        assertEquals(6, b.writePos(2));
        assertEquals(0, b.readableLength());
        b.resetWritePos();
        assertEquals(0, b.readableLength());
        b.markWritePos();
        b.writePos(8);
        b.readPos(7);
        // Reset restores the marked write position, and the readable length stays 0 rather than
        // negative.
        b.reset();
        assertEquals(0, b.readableLength());
    }

    @Test
    void streamViewsWriteBytesAndReadThemUnsigned() throws IOException {
        NetDynamicByteArrayBuffer b = new NetDynamicByteArrayBuffer();
        // The low byte 0xC8 is stored.
        b.outputStream().write(0xC8);
        b.outputStream().write(bytes(5, 8), 0, 3);
        InputStream in = b.inputStream();
        assertEquals(4, in.available());
        // The mark at the start lets reset undo the read and skip. readInt then sees C8 05 06 07.
        in.mark(0);
        // The byte comes back unsigned, as 200.
        assertEquals(0xC8, in.read());
        assertEquals(2, in.skip(2));
        in.reset();
        assertEquals(0xC8050607, new DataInputStream(in).readInt());
        assertEquals(-1, in.read());
    }

    @Test
    void channelIoMovesBytesInEveryByteBuffer() {
        // The two fixed buffers hold 8 bytes and the Netty buffer is capped at 8.
        NetByteBuffer[] buffers = {new NetFixedByteArrayBuffer(new byte[8]),
                new NetFixedByteBuffer(ByteBuffer.allocateDirect(8)), new NetDynamicByteArrayBuffer(4),
                new NetDynamicByteBuffer(4, true), new NettyByteBuffer(Unpooled.buffer(8, 8))};
        for (NetByteBuffer b : buffers) {
            // The whole channel is read, up to its end.
            assertEquals(5, b.write(channel(bytes(1, 6))));
            // The limit admits 3 of 6, which brings the buffer to exactly 8.
            assertEquals(3, b.write(channel(bytes(6, 12)), 3));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Only the 8 held bytes go out, despite the limit of 10.
            assertEquals(8, b.read(Channels.newChannel(out), 10));
            assertArrayEquals(bytes(1, 9), out.toByteArray());
            assertEquals(-1, b.read(Channels.newChannel(out), 1));
        }
        // The offset/length constructor makes both bytes readable, leaving no room, so the write
        // gives -1.
        assertEquals(-1, new NetFixedByteArrayBuffer(new byte[2], 0, 2).write(channel(bytes(0, 1))));
        // An exhausted channel gives -1.
        assertEquals(-1, new NetDynamicByteBuffer().write(channel(new byte[0])));

        // All 10 bytes of the wrapped array are readable.
        NettyByteBuffer netty = new NettyByteBuffer(Unpooled.wrappedBuffer(new byte[10]));
        // The channel consumes exactly 3 bytes per call by advancing the source position.
        WritableByteChannel takesThree = new WritableByteChannel() {
            @Override
            public int write(ByteBuffer src) {
                src.position(src.position() + 3);
                return 3;
            }

            @Override
            public boolean isOpen() {
                return true;
            }

            @Override
            public void close() {
            }
        };
        // The returned 3 and the 7 bytes left show the buffer keeps every byte the channel did not
        // take.
        assertEquals(3, netty.read(takesThree, 10));
        assertEquals(7, netty.readableLength());
    }

    @Test
    void streamIoMovesBytesInEveryByteBuffer() {
        NetByteBuffer[] buffers = {new NetFixedByteArrayBuffer(new byte[8]),
                new NetFixedByteBuffer(ByteBuffer.allocateDirect(8)), new NetDynamicByteArrayBuffer(4),
                new NetDynamicByteBuffer(4, true), new NettyByteBuffer(Unpooled.buffer(8, 8))};
        for (NetByteBuffer b : buffers) {
            // An empty stream gives -1 before anything is stored.
            assertEquals(-1, b.write(new ByteArrayInputStream(new byte[0])));
            assertEquals(5, b.write(new ByteArrayInputStream(bytes(1, 6))));
            // The limit takes 3 of 6 and fills the buffer to 8.
            assertEquals(3, b.write(new ByteArrayInputStream(bytes(6, 12)), 3));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The limit 6 is honoured, then the unlimited read sends the remaining 2.
            assertEquals(6, b.read(out, 6));
            assertEquals(2, b.read(out));
            assertArrayEquals(bytes(1, 9), out.toByteArray());
            // An empty buffer gives -1.
            assertEquals(-1, b.read(out));
        }
    }

    @Test
    void channelIoStopsWhenANonBlockingChannelHasNoDataOrNoRoom() throws IOException {
        Duration limit = Duration.ofSeconds(2);
        // Only the two growable buffers are run, so neither write can fail for lack of room.
        for (NetByteBuffer b : new NetByteBuffer[] {new NetDynamicByteBuffer(4, false),
                new NetDynamicByteArrayBuffer(4)}) {
            Pipe pipe = Pipe.open();
            // Both ends are non-blocking. Reads stop when no data is ready, and writes stop when
            // the pipe is full.
            pipe.source().configureBlocking(false);
            pipe.sink().configureBlocking(false);
            pipe.sink().write(ByteBuffer.wrap(bytes(1, 6)));
            // The 5 queued bytes are taken and the call returns instead of waiting for more.
            assertEquals(5, assertTimeoutPreemptively(limit, () -> b.write(pipe.source())));
            pipe.sink().write(ByteBuffer.wrap(bytes(6, 9)));
            // Only 3 bytes are queued, so the limit of 10 is not reached.
            assertEquals(3, assertTimeoutPreemptively(limit, () -> b.write(pipe.source(), 10)));
            // The buffer is given 2 MiB (2,097,152 bytes) of zeros. The test expects the pipe to
            // accept only part of that.
            b.write(new byte[1 << 21]);
            int sent = assertTimeoutPreemptively(limit, () -> b.read(pipe.sink(), 1 << 21));
            // Some bytes must go out, but the read must stop short once the full sink accepts no
            // more.
            assertTrue(sent > 0 && sent < 1 << 21);
        }
    }

    @Test
    void charArrayBufferWritesAppendsAndReadsThroughItsViews() throws IOException {
        NetCharArrayBuffer b = new NetCharArrayBuffer();
        b.write("ab");
        // append with 1, 4 adds "def", giving "abcdefg" before the writer adds "hi!".
        b.append('c').append("xdefx", 1, 4).write(new char[] {'g'});
        Writer writer = b.writer();
        writer.write("hi");
        writer.write('!');
        StringBuilder sb = new StringBuilder();
        // The limit 4 returns "abcd".
        assertEquals(4, b.read(sb, 4));
        assertEquals("abcd", sb.toString());
        char[] chars = new char[3];
        assertEquals(3, b.read(chars));
        assertArrayEquals("efg".toCharArray(), chars);
        Reader reader = b.reader();
        // The reader sees the last 3 chars, then -1.
        assertEquals(3, reader.read(new char[10]));
        assertEquals(-1, reader.read());
        assertEquals(-1, b.read(chars));

        // A longer string must round-trip whole.
        String text = "x".repeat(300);
        b.write(text);
        sb.setLength(0);
        b.read(sb);
        assertEquals(text, sb.toString());
    }

    @Test
    void readOnlyCharBuffersAreReadableFromTheStartAndRefuseWrites() {
        NetRStrBuffer str = new NetRStrBuffer("abc");
        // A string-backed buffer refuses writes. append does not throw and adds nothing, so only
        // "abc" reads back.
        assertEquals(-1, str.write("x"));
        assertFalse(str.write('x'));
        str.append("zz");
        StringBuilder sb = new StringBuilder();
        assertEquals(3, str.read(sb));
        assertEquals("abc", sb.toString());

        char[] out = new char[5];
        assertEquals(5, new NetRCharArrayBuffer("hello".toCharArray()).read(out));
        assertArrayEquals("hello".toCharArray(), out);
        sb.setLength(0);
        // Offset 1 and length 3 select "ell".
        new NetRCharArrayBuffer("hello".toCharArray(), 1, 3).read(sb);
        assertEquals("ell", sb.toString());
    }
}
