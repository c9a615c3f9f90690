package com.raldavel.net.udp;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

/**
 * The app's one UDP link to the drone: connect names the drone's address, send writes one datagram.
 */
public final class UdpTransport {
    private static final String TAG = UdpTransport.class.getSimpleName();
    private static final UdpTransport INSTANCE = new UdpTransport();

    private DatagramSocket socket;

    private UdpTransport() {
    }

    public static UdpTransport getInstance() {
        return INSTANCE;
    }

    public synchronized void connect(String host, int port) {
        close();
        try {
            socket = new DatagramSocket();
            socket.connect(new InetSocketAddress(host, port));
        } catch (IOException e) {
            Log.e(TAG, "connect " + host + ":" + port + " failed", e);
            close();
        }
    }

    public synchronized void send(byte[] data) {
        if (socket == null) {
            return;
        }
        try {
            socket.send(new DatagramPacket(data, data.length));
        } catch (IOException e) {
            Log.e(TAG, "send failed", e);
        }
    }

    public synchronized void close() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }
}
