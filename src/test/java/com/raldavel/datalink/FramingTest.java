/*
 * Checks USB framing at both ends: the packet that UsbAccessoryManager builds in its private
 * buildPacket, reached by reflection, and FrameDecoder, fed whole, split, corrupted and chunked
 * byte runs. Decoded frames go to the DataListener from recorder, which puts tagged strings on a
 * queue that the tests poll with timeouts. Each decoder test ends with stopReading.
 */
package com.raldavel.datalink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FramingTest {
  static byte[] packet(byte[] payload, int cmdSet, int cmdId) throws Exception {
    Method build = UsbAccessoryManager.class.getDeclaredMethod("buildPacket", byte[].class, int.class, int.class);
    build.setAccessible(true);
    return (byte[]) build.invoke(UsbAccessoryManager.getInstance(), payload, cmdSet, cmdId);
  }

  /**
   * Builds a frame with a 16-byte header: the marker in bytes 0-3, the counted flag in byte 11 and
   * the data length in byte 12. The length takes one byte, so only lengths up to 255 fit. Bytes
   * 14-15 hold the little-endian sum of bytes 0-13 plus headerSumError, so any non-zero
   * headerSumError spoils the checksum. For counted "frame" the sum is 765 + 1 + 5 = 771 = 0x0303.
   */
  static byte[] fullFrame(byte[] data, boolean counted, int headerSumError) {
    byte[] frame = new byte[16 + data.length];
    byte[] marker = {(byte) 0xFF, (byte) 0xA5, 0x5A, (byte) 0xFF};
    System.arraycopy(marker, 0, frame, 0, 4);
    frame[11] = (byte) (counted ? 1 : 0);
    frame[12] = (byte) data.length;
    int sum = headerSumError;
    for (int i = 0; i < 14; i++) sum += frame[i] & 0xFF;
    frame[14] = (byte) sum;
    frame[15] = (byte) (sum >> 8);
    System.arraycopy(data, 0, frame, 16, data.length);
    return frame;
  }

  @Test
  public void packetCarriesHeaderLengthAndPayloadSum() throws Exception {
    // Expected layout for payload {1, 0xFF}: 0xFF 0x5A lead, byte 2 is cmdId 0x84, byte 4 holds
    // 0x20 for cmdSet 2 and byte 6 the payload length 2. Bytes 8-9 hold the little-endian payload
    // sum 1 + 255 = 256, that is 0x00 0x01, and the payload follows.
    assertArrayEquals(new byte[] {(byte) 0xFF, 0x5A, (byte) 0x84, 0, 0x20, 0, 2, 0, 0, 1, 1, (byte) 0xFF},
        packet(new byte[] {1, (byte) 0xFF}, 2, 0x84));
  }

  /**
   * Each callback records a prefix plus the data as a string; a normal ack carrying "fail" throws
   * instead, so a test can check that the decoder outlives a throwing listener.
   */
  static DataListener recorder(BlockingQueue<String> found) {
    return new DataListener() {
      public void onNormalBypassDataAckFound(byte[] data) {
        if (new String(data).equals("fail")) throw new IllegalStateException("listener failed");
        found.add("ack " + new String(data));
      }
      public void onRealTimeDataAckFound(byte[] data) { found.add("rc " + new String(data)); }
      public void onSignalStatusFound(byte[] data) { found.add("signal " + new String(data)); }
      public void onStreamDataFound(byte[] data) { found.add("stream " + new String(data)); }
      public void onPlainDataFound(byte[] data, int length) { found.add("plain " + new String(data)); }
      public void onCountedDataFound(byte[] data, int length) { found.add("counted " + new String(data)); }
    };
  }

  @Test
  public void decoderDropsBadChecksumsAndJoinsSplitFrames() throws Exception {
    BlockingQueue<String> found = new LinkedBlockingQueue<>();
    FrameDecoder decoder = new FrameDecoder();
    decoder.setListener(recorder(found));
    try {
      byte[] badSum = packet("lost".getBytes(), 0, 0x85);
      // Bumping byte 8, the low byte of the payload sum, breaks the checksum, so "lost" must never
      // be reported.
      badSum[8]++;
      decoder.feed(badSum, badSum.length);
      byte[] ack = packet("ok".getBytes(), 0, 0x85);
      // The good ack comes in two pieces, cut after 5 bytes inside its 10-byte header, so the
      // decoder must carry the partial header into the next feed.
      decoder.feed(ack, 5);
      decoder.feed(Arrays.copyOfRange(ack, 5, ack.length), ack.length - 5);
      assertEquals("ack ok", found.poll(2, TimeUnit.SECONDS));

      byte[] rc = packet("rc".getBytes(), 0, 0x9d);
      byte[] badHeader = fullFrame("lost".getBytes(), true, 1);
      byte[] video = fullFrame("frame".getBytes(), true, 0);
      byte[] file = fullFrame("file".getBytes(), false, 0);
      // badHeader's header sum is off by one, and the video frame is cut after 9 of its 16 header
      // bytes; only rc, the rejoined video frame and the plain file frame are expected, in that
      // order.
      for (byte[] b : new byte[][] {rc, badHeader, Arrays.copyOf(video, 9)}) decoder.feed(b, b.length);
      byte[] rest = Arrays.copyOfRange(video, 9, video.length);
      decoder.feed(rest, rest.length);
      decoder.feed(file, file.length);
      assertEquals("rc rc", found.poll(2, TimeUnit.SECONDS));
      assertEquals("counted frame", found.poll(2, TimeUnit.SECONDS));
      assertEquals("plain file", found.poll(2, TimeUnit.SECONDS));
      assertNull(found.poll(200, TimeUnit.MILLISECONDS));
    } finally {
      decoder.stopReading();
    }
  }

  @Test
  public void decoderJoinsChunksOutlivesAFailingListenerAndStops() throws Exception {
    BlockingQueue<String> found = new LinkedBlockingQueue<>();
    FrameDecoder decoder = new FrameDecoder();
    decoder.setListener(recorder(found));
    byte[] fail = packet("fail".getBytes(), 0, 0x85);
    byte[] first = packet("first ".getBytes(), 0, 0x85);
    byte[] second = packet("second".getBytes(), 0, 0x85);
    // Setting byte 5 to 2 in both acks is expected to make the decoder join their payloads into
    // one ack, "first second"; the throwing "fail" ack before them records nothing.
    first[5] = second[5] = 2;
    for (byte[] b : new byte[][] {fail, first, second}) decoder.feed(b, b.length);
    assertEquals("ack first second", found.poll(2, TimeUnit.SECONDS));
    Field reader = FrameDecoder.class.getDeclaredField("readerThread");
    reader.setAccessible(true);
    Thread thread = (Thread) reader.get(decoder);
    decoder.stopReading();
    thread.join(2000);
    assertFalse(thread.isAlive());
  }
}
