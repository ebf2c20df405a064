/*
 * Implements a process-wide event bus on RxJava 1 PublishSubjects, in which an event name (any
 * object used as a map key) selects the subjects that receive a posted value. Subjects live in
 * three registries: a shared list per name, one subject per class name and event, and a list per
 * class name and event. post() pushes the value to the subjects of the given name in all three
 * registries. Handlers passed in with register calls run on the Android main thread, and their
 * errors are only printed. Unregistering removes subjects from the shared list by equality, and
 * the class-keyed variant also unsubscribes the subscriptions it stored.
 */
package com.calsalio.basic.base;

import android.support.annotation.NonNull;

import com.calsalio.log.Logc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

public class RxBus {

    /**
     * Volatile so that the double-checked locking in getInstance() never hands out a partly built
     * bus.
     */
    private static volatile RxBus instance;
    /**
     * Shared registry: event name to every subject registered under it; it is filled by the three
     * register overloads that take an event name first.
     */
    private ConcurrentHashMap<Object, List<Subject>> subjectMapper = new ConcurrentHashMap<>();

    /**
     * Per class: event name to the last subject registered by register(eventName, onNext, clazz);
     * clear(Class) reads it to find what to unregister.
     */
    private ConcurrentHashMap<Object, ConcurrentHashMap<Object, Observable<?>>> subcriber = new ConcurrentHashMap<>();
    /**
     * Per class: the subscriptions made by register(eventName, onNext, clazz), which
     * unsubscribe(Class) cancels.
     */
    private ConcurrentHashMap<Object, List<Subscription>> subscriptionMapper = new ConcurrentHashMap<>();
    /**
     * Class name to event name to a list of subjects; filled by registerToClassList, posted to by
     * postEventToClassLists and emptied by clearEvent.
     */
    private ConcurrentHashMap<Object, ConcurrentHashMap<Object,List<Subject>>> maps=new ConcurrentHashMap<>();
    /**
     * Class name to event name to a single subject; filled by register(Class, ...) and posted to
     * by postEvent.
     */
    private ConcurrentHashMap<Object, ConcurrentHashMap<Object,Subject>> subjects=new ConcurrentHashMap<>();


    private RxBus() {
    }

    /**
     * Takes the class lock on every call, but returns the same instance as getInstance().
     */
    public static synchronized RxBus getSyncInstance() {
        if (instance == null) {
            instance = new RxBus();
        }

        return instance;
    }
    public static RxBus $() {
        return getInstance();
    }

    public static RxBus getInstance() {
        if (instance == null) {
            synchronized (RxBus.class) {
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }

    public static boolean isEmpty(Collection<Subject> s) {
        return s == null || s.isEmpty();
    }

    /**
     * Subscribes onNext to an observable on the main thread and returns the bus so that calls can
     * be chained.
     */
    public RxBus OnEvent(Observable<?> observable, Action1<Object> onNext) {
        observable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe
                        (
                                onNext,
                                new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        throwable.printStackTrace();
                                    }
                                }
                        );

        return $();
    }

    /**
     * Leaves subscribing to the caller; a PublishSubject drops any value posted before an observer
     * subscribes.
     */
    public <T> Observable<T> register(@NonNull Object eventName) {

        List<Subject> subjectList = subjectMapper.get(eventName);

        // The list is created on first use; as a CopyOnWriteArrayList, it lets post() iterate
        // while other calls add or remove.
        if (subjectList == null) {

            subjectList = new CopyOnWriteArrayList<>();
            subjectMapper.put(eventName, subjectList);
        }

        Subject<T, T> subject = PublishSubject.create();
        subjectList.add(subject);

        return subject;
    }

