/*
 * Byte sink that keeps written data in a list of segments, so growing never copies earlier bytes.
 * currentBuffer is the segment being filled, segmentStart is the stream offset where it begins,
 * and count is the total written, so count - segmentStart is the next free slot. Writes fill the
 * current segment and call ensureCapacity when it is full, and toByteArray joins the segments up
 * to count.
 */
package com.ralrelix.sdk.io;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;

public final class SegmentedByteArrayOutputStream extends OutputStream {
    public static final byte[] EMPTY_BYTES = new byte[0];
    public final ArrayList buffers = new ArrayList();
    public byte[] currentBuffer;
    public int currentIndex;
    public int segmentStart;
    public int count;

    public SegmentedByteArrayOutputStream() {
        synchronized (this) {
            // Creates the first 1024-byte segment so currentBuffer is non-null before any write.
            ensureCapacity(1024);
        }
    }

    // Moves to the next existing buffer, or allocates a new one.
    public final void ensureCapacity(int minimumCapacity) {
        if (currentIndex < buffers.size() - 1) {
            segmentStart += currentBuffer.length;
            currentIndex++;
            currentBuffer = (byte[]) buffers.get(currentIndex);
        } else {
            int capacity;

            if (currentBuffer == null) {
                capacity = minimumCapacity;
                segmentStart = 0;
            } else {
                // The new segment is twice the previous one, or larger when minimumCapacity minus
                // the old segmentStart needs more: after a 1024-byte first segment,
                // ensureCapacity(4000) allocates 4000 bytes.
                capacity = Math.max(currentBuffer.length << 1, minimumCapacity - segmentStart);
                segmentStart += currentBuffer.length;
            }

            currentIndex++;
            currentBuffer = new byte[capacity];
            buffers.add(currentBuffer);
        }
    }

    @Deprecated
    public final String toString() {
        return new String(toByteArray(), Charset.defaultCharset());
    }

    public final void write(byte[] buffer, int offset, int len) {
        // Argument checks run outside the lock, and the last test catches offset + len overflowing
        // int.
        if (offset < 0 || offset > buffer.length || len < 0 || offset + len > buffer.length || offset + len < 0) {
            throw new IndexOutOfBoundsException();
        }

        if (len == 0) {
            return;
        }

        synchronized (this) {
            int offsetBefore = count, remaining = len;
            int position = offsetBefore - segmentStart;

            int sourceOffset, chunk;
            // With count 1000 and len 3000, the first pass fills the last 24 bytes of the first
            // segment, then the remaining 2976 go into a new 4000-byte segment starting at
            // position 0.
            for (int end = offset + len; remaining > 0; position = 0) {
                sourceOffset = end - remaining;
                chunk = Math.min(remaining, currentBuffer.length - position);
                System.arraycopy(buffer, sourceOffset, currentBuffer, position, chunk);
                remaining -= chunk;

                if (remaining > 0) {
                    ensureCapacity(offsetBefore + len);
                    position = 0;
                }
            }

            count = offsetBefore + len;
        }
    }

    public final synchronized byte[] toByteArray() {
        if (count == 0) {
            return EMPTY_BYTES;
        } else {
            byte[] byteBuffer = new byte[count];
            int arrayCopyOffset = 0;
            int remaining = count;
            Iterator iterator = buffers.iterator();

            while (iterator.hasNext()) {
                byte[] currentBuffer = (byte[]) iterator.next();
                // Only the last segment needed is read partially, since earlier segments are
                // always filled before a new one is added.
                int length = Math.min(currentBuffer.length, remaining);
                System.arraycopy(currentBuffer, 0, byteBuffer, arrayCopyOffset, length);
                arrayCopyOffset += length;
                remaining -= length;
                if (remaining == 0) {
                    break;
                }
            }

            return byteBuffer;
        }
    }

    public final synchronized void write(int value) {
        int total = count, position = total - this.segmentStart;

        if (position == currentBuffer.length) {
            total++;
            ensureCapacity(total);
            position = 0;
        }

        currentBuffer[position] = (byte) value;
        count++;
    }

    public final void close() throws IOException {
        // Nothing to release.
    }
}
