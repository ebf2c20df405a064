package com.calsalio.basic.base.helper.ob;

import java.util.Observable;

/**
 * Observable of the internet state: observers get 1 (online) or 2 (offline).
 */
public class InternetObservable extends Observable {

    public void notifyObservers(int state) {
        setChanged();
        super.notifyObservers(state);
    }
}
