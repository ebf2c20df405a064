/*
 * Requests runtime permissions as an RxJava Observable that emits true only when every asked
 * permission is granted. Each permission still awaiting an answer has one PublishSubject in a
 * shared map. request subscribes to those subjects and, for the ones it newly created, starts
 * PermissionsActivity on subscription. PermissionsActivity hands the user's answers to
 * onRequestPermissionsResult, which removes each subject from the map and pushes its single
 * result.
 */
package com.calsalio.basic.utils.permissions;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

/**
 * Asks Android for runtime permissions; emits true once when every permission is granted.
 * Permissions not yet granted are requested through PermissionsActivity.
 */
public class RxPermissions {

    private static RxPermissions instance;
    private final Context context;
    /**
     * Pending answers by permission name, guarded by synchronizing on the map. An entry exists
     * from the request that created it until its answer arrives.
     */
    private final Map<String, PublishSubject<Boolean>> subjects = new HashMap<>();

    private RxPermissions(Context context) {
        this.context = context;
    }

    public static synchronized RxPermissions getInstance(Context context) {
        // Holds the application context rather than the caller. A different context replaces the
        // shared instance along with its pending map.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new RxPermissions(app);
        }
        return instance;
    }

    public Observable<Boolean> request(final String... permissions) {
        if (permissions == null || permissions.length == 0) {
            throw new IllegalArgumentException("RxPermissions.request requires at least one permission");
        }
        List<Observable<Boolean>> results = new ArrayList<>();
        List<String> toAsk = new ArrayList<>();
        synchronized (subjects) {
            for (String permission : permissions) {
                if (isGranted(permission)) {
                    results.add(Observable.just(true));
                    continue;
                }
                PublishSubject<Boolean> subject = subjects.get(permission);
                // A permission that is already pending reuses its subject and is not added to
                // toAsk, so it is not prompted a second time.
                if (subject == null) {
                    subject = PublishSubject.create();
                    subjects.put(permission, subject);
                    toAsk.add(permission);
                }
                results.add(subject.take(1));
            }
        }
        // take(1) makes each subject complete after its one answer, and concat with toList waits
        // until every per-permission source completes. The list is then reduced to true when no
        // entry is false.
        Observable<Boolean> all = Observable.concat(Observable.from(results)).toList()
                .map(new Func1<List<Boolean>, Boolean>() {
                    @Override
                    public Boolean call(List<Boolean> granted) {
                        return !granted.contains(false);
                    }
                });
        if (toAsk.isEmpty()) {
            return all;
        }
        // Subscribe first, then ask, so the answer can't be missed.
        final String[] ask = toAsk.toArray(new String[toAsk.size()]);
        return all.doOnSubscribe(new rx.functions.Action0() {
            @Override
            public void call() {
                Intent intent = new Intent(context, PermissionsActivity.class);
                intent.putExtra(PermissionsActivity.EXTRA_PERMISSIONS, ask);
                // Needed because the context is the application context, not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }

    public boolean isGranted(String permission) {
        // Below Android 6.0, permissions are granted at install, so this check is always true
        // there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length; i++) {
            PublishSubject<Boolean> subject;
            synchronized (subjects) {
                subject = subjects.remove(permissions[i]);
            }
            if (subject != null) {
                // A missing grant entry counts as denied. Because the subject was removed above, a
                // later request for the same permission asks again.
                subject.onNext(i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED);
                subject.onCompleted();
            }
        }
    }
}