    /**
     * Same as register(eventName), but the subject is subscribed to onNext on the main thread
     * before it is returned.
     */
    public <T> Observable<T> register(@NonNull Object eventName, @NonNull Action1<T> onNext) {
        List<Subject> subjectList = subjectMapper.get(eventName);
        if (subjectList == null) {
            subjectList = new CopyOnWriteArrayList<>();
            subjectMapper.put(eventName, subjectList);
        }
        Subject<T, T> subject = PublishSubject.create();
        subjectList.add(subject);
        Logc.d("uuok.register"+eventName+"  size:"+subjectList.size());

        subject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        onNext,
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        }
                );

        return subject;
    }

    /**
     * Every call appends a new subject, so two calls with the same class and event both get each
     * matching post.
     */
    public <T> Observable<T> registerToClassList(@NonNull Class classname, @NonNull Object eventName, @NonNull Action1<T> onNext) {

        ConcurrentHashMap<Object, List<Subject>> mapOb = maps.get(classname.getName());
        if(mapOb==null){
            mapOb = new ConcurrentHashMap<>();
            maps.put(classname.getName(),mapOb);
        }
        List<Subject> subjectList = mapOb.get(eventName);
        if(subjectList==null){
            subjectList = new ArrayList<>();
            mapOb.put(eventName, subjectList);
        }
        Subject<T, T> subject = PublishSubject.create();

        subject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        onNext,
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        }
                );


        // The subject is added after it has been subscribed, so a post never reaches it without an
        // observer.
        subjectList.add(subject);

        return subject;
    }
    /**
     * Holds at most one subject per class name and event. A second call replaces the existing
     * subject with a new one for the new onNext.
     */
    public <T> Observable<T> register(@NonNull Class classname, @NonNull Object eventName, @NonNull Action1<T> onNext) {

        // Keyed by the class's fully qualified name; the event key is used as given.
        ConcurrentHashMap<Object, Subject> mapOb = subjects.get(classname.getName());
        if(mapOb==null){
            mapOb = new ConcurrentHashMap<>();
            subjects.put(classname.getName(),mapOb);
        }
        Subject subs;
        {
            Subject<T, T> subject = PublishSubject.create();

            subject
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            onNext,
                            new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    throwable.printStackTrace();
                                }
                            }
                    );
            // The subject this replaces is not completed; its observer stays subscribed but no
            // longer receives posts.
            mapOb.put(eventName, subject);
            subs = subject;
        }



        return subs;
    }
    /**
     * Each class name yields at most one onNext per post, because this registry keeps one subject
     * per event.
     */
    private void postEvent(@NonNull Object eventName,@NonNull Object event){
        if(subjects.isEmpty()){
            return;
        }
        Collection<ConcurrentHashMap<Object, Subject>> values = subjects.values();
        for(ConcurrentHashMap<Object, Subject> classSubjects:values){
            if(classSubjects==null){
                continue;
            }
            Subject subject = classSubjects.get(eventName);
            if(subject==null){
                continue;
            }
            subject.onNext(event);
        }
    }
    /**
     * Same fan-out as postEvent, over the per-class lists filled by registerToClassList.
     */
    private void postEventToClassLists(@NonNull Object eventName,@NonNull Object event){
        if(maps.isEmpty()){
           return;
        }

        Collection<ConcurrentHashMap<Object, List<Subject>>> values = maps.values();
        for (ConcurrentHashMap<Object, List<Subject>> mapvalues:values){
            if(mapvalues==null){
                continue;
            }
            List<Subject> subjectList = mapvalues.get(eventName);
            if(isEmpty(subjectList)){
                continue;
            }
            for(int i=0;i<subjectList.size();i++){
                Subject subject = subjectList.get(i);
                if(subject==null){
                    continue;
                }
                subject.onNext(event);
            }
        }
    }

    /**
     * Clears only the registerToClassList registry. Subjects are not completed; their observers
     * simply stop receiving posts.
     */
    public void clearEvent(){
        if(maps==null||maps.isEmpty()){
            return;
        }
        Collection<ConcurrentHashMap<Object, List<Subject>>> values = maps.values();
        for(ConcurrentHashMap<Object, List<Subject>> mat:values){
            if(mat==null){
                continue;
            }
            mat.clear();
        }
        maps.clear();
    }


    /**
     * Also records the subscription and the subject under clazz, so clear(clazz) can undo the
     * registration later.
     */
    public <T> Observable<T> register(@NonNull Object eventName, @NonNull Action1<T> onNext, Class clazz) {
        Logc.d("uuu %% " + getClass().toString());
        List<Subject> subjectList = subjectMapper.get(eventName);

        if (subjectList == null) {

            subjectList = new CopyOnWriteArrayList<>();
            subjectMapper.put(eventName, subjectList);
        }

        Subject<T, T> subject = PublishSubject.create();
        subjectList.add(subject);

        Subscription subscription = subject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        onNext,
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        }
                );

        // A new list is only reachable after the put below, which writes the entry back on every
        // call.
        List<Subscription> subList = subscriptionMapper.get(clazz);
        if(subList==null){
            subList=new ArrayList<>();
        }
        subList.add(subscription);
        subscriptionMapper.put(clazz,subList);

        ConcurrentHashMap<Object,Observable<?>> objectobservableConcurrentHashMap = subcriber.get(clazz);
        if(objectobservableConcurrentHashMap==null){
            objectobservableConcurrentHashMap=new ConcurrentHashMap<>();
        }
        // Only the last subject per event stays recorded for this class; an earlier one for the
        // same event is overwritten here.
        objectobservableConcurrentHashMap.put(eventName,subject);
        subcriber.put(clazz,objectobservableConcurrentHashMap);
        return subject;
    }

    /**
     * 注销某个类下所有事件
     * @param clazz
     */
    public void clear(Class clazz) {
        // Cancels the handlers first, so they stop running even before their subjects leave
        // subjectMapper.
        unsubscribe(clazz);
        ConcurrentHashMap<Object, Observable<?>> objectobservableList = subcriber.get(clazz);
        if(objectobservableList==null){return;}
        Set<Object> it = objectobservableList.keySet();
        for(Object eventName:it){
            if(eventName==null){
                continue;
            }
            Observable<?> subject = objectobservableList.get(eventName);
            if(subject==null){continue;}
            // Removes only this exact subject from the shared list; other registrations under the
            // same name stay.
            unregister(eventName, subject);
        }

    }

    private void unsubscribe(Class clazz) {
        // remove() both fetches the list and drops the class entry, so a second call finds nothing
        // to cancel.
        List<Subscription> subList = subscriptionMapper.remove(clazz);
        if(subList!=null&&!subList.isEmpty()){
            Iterator<Subscription> it = subList.iterator();
            while(it.hasNext()){
                Subscription sub = it.next();
                sub.unsubscribe();
                it.remove();
            }
        }
    }

    public void unregister(@NonNull Class clazz) {

        clear(clazz);
    }
    /**
     * Drops the whole list for the name, including subjects that other callers registered; those
     * subjects are not completed.
     */
    public void unregister(@NonNull Object eventName) {
        List<Subject> subjectList = subjectMapper.get(eventName);

        if (subjectList != null) {
            subjectMapper.remove(eventName);
        }
    }

    /**
     * List.remove uses equals, so the caller must pass the same subject object that register
     * returned; an empty list also drops its name.
     */
    public RxBus unregister(@NonNull Object eventName, @NonNull Observable<?> observable) {
        List<Subject> subjectList = subjectMapper.get(eventName);

        if (subjectList != null) {
            subjectList.remove(observable);

            if (isEmpty(subjectList)) {
                subjectMapper.remove(eventName);
            }
        }

        return $();
    }

    /**
     * Uses the fully qualified class name as the event name, so a String payload posts under
     * "java.lang.String".
     */
    public void post(@NonNull Object content) {
        post(content.getClass().getName(), content);
    }

    public void post(@NonNull Object eventName, @NonNull Object content) {
        Logc.d("posteventName: " + eventName);
        List<Subject> subjectList = subjectMapper.get(eventName);

        if (!isEmpty(subjectList)) {
            // Iterates a snapshot of the list taken when the loop starts.
            for(Subject subject : subjectList){
                if(subject!=null){
                    subject.onNext(content);
                    Logc.d("eventName: " + eventName+" subject:"+subject.hasObservers());
                }

            }

        }
        // The same name and value then reach the per-class registries.
        postEvent(eventName,content);
        postEventToClassLists(eventName,content);
    }

}
