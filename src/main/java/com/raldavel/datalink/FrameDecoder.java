/*
 * Decodes the byte stream read from the USB link into frames and hands them to a DataListener.
 * feed() appends raw bytes to a ring buffer, and a reader thread started by the constructor takes
 * them one byte at a time. parseByte finds a header marker and collects the header; after that the
 * declared number of payload bytes is copied. Frames after the short marker have a 10-byte header
 * and a 16-bit sum over the payload, and dispatchFrame routes them by command code. Frames after
 * the full marker have a 16-byte header summed over its first 14 bytes and go straight to the
 * listener. Payloads split into chunks are joined in accumulateChunk before dispatch.
 */
package com.raldavel.datalink;

import com.raldavel.service.log.FlightLogger;
import com.raldavel.utils.ByteUtils;

/**
 * 解析读取到的数据帧, 包括透传和码流数据
 */
public class FrameDecoder {
    /**
     * Two-byte marker that starts a frame with a 10-byte header (frameType 0).
     */
    private static final byte[] SHORT_HEADER_MARKER = {(byte) 0xFF, (byte) 0x5A};
    /**
     * Four-byte marker that starts a frame with a 16-byte header (frameType 1).
     */
    private static final byte[] FULL_HEADER_MARKER = {(byte) 0xff, (byte) 0xa5, (byte) 0x5a, (byte) 0xff};
    /**
     * This and the next two codes are compared with bytes 2-3 of a frameType 0 frame in
     * dispatchFrame.
     */
    private static final byte[] BYPASS_ACK_CODE = {(byte) 0x85, (byte) 0x00};
    private static final byte[] REALTIME_ACK_CODE = {(byte) 0x9d, (byte) 0x00};
    private static final byte[] SIGNAL_ACK_CODE = {(byte) 0x82, (byte) 0x00};

    private DataListener listener;
    private byte currentByte;
    /**
     * 16-bit running sum of the payload of a frameType 0 frame.
     */
    private int computedChecksum;
    /**
     * Start of the current rate window for counted data; bytesInLastSecond sums the bytes in it.
     */
    private long lastRateSampleTime;
    private int bytesInLastSecond;
    /**
     * Next index the reader takes from ringBuffer.data. It can reach CAPACITY and is wrapped back
     * to the start on the next read.
     */
    private int readPosition = 0;
    /**
     * Holds the chunks of one split bypass payload; payloadLength is how much of it is filled.
     */
    private byte[] payloadBuffer = new byte[128 * 1024];
    private int payloadLength = 0;
    // 已收到的分包数
    private int chunkCount = 0;
    /**
     * Header state and payload area of the frame being decoded; only the reader thread uses them.
     */
    private FrameBuffer frameBuffer = new FrameBuffer();
    private final RingBuffer ringBuffer = new RingBuffer();
    private final ReaderThread readerThread = new ReaderThread();

    /**
     * The reader thread starts here and runs until stopReading interrupts it.
     */
    FrameDecoder() {
        readerThread.start();
    }

    private void dispatchFrame(byte[] content, int len) {
        // 按命令码分发帧数据
        int length = (((content[7]) & 0xff) << 8) + ((content[6]) & 0xff);
        if (this.listener == null) return;
        byte[] bytes = new byte[length];
        System.arraycopy(content, 10, bytes, 0, length);
        // Bytes 2-3 select the handler. A code that matches none of the three ack codes is
        // dropped.
        if (ByteUtils.bytesToInt(FrameDecoder.REALTIME_ACK_CODE, 0, 2) == ByteUtils.bytesToInt(content, 2, 2)) {
            this.listener.onRealTimeDataAckFound(bytes);
        } else if (ByteUtils.bytesToInt(FrameDecoder.BYPASS_ACK_CODE, 0, 2) == ByteUtils.bytesToInt(content, 2, 2)) {
            // For a bypass frame, byte 4 is the payload type and byte 5 the total chunk count; 0
            // means the whole payload is in this frame.
            int payloadType = ByteUtils.unsignedByte(content[4]);
            int totalChunks = ByteUtils.unsignedByte(content[5]);
            if (totalChunks == 0) {
                dispatchPayload(payloadType, bytes);
            } else if (totalChunks > 0) {
                // Chunks arrive in order, so the count received so far is this chunk's index.
                accumulateChunk(payloadType, (byte) ++chunkCount, totalChunks, bytes);
            }
        } else if (ByteUtils.bytesToInt(FrameDecoder.SIGNAL_ACK_CODE, 0, 2) == ByteUtils.bytesToInt(content, 2, 2)) {
            this.listener.onSignalStatusFound(bytes);
        }
    }

