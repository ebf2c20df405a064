/*
 * Watches network reachability on a background thread by opening a connection to a fixed HTTP URL
 * with three-second timeouts. Only a change of state is reported: on regaining the connection it
 * posts "internet" on RxBus and notifies observers with 1, and on losing it it posts "nointernet"
 * and notifies with 2. After each probe the thread waits on a shared lock. The looper thread from
 * loop() and the wake thread from wakeup() end that wait by calling notifyAll. release() stops all
 * three.
 */
package com.calsalio.basic.base.helper;

import com.calsalio.basic.base.RxBus;
import com.calsalio.basic.base.helper.ob.InternetObservable;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class InternetManaeger extends InternetObservable implements Runnable{

	/**
	 * Starts true, so a first probe that succeeds reports nothing and only a first failure is
	 * posted.
	 */
	private boolean bHasInternet = true;
	private Thread inetThread = null;
	private int loopTime = 1000;

	private boolean working = true;
	/**
	 * Set false during a probe, so the looper only triggers a new probe once the previous one has
	 * finished.
	 */
	private boolean onceOver = true;

	private Thread wake;
	 private Thread looper ;

	private byte[] lock = new byte[0];

	public static volatile InternetManaeger instance;
	/**
	 * Starting the probe thread in the constructor means the first probe runs at once, before
	 * loop() or wakeup() is called.
	 */
	public InternetManaeger() {
		 if (inetThread == null) {
			inetThread = new Thread(this, "interstatusthread");
			inetThread.start();
		}
	}

	public static InternetManaeger getInstnce() {
		if (instance == null) {
			synchronized (InternetManaeger.class) {
				if (instance == null) {
					instance = new InternetManaeger();
				}
			}
		}
		return instance;
	}

	@Override
	public void run() {

		synchronized (lock) {
		
			while (working) {
				URL url;
				URLConnection uc = null;

				try {
					url = new URL("http://www.baidu.com");
					uc = url.openConnection();
					uc.setReadTimeout(3000);
					uc.setConnectTimeout(3000);
					onceOver = false;
					uc.connect();
					uc.getDate();
					if (bHasInternet != true) {
						bHasInternet = true;
						RxBus.getInstance().post("internet", "internet is ok");
						notifyObservers(1);
					}

				} catch (Exception e) {
					e.printStackTrace();
					if (bHasInternet == true) {
						bHasInternet = false;
						RxBus.getInstance().post("nointernet", "no internet");
						notifyObservers(2);
					}

				}finally{
					if (uc instanceof HttpURLConnection) {
						((HttpURLConnection) uc).disconnect();
					}
					onceOver = true;
				}
				try {
					// Releases the lock and sleeps until the looper or wake thread calls
					// notifyAll; once release() has cleared working, the loop ends.
					lock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
			
		}

	}
	
	/**
	 * The first call starts a thread that notifies once and then waits; each later call interrupts
	 * that thread, which makes it notify again.
	 */
	public void wakeup() {
		if (wake != null) {
			wake.interrupt();
		}else {
			wake = new Thread(new Runnable() {
				
				@Override
				public void run() {
					synchronized (lock) {
						boolean notify = true;
						for (;;) {
							if (notify) {
								lock.notifyAll();
							}
							if (!working) break;
							notify = false;
							
							try {
								lock.wait();
							} catch (InterruptedException e) {
								notify = true;
								e.printStackTrace();
							}
						}
					}
					
				}
			}, "wakeup");
			wake.start();
		}
		
	}

	public InternetManaeger loop(int milis) {
		// Values below 3000 are ignored: loop(500) keeps the interval at 1000 ms, and loop(5000)
		// sets it to 5000 ms.
		if (milis>=3000) {
			loopTime = milis;
		}
		 // A later call interrupts the running looper, so it notifies at once and uses the new
		 // loopTime in its next wait.
		 if (looper != null) {
			looper.interrupt();
		}else {
			looper = new Thread(new Runnable() {

				@Override
				public void run() {

				synchronized (lock) {
					for (;;)
					{
					if (onceOver) {
						lock.notifyAll();
					}
					
					if (!working) return;
								
				
					try {
						// Timed wait, so a probe is triggered about every loopTime milliseconds;
						// the lock is released during the wait so the probe thread can run.
						lock.wait(loopTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				}
				}
			}, "looper");
				looper.start();
		}
		return this;
	}
	public void release() {
		// Cleared before the wakeup, so both the probe loop and the wake thread see false and exit
		// after being notified.
		working = false;
		wakeup();
		synchronized (InternetManaeger.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}
}
