/*
 * Runs one shared UDP socket that both sends frames and receives them on a daemon reader thread.
 * init opens it if needed and records a (context, observer) binding. Each unBind removes bindings
 * and closes the socket once the list is empty, which also ends its reader loop. Each received
 * datagram is copied, parsed by PacketUtils.in, and handed first to the interceptor, then to each
 * bound observer in binding order. init, unBind and the socket step of send lock the manager, so
 * opening and closing never overlap.
 */
package com.calsalio.udp.core;

import android.content.Context;
import android.text.TextUtils;

import com.calsalio.log.Logc;
import com.calsalio.udp.core.Utils.IpUtils;
import com.calsalio.udp.core.observer.IObserver;
import com.calsalio.udp.wifi.model.PacketModel;
import com.calsalio.udp.wifi.packet.PacketUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's UDP socket on the LAN (port: UdpSettings.appPort()). Frames read from it go to the
 * data interceptor and to every observer bound with init; the socket stays open while any
 * binding is left.
 */
public class UdpDataManager {
    private static volatile UdpDataManager instance;

    /**
     * Copy-on-write, so the reader thread can iterate it while init and unBind change it, and
     * removal inside the unBind loops is allowed.
     */
    private final List<Binding> bindings = new CopyOnWriteArrayList<>();
    private volatile IObserver dataInterceptor;
    private volatile DatagramSocket socket;
    private Thread reader;

    public static UdpDataManager getInstance() {
        if (instance == null) {
            synchronized (UdpDataManager.class) {
                if (instance == null) {
                    instance = new UdpDataManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context) throws Exception {
        init(context, null);
    }

    /**
     * Opens the socket if needed and binds observer (may be null) to context.
     */
    public synchronized void init(Context context, IObserver observer) throws Exception {
        open();
        for (Binding b : bindings) {
            // Identity match on both: the same pair is stored once, but the same context with
            // another observer adds a second binding.
            if (b.context == context && b.observer == observer) {
                return;
            }
        }
        // A null observer still counts as a binding and keeps the socket open.
        bindings.add(new Binding(context, observer));
    }

    /**
     * Drops every binding made with context; closes the socket when none is left.
     */
    public synchronized void unBind(Context context) {
        for (Binding b : bindings) {
            if (b.context == context) {
                bindings.remove(b);
            }
        }
        if (bindings.isEmpty()) {
            close();
        }
    }

    /**
     * Drops only the binding of observer made with context.
     */
    public synchronized void unBind(Context context, IObserver observer) {
        for (Binding b : bindings) {
            if (b.context == context && b.observer == observer) {
                bindings.remove(b);
            }
        }
        if (bindings.isEmpty()) {
            close();
        }
    }

    public void setDataInterceptor(IObserver dataInterceptor) {
        this.dataInterceptor = dataInterceptor;
    }

    /**
     * Sends the frame (built from the model when it has none) to the model's address, or to the
     * LAN broadcast address and the devices' port when it has none.
     */
    public void send(PacketModel packet) throws Exception {
        if (packet == null) {
            return;
        }
        if (packet.getData() == null) {
            PacketUtils.out(packet);
        }
        String ip = TextUtils.isEmpty(packet.getIp()) ? IpUtils.getBroadcast() : packet.getIp();
        // A port of 0 or below means the device port from UdpSettings.
        int port = packet.getPort() > 0 ? packet.getPort() : UdpSettings.devicePort();
        byte[] data = packet.getData();
        DatagramSocket s;
        // Only opening and reading the socket field are locked; the send itself runs outside the
        // lock.
        synchronized (this) {
            open();
            s = socket;
        }
        s.send(new DatagramPacket(data, data.length, InetAddress.getByName(ip), port));
    }

    /**
     * A line for the bind log.
     */
    public void tips(String msg) {
        Logc.i(Logc.HetLogRecordTag.INFO_WIFI, msg);
    }

    private void open() throws Exception {
        if (socket != null && !socket.isClosed()) {
            // appPort 0 asks for any free port, so an open socket is kept whatever port it got.
            if (UdpSettings.appPort() == 0 || socket.getLocalPort() == UdpSettings.appPort()) {
                return;
            }
            // the port setting changed: follow it
            close();
        }
        // Created unbound so broadcast and the timeout are set before bind.
        DatagramSocket s = new DatagramSocket(null);
        try {
            s.setBroadcast(true);
            // The 500 ms timeout wakes receive so the loop rechecks isClosed at least twice a
            // second.
            s.setSoTimeout(500);
            String lan = UdpSettings.lanHost();
            s.bind(lan != null ? new InetSocketAddress(lan, UdpSettings.appPort()) : new InetSocketAddress(UdpSettings.appPort()));
        } catch (Exception e) {
            // On failure the new socket is closed and the error rethrown, and the socket field is
            // not set.
            s.close();
            throw e;
        }
        socket = s;
        reader = new Thread(new Runnable() {
            @Override
            public void run() {
                read(s);
            }
        }, "UdpDataManager-" + s.getLocalPort());
        reader.setDaemon(true);
        reader.start();
        tips("udp open on " + s.getLocalSocketAddress());
    }

    private void close() {
        DatagramSocket s = socket;
        // Cleared before closing, so the next open sees no socket and makes a new one.
        socket = null;
        if (s != null) {
            s.close();
            tips("udp closed");
        }
    }

    private void read(DatagramSocket s) {
        byte[] buf = new byte[8 * 1024];
        while (!s.isClosed()) {
            DatagramPacket pac = new DatagramPacket(buf, buf.length);
            try {
                s.receive(pac);
            } catch (SocketTimeoutException e) {
                continue;
            } catch (Exception e) {
                // Errors are logged only while the socket is still open.
                if (!s.isClosed()) {
                    Logc.e("udp receive: " + e.getMessage());
                }
                continue;
            }
            // The buffer is reused for every datagram, so each one is copied out at its own length
            // before parsing.
            byte[] data = new byte[pac.getLength()];
            System.arraycopy(pac.getData(), pac.getOffset(), data, 0, pac.getLength());
            PacketModel packet = PacketUtils.in(data, pac.getAddress().getHostAddress(), pac.getPort());
            // Frames that PacketUtils.in cannot turn into a model are dropped.
            if (packet == null) {
                continue;
            }
            dispatch(dataInterceptor, packet);
            for (Binding b : bindings) {
                dispatch(b.observer, packet);
            }
        }
    }

    private void dispatch(IObserver observer, PacketModel packet) {
        if (observer == null) {
            return;
        }
        try {
            // An observer's exception is logged and swallowed, so the reader keeps running and
            // later observers still get the frame.
            observer.receive(packet);
        } catch (Exception e) {
            Logc.e("udp observer: " + e);
        }
    }

    private static class Binding {
        final Context context;
        final IObserver observer;

        Binding(Context context, IObserver observer) {
            this.context = context;
            this.observer = observer;
        }
    }
}
