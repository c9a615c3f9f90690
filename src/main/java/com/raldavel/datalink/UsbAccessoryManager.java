/*
 * Opens a USB accessory session and moves bytes both ways. init stores the context and UsbManager
 * and registers a receiver. checkPermissionAndConnect picks the first listed accessory and, once
 * permission is held, connect opens its descriptor, wraps it in input and output streams, and
 * starts a reader thread that feeds incoming bytes to a FrameDecoder. Outgoing data goes through
 * send, which may frame it with buildPacket before queuing it; the write timer drains the queue,
 * and dispatchQueued writes one array to the output stream. close tears this down, and the media
 * methods forward to a MediaTaskDispatcher that exists only from connect until close.
 */
package com.raldavel.datalink;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.raldavel.service.log.FlightLogger;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Observable;
import java.util.Timer;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Singleton that owns one USB accessory session: the opened descriptor, its two streams, a read
 * thread, a write timer that drains sendQueue every 40 ms, and a keep-alive timer that fires every
 * 1000 ms.
 */
public class UsbAccessoryManager extends Observable {
    static final String TAG = UsbAccessoryManager.class.getSimpleName();



    /* Private member data */
    private UsbManager usbManager;
    /**
     * Chosen by checkPermissionAndConnect from the first entry of the accessory list and opened by
     * connect; close clears it only when a descriptor was open.
     */
    UsbAccessory accessory;
    private ParcelFileDescriptor accessoryDescriptor;
    private InputStream inputStream;
    private OutputStream outputStream;

