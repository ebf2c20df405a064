/*
 * Lazily created shared instance with no state of its own; the volatile field and the
 * double-checked lock make getInstance create it at most once.
 */
package com.calsalio.bind.ui;

public class HeTBindSDK {
    private static volatile HeTBindSDK instance;
    public static  HeTBindSDK getInstance(){
        if(instance==null){
            synchronized (HeTBindSDK.class){
                if(instance==null){
                    instance=new HeTBindSDK ();
                }
            }
        }
        return instance;
    }
}
