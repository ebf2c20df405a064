/*
 * Standalone program with two threads. One runs an EsptouchTask with fixed network settings. The
 * other listens for UDP datagrams on port 18899 and prints each one to standard error as grouped
 * hex. The listener loops until the process ends, and only a setup error stops it.
 */
package com.espressif.iot.esptouch;

import com.espressif.iot.esptouch.util.EspNetUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public class Main {
    public static final int MINIMUM_DELAY = 0x10;
    private static int trafficType = MINIMUM_DELAY;
    private static int SO_BUFSIZE = 1024*8;
    private static boolean SO_REUSEADDR = true;
    private static boolean SO_BROADCAST = true;
    public static void main(final String[] args) {
        final String hostAddress = EspNetUtil
                .getLocalInetAddress().getHostAddress();
        final IEsptouchTask mEsptouchTask = new EsptouchTask("TP-LINK_29C7", "14:75:90:b0:29:c7", "123456789", false, hostAddress);
        new Thread(new Runnable() {
            @Override
            public void run() {
                System.out.println("##uu ##EsptouchManager.startScan ssis:" + "TP-LINK_29C7" + " pass:" +"123456789");
                mEsptouchTask.executeForResults(1);
            }
        }).start();



        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[1024 * 8];
                DatagramSocket ds = null;
                try {
                    DatagramPacket pac;
                    // The socket is created unbound so that broadcast, buffer size, traffic class
                    // and address reuse can all be set before bind. SO_REUSEADDR takes effect only
                    // when set before binding.
                    ds = new DatagramSocket(null);
                    ds.setBroadcast(SO_BROADCAST);
                    ds.setReceiveBufferSize(SO_BUFSIZE);
                    ds.setTrafficClass(trafficType);
                    ds.setReuseAddress(SO_REUSEADDR);
                    ds.bind(new InetSocketAddress(18899));

                    pac = new DatagramPacket(buf, buf.length);
                    while (true) {
                        try {
                            if (!ds.isClosed()) {
                                ds.receive(pac);
                                ds.getLocalPort();
                                // Copies only the received length, because the 8 KB buffer is
                                // reused and the bytes past that length are left over from earlier
                                // packets.
                                final byte[] data = new byte[pac.getLength()];
                                System.arraycopy(pac.getData(), 0, data, 0, pac.getLength());
                                String strRecv = toHexStringForOpen(data);
                                System.err.println("===== recv:" + strRecv);
                            }

                        } catch (SocketTimeoutException e) {
                            e.printStackTrace();

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (SocketException e) {
                    // Only setup errors reach here; they end the thread and close the socket if it
                    // was created.
                    e.printStackTrace();
                    if (ds != null) {
                        ds.close();
                    }
                }
            }
        }).start();
    }


    /**
     * Prints two-digit lowercase hex per byte, with a space after indexes 0, 2, 4, 12, 18, 22, 30,
     * 32, length-3 and length-1. A packet of at least 36 bytes therefore prints in groups of 1, 2,
     * 2, 8, 6, 4, 8 and 2 bytes, then the middle run, then 2 bytes.
     */
    public static String toHexStringForOpen(byte[] b) {
        StringBuffer buffer = new StringBuffer();
        // A null array gives an empty string.
        if (b != null){
            for (int i = 0; i < b.length; ++i) {
                // The 0xFF mask turns a negative byte such as -1 into "ff" instead of a
                // sign-extended "ffffffff". Single digits are padded, so 5 prints as "05".
                String plainText = Integer.toHexString(0xFF & b[i]);
                if (plainText.length() == 1)
                    plainText = "0"+ plainText;
                if ((i>0 && i< 2) ||
                        (i>2 && i< 4) ||
                        (i>4 && i< 12) ||
                        (i>12 && i<18) ||
                        (i>18 && i< 22) ||
                        (i>22 && i< 30) ||
                        (i>30 && i< 32) ||
                        (i>32 && i< b.length-3)  ||
                        (i>b.length-3 && i< b.length-1)   )
                    buffer.append(plainText);
                else
                    buffer.append(plainText+" ");
            }
        }
        return buffer.toString();
    }
}
