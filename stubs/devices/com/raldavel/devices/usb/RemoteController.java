// Stand-in for the remote controller on the USB accessory link (a device, not rebuilt). A device
// thread reads the app's frames from a loopback socket whose other end the app opens as the
// accessory, and answers them: acks for drone commands, RC and signal-status frames, stream data
// and video frames of the files it serves, and download responses carrying those files' bytes.
package com.raldavel.devices.usb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.google.protobuf.ByteString;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketImpl;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import commands.AckMessage;
import commands.CommandMessage;
import mediaserver.FpvCommand;
import mediaserver.MediaServerCommand;
import proto.DownloadCommand;
import proto.DownloadResponse;

/**
 * Records each frame the app sends so tests can await it, and answers those frames from a daemon
 * device thread over a loopback socket pair. Files added with serve supply the stream, video and
 * download answers.
 */
public class RemoteController {
  /** A frame the controller received: command id, command set and payload. */
  public static final class Frame {
    public final int cmdId;
    public final int cmdSet;
    public final byte[] payload;

    Frame(int cmdId, int cmdSet, byte[] payload) {
      this.cmdId = cmdId;
      this.cmdSet = cmdSet;
      this.payload = payload;
    }
  }

  private static final int KEEP_ALIVE = 50;
  private final Application app = RuntimeEnvironment.getApplication();
  private final UsbAccessory accessory =
      new UsbAccessory("Raldavel", "RemoteController", "remote controller", "1.0", "uri", "0001");
  private final Map<String, byte[]> files = new ConcurrentHashMap<>();
  private final List<Frame> frames = new ArrayList<>();
  private final ByteArrayOutputStream raw = new ByteArrayOutputStream();
  private volatile boolean answerRanges = true;
  private volatile int signal = 100;
  private Socket appEnd;
  private Socket deviceEnd;

  /** Attaches the controller to the running app and tells it the USB state is connected. */
  public static RemoteController plugIn() {
    RemoteController device = new RemoteController();
    ControllerUsbManagerShadow.plug(device);
    device.shadow().setAttachedUsbAccessory(device.accessory);
    // Only ACTION_USB_STATE is broadcast here; on attach, Android also sends
    // ACTION_USB_ACCESSORY_ATTACHED, which this stub never sends.
    device.app.sendStickyBroadcast(new Intent(UsbManager.ACTION_USB_STATE).putExtra("connected", true));
    shadowOf(Looper.getMainLooper()).idle();
    return device;
  }

  private ControllerUsbManagerShadow shadow() {
    return Shadow.extract(app.getSystemService(Context.USB_SERVICE));
  }

