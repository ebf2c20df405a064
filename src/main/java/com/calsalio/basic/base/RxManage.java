package com.calsalio.basic.base;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * Wraps the shared RxBus and collects subscriptions from on() and add() in one
 * CompositeSubscription.
 */
public class RxManage {
    private static volatile RxManage instance;
    public RxBus mRxBus;

    /**
     * The constructor is public. Extra instances share the bus but own their composite and map.
     */
    public RxManage() {
        mRxBus = RxBus.$();
    }

    public static RxManage getInstance() {
        if (instance == null) {
            synchronized (RxManage.class) {
                if (instance == null) {
                    instance = new RxManage();
                }
            }
        }
        return instance;
    }

    /**
     * Holds one observable per name. Calling on() twice with a name keeps only the latest here;
     * replaced ones are kept in mReplaced so clear() removes them all from the bus.
     */
    private Map<String, Observable<?>> mObservables = new HashMap<>();
    private List<Map.Entry<String, Observable<?>>> mReplaced = new ArrayList<>();
    //管理rxbus订阅
    private CompositeSubscription mCompositeSubscription;

    {
        mCompositeSubscription = new CompositeSubscription();
    }

    /**
     * 订阅
     * @param eventName       事件名字
     * @param action1         事件回传
     */
    public void on(String eventName, Action1<Object> action1) {
        Observable<?> mObservable = mRxBus.register(eventName);
        Observable<?> previous = mObservables.put(eventName, mObservable);
        if (previous != null) {
            mReplaced.add(new AbstractMap.SimpleEntry<String, Observable<?>>(eventName, previous));
        }

        Subscription subscription = mObservable.
                observeOn(AndroidSchedulers.mainThread())
                .subscribe(action1,
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        }
                );
        //subscription添加到管理站实现内存管理.
        mCompositeSubscription.add(subscription);
    }


    /**
     * This subscription is not added to the composite, so clear() does not stop it.
     */
    public void register(String eventName, Action1<Object> action1) {
        Observable<?> mObservable = mRxBus.register(eventName);
        mRxBus.OnEvent(mObservable, action1);
    }
    public void unregister(String eventName) {

        mRxBus.unregister(eventName);
    }

    /**
     * 添加订阅
     * @param m subcription
     */
    public void add(Subscription m) {
        mCompositeSubscription.add(m);
    }

    /**
     * 删除单个
     * @param m
     */
    public void del(Subscription m) {
        mCompositeSubscription.remove(m);
    }
    /**
     * 取消订阅
     */
    public void clear() {
        mCompositeSubscription.clear();//这里取消订阅。
        // Takes this manager's subjects off the bus after their subscriptions are cancelled.
        for (Map.Entry<String, Observable<?>> entry : mObservables.entrySet()) {
            mRxBus.unregister(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, Observable<?>> entry : mReplaced) {
            mRxBus.unregister(entry.getKey(), entry.getValue());
        }
        mReplaced.clear();
        mObservables.clear();
        // The composite stays usable, so subscriptions passed to on() or add() later still work.
        mCompositeSubscription.clear();
    }

    /**
     * 触发事件
     * @param eventName
     * @param event
     */
    public void post(Object eventName, Object event) {
        mRxBus.post(eventName, event);
    }
}