    /**
     * Reused by every read on the reader thread, so one read fills at most 16 * 1024 = 16384
     * bytes.
     */
    private byte[] readBuffer = new byte[16 * 1024];
    byte[] keepAliveCommand = {50, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private ReadThread readThread;
    private Timer keepAliveTimer;
    private Timer writeTimer;
    /**
     * Written by send on the caller's thread and drained on the write timer's thread, hence a
     * concurrent queue; created on the first connect and only cleared on later ones.
     */
    ConcurrentLinkedQueue<byte[]> sendQueue;

    private ReactApplicationContext context;
    private MediaTaskDispatcher mediaController;

    private FrameDecoder protocol;
    UsbConnectListener connectListener;

    /**
     * Written in this class only by connect, which stores 1000 after the descriptor opens;
     * checkPermissionAndConnect goes ahead only while it equals 1001.
     */
    int connectStatus;
    /**
     * Set true by connect once both streams exist and set false first thing in close; the reader
     * thread checks it before each read.
     */
    boolean connected = false;


    /**
     * Created once with the singleton and registered by init, so unregister needs a context
     * through which it was registered, or Android throws.
     */
    private BroadcastReceiver usbReceiver = new UsbReceiver(this);


    /**
     * An extra guard in front of connect, which also returns early when a session is already open.
     */
    private void connectIfNotConnected() {
        if (!connected) {
            connect();
        }

    }


    /**
     * A cancelled Timer cannot be scheduled again, which is why close() sets keepAliveTimer to null
     * so the next session gets a new one. Each call here adds another 1000 ms task to the same timer.
     */
    private void startKeepAlive() {
        if (keepAliveTimer == null) {
            keepAliveTimer = new Timer();
        }
        keepAliveTimer.schedule(new BypassSendTask(this), 0, 1000);
    }

    /**
     * Clearing an existing queue drops anything left from the previous session before the new poll
     * task starts; close sets a cancelled timer to null, so a fresh one is built here.
     */
    private void startWriting() {
        if (sendQueue != null) {
            sendQueue.clear();
        } else {
            sendQueue = new ConcurrentLinkedQueue<>();
        }
        if (writeTimer == null) {
            writeTimer = new Timer();
        }
        writeTimer.schedule(new QueuePollTask(this), 0, 40);
    }


    /* Get singleton instance of the manager*/
    public static UsbAccessoryManager getInstance() {
        // SingletonHolder is initialized on the first call, so the class loader creates the
        // instance lazily and exactly once.
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final UsbAccessoryManager instance = new UsbAccessoryManager();
    }

    private UsbAccessoryManager() {
    }

    /* Synchronizing on "this" to lock current state */
    private synchronized void connect() {
        // Runs under the instance lock, so two callers cannot both pass the connected check and
        // open the accessory twice; nothing happens unless a listener and context are set and no
        // session is open.
        FileDescriptor fd = null;

        if (connectListener == null || connected || context == null ) {
            return;
        }
        // 1001 is reported before the open is tried, so if the open below fails the listener has
        // seen 1001 with no 1000 following.
        connectListener.onConnectStatusChanged(1001);

        if (usbManager == null) {
            return;
        }

        // Needs permission already granted for accessory; a null descriptor means the open failed,
        // and close resets whatever partial state exists.
        accessoryDescriptor = usbManager.openAccessory(accessory);
        if (accessoryDescriptor == null) {
            close();
            return;
        }
        fd = accessoryDescriptor.getFileDescriptor();
        // Both streams wrap the same descriptor; close shuts the streams before the descriptor.
        inputStream = new FileInputStream(fd);
        outputStream = new FileOutputStream(fd);
        connected = true;
        connectListener.onConnectStatusChanged(1000);

        connectStatus = 1000;
        Log.d(TAG, "USB_STATUS_CONNECTED: ");
        FlightLogger.getInstance().logUsb("UsbDebug----" + "USB_STATUS_CONNECTED" + "----openAccessory---");


        // A new decoder per session, given the shared UsbParseDataHandler singleton as its
        // listener.
        protocol = new FrameDecoder();


        mediaController = new MediaTaskDispatcher(context);

        UsbParseDataHandler usbParseDataHandler = UsbParseDataHandler.getInstance();
        protocol.setListener(usbParseDataHandler);

        // Create a new thread for message receiver
        readThread = new ReadThread();
        // Started only after the streams and protocol are set, because the first loop pass already
        // reads inputStream and feeds protocol.
        readThread.setPriority(Thread.MAX_PRIORITY);
        readThread.start();

        // Writing starts after connected is true; send refuses work until outputStream and
        // sendQueue both exist.
        startWriting();
        startKeepAlive();

    }



    public void unregister(Context context) {
        if (context != null && usbReceiver != null) {
            context.unregisterReceiver(usbReceiver);
        }
    }

    /**
     * Runs until connected turns false, a read throws or the stream ends. A read blocks, so
     * close() closes the stream first to make it throw.
     */
    private class ReadThread extends Thread {
        @Override
        public void run() {
            boolean keepGoing = true;
            while (keepGoing) {
                try {
                    if (!connected) {
                        keepGoing = false;
                        break;
                    }

                    if (inputStream != null) {
                        // Blocks until data arrives; a negative count means end of stream and ends
                        // the loop, and an IOException from close shutting the stream lands in the
                        // catch.
                        int readSize = inputStream.read(readBuffer);
                        if (readSize < 0) {
                            keepGoing = false;
                            break;
                        }
                        if (protocol != null) {
                            // feed gets the shared buffer plus readSize as the count of valid
                            // bytes; the next pass overwrites the same array.
                            protocol.feed(readBuffer, readSize);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Message thread run error: ", e);
                    FlightLogger.getInstance().logUsb("UsbDebug---" + "usb Message thread run error:" + e);
                    keepGoing = false;
                    break;
                }
            }
        }
    }

    public int getConnectStatus() {
        return connectStatus;
    }


    public void startStreaming() {
        if (mediaController == null) {
            return;
        }
        mediaController.setStreaming(true);
    }

    public void stopStreaming() {
        if (mediaController == null) {
            return;
        }
        mediaController.setStreaming(false);
    }

    /* Close the session */
    public void close() {
        // Clearing connected first stops the reader loop at its next check and lets
        // connectIfNotConnected and checkPermissionAndConnect open a new session later.
        connected = false;
        try {
            // Closing the streams before join unblocks a read in progress; interrupt alone does
            // not wake a blocked stream read, so join would wait for the next byte.
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }
            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }
            if (accessoryDescriptor != null) {
                accessoryDescriptor.close();
                accessoryDescriptor = null;
                accessory = null;
            }
            if (readThread != null) {
                readThread.interrupt();
                // Blocks the caller until the reader thread ends; readThread is not set to null,
                // so a later close joins the finished thread again, which returns at once.
                readThread.join();
            }
            if (writeTimer != null) {
                writeTimer.cancel();
                writeTimer = null;
                // Packets still queued are discarded rather than written after the session ends.
                if (sendQueue != null) {
                    sendQueue.clear();
                }
            }
            if (keepAliveTimer != null) {
                keepAliveTimer.cancel();
                keepAliveTimer = null;
            }
            if (protocol != null) {
                protocol.stopReading();
                protocol = null;
            }
            if (mediaController != null) {
                mediaController.release();
                mediaController = null;
            }

        } catch (Exception e) {
            // Any exception skips the teardown steps after the one that threw; it is logged and
            // not rethrown.
            Log.e(TAG, "Close usb error: ", e);
        }
    }

    void onStreamData(byte[] data) {
        // Reads the field once, so a close on another thread that sets it to null between the
        // check and the call cannot cause a NullPointerException.
        MediaTaskDispatcher dispatcher = mediaController;
        if (dispatcher != null) {
            dispatcher.onStreamData(data);
        }
    }

    void onDownloadData(byte[] data) {
        // Observable notifies only when its changed flag is set, so setChanged must come first;
        // each observer receives the raw byte array.
        setChanged();
        notifyObservers(data);
    }

    public void setConnectListener(UsbConnectListener listener) {
        this.connectListener = listener;
    }

    public void init(ReactApplicationContext context) {
        // A second call is ignored once usbManager is set, so the receiver is registered at most
        // once for the singleton.
        if (context == null || usbManager != null) {
            return;
        }
        this.context = context;
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // The same custom action is put into the PendingIntent by checkPermissionAndConnect, so
        // the permission result is delivered to usbReceiver.
        IntentFilter filter = new IntentFilter("com.android.example.USB_PERMISSION");
        filter.addAction(android.hardware.usb.UsbManager.ACTION_USB_ACCESSORY_ATTACHED);
        filter.addAction(android.hardware.usb.UsbManager.ACTION_USB_ACCESSORY_DETACHED);
        filter.addAction("android.hardware.usb.action.USB_STATE");
        filter.addAction("android.intent.action.BATTERY_CHANGED");
        context.registerReceiver(usbReceiver, filter);
    }


    /**
     * Checks the permission for the first accessory found,
     * and connects if the permission is granted for it.
     *
     * @param context
     */
    public void checkPermissionAndConnect(Context context) {

        // Does nothing before init, during a session, or unless connectStatus is exactly 1001.
        if (context == null || usbManager == null || connected || connectStatus != 1001) {
            return;
        }

        PendingIntent permissionIntent = PendingIntent.getBroadcast(context, 0,
                new Intent("com.android.example.USB_PERMISSION"), 0);
        UsbAccessory[] accessories = usbManager.getAccessoryList();
        if (accessories == null || accessories.length == 0) {
            // Device is not connected
            Log.d(TAG, "Connect failed, no accessories found!");
            FlightLogger.getInstance().logUsb("UsbDebug--" +
                    "Connect failed, no accessories found!");
            return;
        }

        accessory = accessories[0];
        // The answer to this request arrives later as a broadcast; the check below sees only
        // permission already held, so a first-time grant does not connect from this call.
        usbManager.requestPermission(accessory, permissionIntent);

        Log.d(TAG, "checkUsbPermissionAndConnect: has Permission = " + usbManager.hasPermission(accessory));

        if (usbManager.hasPermission(accessory)) {
            connectIfNotConnected();
        } else {
            // Permission is denied for this accessory
            Log.d(TAG, "Connect failed. Accessory found, but no permission!");
            FlightLogger.getInstance().logUsb("UsbDebug--" +
                    "Connect failed. Accessory found, but no permission!");
        }

    }

    /**
     * The io buffer will not be alloc until connected.
     * Handle buffer alloc by the connect callback.
     *
     * @param payload the data to send.
     */
    public void send(byte[] payload, MessageType type) {
        // Drops data silently with no open session, since outputStream is non-null only from
        // connect until close.
        if (payload == null || outputStream == null || usbManager == null) {
            return;
        }

        if (sendQueue == null) {
            return;
        }

        // Each case picks a cmdSet and cmdId for buildPacket; for example, MEDIA_SERVER uses
        // cmdSet 2 with 0x84 and NORMAL_BYPASS_REMOTE uses 0 with 0x9d. DATA_TO_RC queues the
        // payload unframed, and unlisted types are ignored.
        switch (type) {
            case NORMAL_BYPASS_DRONE:
                sendQueue.add(buildPacket(payload, 0, 0x84));
                break;
            case MEDIA_SERVER:
                sendQueue.add(buildPacket(payload, 2, 0x84));
                break;
            case NORMAL_BYPASS_REMOTE:
                sendQueue.add(buildPacket(payload, 0, 0x9d));
                break;
            case FPV_DATA_ID:
                sendQueue.add(buildPacket(payload, 6, 0x84));
                // falls through: the raw payload is queued as well
            case DATA_TO_RC:
                sendQueue.add(payload);
                break;
            default:
                break;
        }
    }

    void dispatchQueued(byte[] data) {
        if (data == null || outputStream == null || usbManager == null) {
            return;
        }
        try {
            // A failed write ends the whole session through close, so later sends are dropped
            // until a reconnect.
            outputStream.write(data);
        } catch (IOException e) {
            e.printStackTrace();
            close();
            FlightLogger.getInstance().logUsb("UsbDebug---" + "usb sendMessage error:" + e);
        }
    }

    private byte[] buildPacket(byte[] payload, int cmdSet, int cmdId) {
        // Header layout: bytes 0-1 are 0xFF 0x5A; 2-3 hold cmdId low byte first; 4 holds cmdSet in
        // its high nibble; 5 is zero; 6-7 hold the payload length low byte first; 8-9 hold a
        // 16-bit sum of the unsigned payload bytes. Example: payload {0x01, 0xFF} with cmdSet 2
        // and cmdId 0x84 gives FF 5A 84 00 20 00 02 00 00 01 01 FF, because the sum is 256.
        byte[] data = new byte[10 + payload.length];

        data[0] = (byte) 0xFF;
        data[1] = (byte) 0x5A;
        data[2] = (byte) (0xFF & cmdId);
        data[3] = (byte) (0xFF & (cmdId >> 8));
        data[4] = (byte) (cmdSet << 4);
        data[5] = 0;

        // Only the low 16 bits of the length are kept, so a payload of 65536 bytes or more wraps
        // this field.
        data[6] = (byte) (0xFF & payload.length);
        data[7] = (byte) (0xFF & (payload.length >> 8));

        if (payload.length != 0) {
            int sum = 0;
            for (int i = 0; i < payload.length; i++) {
                sum += 0xFF & payload[i];
                data[10 + i] = payload[i];
            }
            // The sum keeps 16 bits, so it wraps once the total passes 0xFFFF, for example with
            // 258 bytes of 0xFF.
            sum = sum & 0xffff;
            data[8] = (byte) (0xFF & sum);
            data[9] = (byte) (0xFF & (sum >> 8));

        } else {
            data[8] = (byte) 0;
            data[9] = (byte) 0;
        }

        return data;

    }

    /**
     * With no session the promise is rejected as a failed download; the same holds for downloadFile.
     */
    public void downloadMedia(String taskID, String name, boolean thumbnail, int timeout, String toPath, Promise promise) {
        if (mediaController == null) {
            promise.reject("-1", "Download failed: " + taskID);
            return;
        }
        Log.d(TAG, "downloadMedia: =name = " + name);
        FlightLogger.getInstance().logUsb("downloadMedia = name = "+name+"   taskID = "+taskID);
        mediaController.downloadMedia(taskID, name, thumbnail, timeout, toPath, promise);
    }

    public void downloadFile(String taskID, String name, int timeout, String toPath, Promise promise) {
        if (mediaController == null) {
            promise.reject("-1", "Download failed: " + taskID);
            return;
        }
        mediaController.downloadFile(taskID, name, timeout, toPath, promise);
    }

    public void cancelTask(String taskID) {
        if (mediaController == null) {
            return;
        }
        mediaController.cancelTask(taskID);
    }

    public void setMaxMBs(double maxMBs) {
        if (mediaController == null) {
            return;
        }
        mediaController.setMaxMBs(maxMBs);
    }
}
