/*
 * Wraps Android's connectivity-change broadcast in an RxJava 1 Observable. Each subscription
 * registers its own receiver on the given context. On every broadcast it emits whether the active
 * network is connected, and it unregisters when the subscription ends. The stream never completes
 * or errors by itself.
 */
package com.calsalio.bind.logic.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;

/**
 * Connectivity broadcasts as an Observable: true while a network is connected. The receiver is
 * unregistered when the subscriber unsubscribes.
 */
public class RxBroadcastReceiver {
    public static Observable<Boolean> fromConnectivityManager(final Context context) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                final BroadcastReceiver receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context ctx, Intent intent) {
                        // Drops broadcasts that arrive after the unsubscribe but before the
                        // receiver is removed.
                        if (subscriber.isUnsubscribed()) {
                            return;
                        }
                        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
                        // A missing ConnectivityManager or a missing active network counts as
                        // disconnected, so it emits false.
                        subscriber.onNext(info != null && info.isConnected());
                    }
                };
                context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                subscriber.add(Subscriptions.create(new Action0() {
                    @Override
                    public void call() {
                        // The catch lets the teardown run twice, or run after the receiver is
                        // already gone, without throwing.
                        try {
                            context.unregisterReceiver(receiver);
                        } catch (IllegalArgumentException e) {
                            // already unregistered
                        }
                    }
                }));
            }
        });
    }
}
