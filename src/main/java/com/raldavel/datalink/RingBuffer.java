package com.raldavel.datalink;

/**
 * Bytes read from the accessory, kept for FrameDecoder's reader thread, which reads data up to end.
 */
class RingBuffer {
    static final int CAPACITY = 4194304;
    final byte[] data = new byte[CAPACITY];
    volatile int start = 0;
    volatile int end = 0;

    int size() {
        return (end - start + CAPACITY) % CAPACITY;
    }

    void skip(int count) {
        if (count > 0) {
            start = (start + count) % CAPACITY;
        }
    }

    void write(byte[] bytes, int length) {
        int first = Math.min(length, CAPACITY - end);
        if (first <= 0) {
            return;
        }
        System.arraycopy(bytes, 0, data, end, first);
        System.arraycopy(bytes, first, data, 0, length - first);
        end = (end + length) % CAPACITY;
    }
}