  /** Answers the app's pending permission request, as the user does in the system dialog. */
  public void answerPermission(boolean granted) throws PendingIntent.CanceledException {
    PendingIntent pi = ControllerUsbManagerShadow.takePermissionIntent();
    if (pi == null) throw new IllegalStateException("no permission request");
    if (granted) shadow().grantPermission(accessory);
    pi.send(app, 0, new Intent().putExtra(UsbManager.EXTRA_ACCESSORY, accessory)
        .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted));
    shadowOf(Looper.getMainLooper()).idle();
  }

  public void unplug() {
    // Only ACTION_USB_STATE is broadcast on unplug; on detach, Android also sends
    // ACTION_USB_ACCESSORY_DETACHED, which this stub never sends.
    app.sendStickyBroadcast(new Intent(UsbManager.ACTION_USB_STATE).putExtra("connected", false));
    shadowOf(Looper.getMainLooper()).idle();
    closeDevice();
  }

  /** Ends the stream to the app without a detach, as a controller that closes its side of the link. */
  public synchronized void endStream() throws IOException {
    deviceEnd.shutdownOutput();
  }

  public void serve(String name, byte[] content) {
    files.put(name, content);
  }

  /** Whether download ranges get an answer (file sizes always do). */
  public void answerRanges(boolean answer) {
    answerRanges = answer;
  }

  public void setSignal(int level) {
    signal = level;
  }

  /** Waits for the count-th frame (1 = the first) with this command id and set; its payload or null. */
  public synchronized byte[] awaitFrame(int cmdId, int cmdSet, int count, long timeoutMs)
      throws InterruptedException {
    long end = System.currentTimeMillis() + timeoutMs;
    while (true) {
      int seen = 0;
      for (Frame f : frames) {
        if (f.cmdId == cmdId && f.cmdSet == cmdSet && ++seen == count) return f.payload;
      }
      long left = end - System.currentTimeMillis();
      if (left <= 0) return null;
      wait(left);
    }
  }

  /** The bytes received outside frames, such as data the app sends to the RC as it is. */
  public synchronized byte[] rawBytes() {
    return raw.toByteArray();
  }

  ParcelFileDescriptor open() {
    try {
      // The descriptor handed to the app is one end of a loopback TCP connection, not a USB
      // accessory file, so the app's reads and writes pass through TCP to the device thread.
      InetAddress loopback = InetAddress.getLoopbackAddress();
      try (ServerSocket server = new ServerSocket(0, 1, loopback)) {
        appEnd = new Socket(loopback, server.getLocalPort());
        deviceEnd = server.accept();
      }
      appEnd.setTcpNoDelay(true);
      deviceEnd.setTcpNoDelay(true);
      Field implField = Socket.class.getDeclaredField("impl");
      implField.setAccessible(true);
      Method getFd = SocketImpl.class.getDeclaredMethod("getFileDescriptor");
      getFd.setAccessible(true);
      FileDescriptor fd = (FileDescriptor) getFd.invoke(implField.get(appEnd));
      Method attach = FileDescriptor.class.getDeclaredMethod("attach", Closeable.class);
      attach.setAccessible(true);
      attach.invoke(fd, (Closeable) this::closeDevice);
      Thread thread = new Thread(() -> run(deviceEnd), "RemoteController");
      thread.setDaemon(true);
      thread.start();
      return new ParcelFileDescriptor(fd) {
        @Override
        public void close() throws IOException {
          new FileInputStream(fd).close();
          super.close();
        }
      };
    } catch (IOException | ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  private synchronized void closeDevice() {
    if (deviceEnd == null) return;
    try {
      deviceEnd.setSoLinger(true, 0);
      deviceEnd.close();
    } catch (IOException ignored) {
    }
    deviceEnd = null;
  }

  private void run(Socket socket) {
    byte[] buffer = new byte[0];
    byte[] chunk = new byte[16 * 1024];
    try {
      InputStream in = socket.getInputStream();
      OutputStream out = socket.getOutputStream();
      int n;
      while ((n = in.read(chunk)) > 0) {
        buffer = Arrays.copyOf(buffer, buffer.length + n);
        System.arraycopy(chunk, 0, buffer, buffer.length - n, n);
        buffer = parse(buffer, out);
      }
    } catch (IOException ignored) {
      // the app closed the accessory or the controller was unplugged
    }
  }

  /** Answers every whole frame in the buffer; returns the bytes left for the next read. */
  private byte[] parse(byte[] b, OutputStream out) throws IOException {
    int i = 0;
    while (i < b.length) {
      if ((b[i] & 0xFF) != 0xFF || (i + 1 < b.length && b[i + 1] != 0x5A)) {
        keepRaw(b[i++]);
        continue;
      }
      if (i + 10 > b.length) break;
      int len = (b[i + 6] & 0xFF) | (b[i + 7] & 0xFF) << 8;
      if (len > 600) {
        keepRaw(b[i++]);
        continue;
      }
      if (i + 10 + len > b.length) break;
      int sum = 0;
      for (int k = 0; k < len; k++) sum = (sum + (b[i + 10 + k] & 0xFF)) & 0xFFFF;
      if (sum != ((b[i + 8] & 0xFF) | (b[i + 9] & 0xFF) << 8)) {
        keepRaw(b[i++]);
        continue;
      }
      Frame frame = new Frame((b[i + 2] & 0xFF) | (b[i + 3] & 0xFF) << 8, (b[i + 4] & 0xFF) >> 4,
          Arrays.copyOfRange(b, i + 10, i + 10 + len));
      synchronized (this) {
        frames.add(frame);
        notifyAll();
      }
      answer(frame, out);
      i += 10 + len;
    }
    return Arrays.copyOfRange(b, i, b.length);
  }

  private synchronized void keepRaw(byte value) {
    raw.write(value);
  }

  private void answer(Frame frame, OutputStream out) throws IOException {
    if (frame.cmdId == 0x9d) {
      if (frame.payload.length > 0 && frame.payload[0] == KEEP_ALIVE) {
        writeShort(out, 0x82, 0, new byte[] {(byte) signal});
      } else {
        writeShort(out, 0x9d, 0, frame.payload);
      }
    } else if (frame.cmdId == 0x84 && frame.cmdSet == 0) {
      CommandMessage command = CommandMessage.parseFrom(frame.payload);
      writeShort(out, 0x85, 0, AckMessage.newBuilder().setMessageId(command.getMessageId())
          .setData(command.getParams()).build().toByteArray());
    } else if (frame.cmdId == 0x84 && frame.cmdSet == 2) {
      byte[] stream = files.get(MediaServerCommand.parseFrom(frame.payload).getStreamFile());
      byte[] video = files.get(FpvCommand.parseFrom(frame.payload).getVideoFile());
      for (int at = 0; stream != null && at < stream.length; at += 512) {
        writeShort(out, 0x85, 2, Arrays.copyOfRange(stream, at, Math.min(stream.length, at + 512)));
      }
      for (int at = 0; video != null && at < video.length; at += 4096) {
        writeFull(out, true, Arrays.copyOfRange(video, at, Math.min(video.length, at + 4096)));
      }
    } else if (frame.cmdId == 0x84 && frame.cmdSet == 6) {
      answerDownload(DownloadCommand.parseFrom(frame.payload), out);
    }
  }

  private void answerDownload(DownloadCommand command, OutputStream out) throws IOException {
    byte[] file = files.get(command.getName());
    DownloadResponse.Builder response = DownloadResponse.newBuilder().setCommandId(command.getCommandId())
        .setName(command.getName()).setOffset(command.getRange().getOffset());
    long length = command.getRange().getLength();
    if (length == 0) {
      writeFull(out, false, response.setTotalSize(file == null ? 0 : file.length).build().toByteArray());
      return;
    }
    if (file == null || !answerRanges) return;
    long end = Math.min(file.length, command.getRange().getOffset() + length);
    for (long at = command.getRange().getOffset(); at < end; at += 8192) {
      int to = (int) Math.min(end, at + 8192);
      writeFull(out, false, response.setOffset(at)
          .setData(ByteString.copyFrom(file, (int) at, to - (int) at)).build().toByteArray());
    }
  }

  /** FF 5A, command id, payload type, no chunks, length, payload sum, payload. */
  private static void writeShort(OutputStream out, int cmdId, int type, byte[] payload) throws IOException {
    byte[] frame = new byte[10 + payload.length];
    int sum = 0;
    for (byte p : payload) sum += p & 0xFF;
    byte[] header = {(byte) 0xFF, 0x5A, (byte) cmdId, (byte) (cmdId >> 8), (byte) type, 0,
        (byte) payload.length, (byte) (payload.length >> 8), (byte) sum, (byte) (sum >> 8)};
    System.arraycopy(header, 0, frame, 0, 10);
    System.arraycopy(payload, 0, frame, 10, payload.length);
    write(out, frame);
  }

  /** FF A5 5A FF, counted flag at 11, length at 12, header sum at 14, then the data. */
  private static void writeFull(OutputStream out, boolean counted, byte[] data) throws IOException {
    byte[] frame = new byte[16 + data.length];
    frame[0] = (byte) 0xFF;
    frame[1] = (byte) 0xA5;
    frame[2] = 0x5A;
    frame[3] = (byte) 0xFF;
    frame[11] = (byte) (counted ? 1 : 0);
    frame[12] = (byte) data.length;
    frame[13] = (byte) (data.length >> 8);
    int sum = 0;
    for (int k = 0; k < 14; k++) sum += frame[k] & 0xFF;
    frame[14] = (byte) sum;
    frame[15] = (byte) (sum >> 8);
    System.arraycopy(data, 0, frame, 16, data.length);
    write(out, frame);
  }

  private static void write(OutputStream out, byte[] frame) throws IOException {
    synchronized (out) {
      out.write(frame);
    }
  }
}