    // 停止线程
    void stopReading() {
        // Interrupting ends the reader loop at its next check; bytes still buffered are left
        // unread.
        if (this.readerThread != null) {
            this.readerThread.interrupt();
        }
    }

    /**
     * True while buffered bytes plus length stay below a fixed limit; feed uses it to decide
     * whether to discard bytes first.
     */
    boolean hasRoomFor(int length) {
        return ringBuffer.size() + length < 3355443.2d;
    }

    /**
     * Called with bytes read from the link. When the limit would be passed, it first skips the
     * bytes from the buffer's start up to one before readPosition; for example, start 100 and
     * readPosition 500 skip 399.
     */
    void feed(byte[] data, int length) {
        if (!hasRoomFor(length)) {
            int dropCount = ((readPosition - ringBuffer.start + RingBuffer.CAPACITY) % RingBuffer.CAPACITY) - 1;
            ringBuffer.skip(dropCount);
        }
        ringBuffer.write(data, length);
    }

    private class ReaderThread extends Thread {

        @Override
        public void run() {
            // Opens the first one-second rate window.
            lastRateSampleTime = System.currentTimeMillis();
            // Loops without waiting. Each step takes one byte and either passes it to parseByte
            // or, once a header is complete, appends it to the payload.
            while (!isInterrupted()) {
                if (ringBuffer.size() > 0 && readPosition != ringBuffer.end) {
                    try {
                        // Handles readPosition reaching CAPACITY: that byte comes from the front
                        // and readPosition is wrapped.
                        if (readPosition < RingBuffer.CAPACITY) {
                            currentByte = ringBuffer.data[readPosition];
                        } else {
                            currentByte = ringBuffer.data[readPosition - RingBuffer.CAPACITY];
                            readPosition -= RingBuffer.CAPACITY;
                        }
                        readPosition++;
                        // complete means the header is accepted and the following bytes are
                        // payload.
                        if (frameBuffer.state.complete) {
                            // A declared payload larger than 16 KiB, or empty, drops the frame,
                            // and header search starts again with the next byte.
                            if (frameBuffer.state.declaredLength > 16 * 1024 || frameBuffer.state.declaredLength == 0) {
                                frameBuffer.state.readIndex = 0;
                                frameBuffer.state.complete = false;
                            } else {
                                frameBuffer.data[frameBuffer.state.readIndex++] = currentByte;
                                if (frameBuffer.state.readIndex == frameBuffer.state.declaredLength) {
                                    if (frameBuffer.state.frameType == 0) {
                                        // Short frames: the payload bytes are summed modulo 65536
                                        // and compared with header bytes 8-9. For example, payload
                                        // 0xFF, 0x02 sums to 0x0101. On a mismatch the frame is
                                        // dropped without notice.
                                        computedChecksum = 0;
                                        for (int index = 0; index < frameBuffer.state.declaredLength; index++) {
                                            computedChecksum = (computedChecksum + (frameBuffer.data[index] & 255));
                                            computedChecksum &= 65535;
                                        }
                                        if (computedChecksum == frameBuffer.state.expectedChecksum) {
                                            // Rebuilds header plus payload into one array, the
                                            // layout dispatchFrame reads.
                                            byte[] frame = new byte[frameBuffer.state.declaredLength + 10];
                                            System.arraycopy(frameBuffer.state.bytes, 0, frame, 0, 10);
                                            System.arraycopy(frameBuffer.data, 0, frame, 10, frameBuffer.state.declaredLength);
                                            dispatchFrame(frame, frame.length);
                                        }
                                    } else if (frameBuffer.state.frameType == 1) {
                                        DataListener listener = FrameDecoder.this.listener;
                                        if (listener != null) {
                                            // parseByte already checked the full header's sum.
                                            // Header bytes 12-13 give the payload length, and byte
                                            // 11 selects plain or counted delivery.
                                            int dataLength = ((frameBuffer.state.bytes[13] & 255) << 8) + (frameBuffer.state.bytes[12] & 255);
                                            byte[] payload = new byte[dataLength];
                                            System.arraycopy(frameBuffer.data, 0, payload, 0, dataLength);
                                            if (frameBuffer.state.bytes[11] == 0) {
                                                listener.onPlainDataFound(payload, dataLength);
                                            } else {
                                                // 统计收到的数据量
                                                bytesInLastSecond += dataLength;
                                                listener.onCountedDataFound(payload, dataLength);
                                                // Each time 1000 ms or more have passed since the
                                                // last sample, the byte count is logged and reset,
                                                // so each entry covers at least one second of
                                                // counted data.
                                                long now = System.currentTimeMillis();
                                                // 每秒更新一次
                                                if (now - lastRateSampleTime >= 1000) {
                                                    FlightLogger.getInstance().logReceivedFrameSizeEntry(bytesInLastSecond);
                                                    lastRateSampleTime = now;
                                                    bytesInLastSecond = 0;
                                                }
                                            }
                                        }
                                    }
                                    // Reset after every finished frame, so the next byte starts a
                                    // new header search.
                                    frameBuffer.state.readIndex = 0;
                                    frameBuffer.state.complete = false;
                                }
                            }
                        } else {
                            parseByte(currentByte);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Only this frame is lost; decoding goes on from the next header.
                        frameBuffer.state = new FrameState();
                    }
                }
            }
        }
    }

