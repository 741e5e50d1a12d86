/*
 * A static publish/subscribe hub that delivers asynchronous request events to observers registered
 * per event type. publishEvent looks up the subscribers for an event and builds one notification
 * per subscriber. Notifications for UI-thread subscribers go into a shared queue, and the Handler
 * created by initializeInUIThread runs cmdPublishEvent to drain them. Other subscribers are called
 * at once on the publisher's thread. Dispatch maps each operation to the matching observer
 * callback, with side effects for BackendSync completion and for errors.
 */
package com.garnelix.harmonyhub.sdk.imp;

import android.os.Handler;
import android.os.Looper;

import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.sdk.AsyncEventMessage;
import com.garnelix.harmonyhub.sdk.IAsyncRequestObserver;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.SDKManager.EventType;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.NoSuchElementException;

public class EventManager{
	private static IHub mHub;
	
	public static class EventSubscriber {
		public boolean mRequestUIThread;
		public IAsyncRequestObserver mObserver;
		public EventSubscriber(boolean requestUIThread, IAsyncRequestObserver observer) {
			super();
			mRequestUIThread = requestUIThread;
			mObserver = observer;
		}
		@Override
		public boolean equals(Object o) {
			if(!(o instanceof EventSubscriber))
				return false;
			EventSubscriber e = (EventSubscriber)o;
			return mObserver.equals(e.mObserver);
		}
	}
	
	public enum EventOperation{
		AdditionInfo,
		Complete,
		Error,
		Progress,
	}

	public static class EventNotification{
		public IAsyncRequestObserver mObserver;
		public EventType mEvent;
		EventOperation mOperation;
		AsyncEventMessage mInfo;
		public EventNotification(IAsyncRequestObserver pObserver,EventType event,
				EventOperation operation,AsyncEventMessage info){
					mObserver = pObserver;
					mEvent = event;
					mOperation = operation;
					mInfo = info;
		}
	}

	/**
	 * One subscriber list per event type. A list is created on first registration for that type
	 * and is never removed.
	 */
	private static HashMap<EventType, ArrayList<EventSubscriber>> eventList = new HashMap<EventType, ArrayList<EventSubscriber>>();
	/**
	 * Notifications waiting for the UI thread. Each queued item gets its own Handler post, so each
	 * run of cmdPublishEvent takes exactly one item in FIFO order.
	 */
	private static ArrayDeque<EventNotification> queue = new ArrayDeque<EventNotification>();
	private static Handler mHandler = null;

	public static void publishEvent(EventType event, EventOperation operation,AsyncEventMessage info ){
		if (eventList.containsKey(event)){
			ArrayList<EventSubscriber> observers = eventList.get(event);
			if (!observers.isEmpty()){
				// Holding the list lock stops other threads changing the list; iteration runs
				// over a copy so a subscriber may unregister itself from its callback.
				synchronized (observers) {
					for (EventSubscriber subscriber : new ArrayList<EventSubscriber>(observers)) {
						EventNotification item = new EventNotification(subscriber.mObserver, event, operation, info);
						if(subscriber.mRequestUIThread){
							synchronized (queue) {
								queue.offerLast(item);
							}
							// initializeInUIThread must have run before this point, since mHandler
							// starts as null.
							mHandler.post(cmdPublishEvent);
						} else{
							// The callback runs on the caller's thread while the observers lock is
							// still held.
							publishEvent(item);
						}
					}
				}
			}
		}
	}

	private static void publishEvent(EventNotification object){
		switch(object.mOperation){
			case Complete:
				// A completed BackendSync marks the daily digest as synced and commits it before
				// the observer is told.
				if(object.mEvent == EventType.BackendSync){
					((Session)Session.getAppContext()).getmDailyDigest().setSync(1);
					((Session)Session.getAppContext()).dailyDigestCommit();
				}
				object.mObserver.onComplete(object.mEvent, object.mInfo);
				break;
			case AdditionInfo:
				object.mObserver.onAdditionalInfoRequired(object.mEvent, object.mInfo);
				break;
			case Error:
				object.mObserver.onError(object.mEvent, object.mInfo);
				// After the observer handles the error, the hub set through setHub, if any, has
				// its step error reset.
				if(mHub != null)
					mHub.resetStepError();
				break;
			case Progress:
				object.mObserver.onProgress(object.mEvent, object.mInfo);
				break;
		}
		
	}
	private static final Runnable cmdPublishEvent = new Runnable() {
		@Override
		public void run() {
			// The queue is checked outside the lock. A concurrent removal that empties it is
			// caught below and logged.
			if(queue.size() > 0){
				try {
					EventNotification msg;
					synchronized (queue) {
						msg = queue.removeFirst();
					}
					publishEvent(msg);
				} catch (NoSuchElementException e) {
					Logger.error("EventManager", "cmdPublishEvent", "NoSuchElementException", e);
				}
			}
			
		}
	};

	public static void initializeInUIThread(Looper uiLooper){
		// Only the first call creates the Handler. Looper arguments on later calls are ignored.
		if(mHandler != null){
			return;
		}
		mHandler = new Handler(uiLooper);
	}
	public static synchronized boolean registerAsyncObserver(EventType event, IAsyncRequestObserver pObserver, boolean callInUIThread){
		ArrayList<EventSubscriber> observers;
		if (EventManager.eventList.containsKey(event)){
			observers = EventManager.eventList.get(event);
		} else {
			observers = new ArrayList<EventSubscriber>();
			EventManager.eventList.put(event, observers);
		}
		synchronized (observers) {
			EventSubscriber subscriber = new EventSubscriber(callInUIThread, pObserver);
			// contains compares by observer only, so re-registering the same observer with a
			// different thread flag returns false and keeps the old flag.
			if(!observers.contains(subscriber)){
				observers.add(subscriber);
				return true;
			}
			return false;
		}
	}
	public static void setHub(IHub hub){
		mHub = hub;
	}
	public static synchronized boolean unRegisterAsyncObserver(EventType event, IAsyncRequestObserver pObserver){
		synchronized (eventList) {
			if (EventManager.eventList.containsKey(event)){
				ArrayList<EventSubscriber> observers = EventManager.eventList.get(event);
				synchronized (observers) {
					// The false flag does not matter here, because equals matches on the observer
					// alone.
					boolean ret = observers.remove(new EventSubscriber(false, pObserver));
					return ret;
				}
			}
			return false;
		}
	}

}
