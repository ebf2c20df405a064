/*
 * Hands out increasing integer ids and a Handler that forwards messages to a listener held only
 * through a weak reference, so a queued message does not keep that listener alive.
 */
package com.calsalio.hetsettingsdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class HandlerUtil {
    private static int mId = 16777216; //0x1000000

    public final static int generateId() {
        // Pre-increment, so the first call returns 16777217 and the next returns 16777218.
        return ++mId;
    }

    //------------------- Interface -------------------//

    public interface MessageListener {
        void handleMessage(Message msg);
    }

    public static class StaticHandler extends Handler {
        WeakReference<MessageListener> listener;

        public StaticHandler(MessageListener l) {
            listener = new WeakReference<MessageListener>(l);
        }

        public StaticHandler(Looper loop, MessageListener l) {
            super(loop);
            listener = new WeakReference<MessageListener>(l);
        }

        public StaticHandler() {

        }

        @Override
        public void handleMessage(Message msg) {
            // If the listener has already been collected, the message is dropped silently.
            MessageListener l = listener.get();
            if (l != null) {
                l.handleMessage(msg);
            }
        }
    }


}