    /**
     * Pairs the header state with a 128 KiB payload area that is reused for every frame.
     */
    private class FrameBuffer {
        FrameState state;
        byte[] data;

        FrameBuffer() {
            state = new FrameState();
            data = new byte[128 * 1024];
        }

    }
    /**
     * Header state machine, one byte per call: stage 0 looks for a marker, stage 1 collects bytes
     * up to the length field and stage 2 up to the checksum. It returns 1 when a header is
     * accepted and 0 otherwise; the reader tests state.complete instead of the return value.
     */
    private int parseByte(byte value) {
        int stage = frameBuffer.state.stage;
        if (stage != 0) {
            if (stage != 1) {
                if (stage != 2) {
                    // An unexpected stage restarts the marker search.
                    frameBuffer.state.stage = 0;
                    frameBuffer.state.writeIndex = 0;
                } else {
                    byte[] header = frameBuffer.state.bytes;
                    header[frameBuffer.state.writeIndex++] = value;
                    if (frameBuffer.state.frameType == 0) {
                        // A short header is complete at 10 bytes; bytes 8-9 hold the payload
                        // checksum, which is checked once the payload has arrived.
                        if (frameBuffer.state.writeIndex == 10) {
                            frameBuffer.state.expectedChecksum = ((header[frameBuffer.state.writeIndex - 1] & 0xff) << 8) + (header[frameBuffer.state.writeIndex - 2] & 0xff);
                            frameBuffer.state.complete = true;
                            frameBuffer.state.readIndex = 0;
                            frameBuffer.state.stage = 0;
                            frameBuffer.state.writeIndex = 0;
                            return 1;
                        }
                    } else if (frameBuffer.state.frameType == 1) {
                        // A full header is complete at 16 bytes. Bytes 14-15 must equal the 16-bit
                        // sum of bytes 0-13, or the header is dropped and the search restarts.
                        if (frameBuffer.state.writeIndex == 16) {
                            frameBuffer.state.expectedChecksum = ((header[frameBuffer.state.writeIndex - 1] & 0xff) << 8) + (header[frameBuffer.state.writeIndex - 2] & 0xff);
                            int total = 0;
                            for (int j = 0; j < header.length - 2; j += 1) {
                                total = (total + (header[j] & 0xff)) & 0xffff;
                            }
                            boolean checksumMatches = total == frameBuffer.state.expectedChecksum;
                            if (checksumMatches) {
                                frameBuffer.state.complete = true;
                                frameBuffer.state.readIndex = 0;
                            }
                            frameBuffer.state.stage = 0;
                            frameBuffer.state.writeIndex = 0;
                            return checksumMatches ? 1 : 0;
                        }
                    }
                }
            } else {
                byte[] header = frameBuffer.state.bytes;
                header[frameBuffer.state.writeIndex++] = value;
                // Short header: bytes 6-7 give the payload length, and more than 600 bytes drops
                // the header.
                if (frameBuffer.state.frameType == 0 && frameBuffer.state.writeIndex == 8) {
                    frameBuffer.state.stage = 2;
                    frameBuffer.state.declaredLength = ((header[frameBuffer.state.writeIndex - 1] & 0xff) << 8) + (header[frameBuffer.state.writeIndex - 2] & 0xff);
                    if (frameBuffer.state.declaredLength > 600) {
                        frameBuffer.state.stage = 0;
                        frameBuffer.state.writeIndex = 0;
                    }
                }
                // Full header: bytes 12-13 give the payload length; its limit is checked in the
                // reader.
                if (frameBuffer.state.frameType == 1 && frameBuffer.state.writeIndex == 14) {
                    frameBuffer.state.stage = 2;
                    frameBuffer.state.declaredLength = ((header[frameBuffer.state.writeIndex - 1] & 0xff) << 8) + (header[frameBuffer.state.writeIndex - 2] & 0xff);
                }
            }
        } else {
            // Keeps the marker window within the four bytes of the longest marker.
            if (frameBuffer.state.writeIndex >= FrameDecoder.FULL_HEADER_MARKER.length) {
                frameBuffer.state.writeIndex = 0;
            }
            byte[] header = frameBuffer.state.bytes;
            header[frameBuffer.state.writeIndex++] = value;
            // Tests the bytes so far against the full marker; while there are at most two, the
            // short marker is tested too.
            boolean matched = ByteUtils.matchesPrefix(frameBuffer.state.bytes, FrameDecoder.FULL_HEADER_MARKER, frameBuffer.state.writeIndex);
            if (!matched && frameBuffer.state.writeIndex <= FrameDecoder.SHORT_HEADER_MARKER.length) {
                matched = ByteUtils.matchesPrefix(frameBuffer.state.bytes, FrameDecoder.SHORT_HEADER_MARKER, frameBuffer.state.writeIndex);
            }
            if (!matched) {
                // 丢弃首字节, 继续查找帧头
                for (int pos = 1; pos < frameBuffer.state.writeIndex; pos++) {
                    frameBuffer.state.bytes[pos - 1] = frameBuffer.state.bytes[pos];
                }
                frameBuffer.state.writeIndex--;
                return 0;
            }
            // The full marker is tested first, so four matching bytes select frameType 1; two
            // bytes that match the short marker select frameType 0.
            if (frameBuffer.state.writeIndex == FrameDecoder.FULL_HEADER_MARKER.length && ByteUtils.matchesPrefix(frameBuffer.state.bytes, FrameDecoder.FULL_HEADER_MARKER, frameBuffer.state.writeIndex)) {
                frameBuffer.state.stage = 1;
                frameBuffer.state.frameType = 1;
            } else if (frameBuffer.state.writeIndex == FrameDecoder.SHORT_HEADER_MARKER.length && ByteUtils.matchesPrefix(frameBuffer.state.bytes, FrameDecoder.SHORT_HEADER_MARKER, frameBuffer.state.writeIndex)) {
                frameBuffer.state.stage = 1;
                frameBuffer.state.frameType = 0;
            }
        }
        return 0;
    }

    /**
     * Parse state of one frame; the reader replaces the whole object after an exception. bytes
     * holds up to 16 header bytes, writeIndex fills the header and readIndex fills the payload.
     */
    private class FrameState {
        boolean complete = false;
        int writeIndex = 0;
        int stage = 0;
        byte[] bytes = new byte[16];
        int frameType = 0;
        int declaredLength = 0;
        int readIndex = 0;
        int expectedChecksum = 0;

        FrameState() {
        }

    }

    private void accumulateChunk(int payloadType, byte indexReq, int totalChunks, byte[] bytes) {
        // 请求的分包的index
        int chunkIndex = ByteUtils.byteToInt(indexReq);
        // Chunks with an index up to totalChunks are appended. For example, totalChunks 3 with
        // chunks of 500, 500 and 200 bytes dispatches a 1200-byte payload on the third.
        if (chunkIndex <= totalChunks) {
            // A chunk that would pass the end of payloadBuffer discards the bytes gathered so far.
            if (bytes.length > payloadBuffer.length - payloadLength) {
                // 超出缓存容量, 丢弃当前分包数据
                payloadLength = 0;
                return;
            }
            System.arraycopy(bytes, 0, payloadBuffer, payloadLength, bytes.length);
            payloadLength += bytes.length;
        }
        // 全部收到,回调数据
        if (chunkIndex == totalChunks) {
            byte[] payloadCopy = new byte[payloadLength];
            System.arraycopy(payloadBuffer, 0, payloadCopy, 0, payloadLength);
            dispatchPayload(payloadType, payloadCopy);
            payloadLength = 0;
            chunkCount = 0;
            payloadBuffer = new byte[128 * 1024];
        }
    }

    private void dispatchPayload(int payloadType, byte[] payload) {
        DataListener listener = this.listener;
        if (listener == null) return;
        // Payload type 0 goes to the bypass-ack callback and type 2 to the stream callback; any
        // other type is dropped.
        if (payloadType == 0) {
            listener.onNormalBypassDataAckFound(payload);
        } else if (payloadType == 2) {
            listener.onStreamDataFound(payload);
        }
    }

    void setListener(DataListener dataListener) {
        this.listener = dataListener;
    }

}
