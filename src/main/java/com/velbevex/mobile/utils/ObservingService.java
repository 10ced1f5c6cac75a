/*
 * Keeps one lazily built instance that maps each topic string to its own Observable, created the
 * first time an observer is added under that topic. Removing from a topic nobody joined does
 * nothing, and posting to it is dropped. Registration and lookup lock the instance, but observers
 * are called on the posting thread after that lock is released, so an observer can add or remove
 * observers while being notified without waiting on the service's lock.
 */
package com.velbevex.mobile.utils;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

/**
 * Topic-based notification centre: observers added under a topic are told of every notification
 * posted to that topic, with its data.
 */
public class ObservingService {

    private static ObservingService mInstance;

    /**
     * Only grows: a topic keeps its Observable even after its last observer is removed.
     */
    private final HashMap<String, TopicObservable> mObservables = new HashMap<>();

    private ObservingService() {
    }

    public static synchronized ObservingService instance() {
        if (mInstance == null) {
            mInstance = new ObservingService();
        }
        return mInstance;
    }

    public synchronized void addObserver(String topic, Observer observer) {
        TopicObservable observable = mObservables.get(topic);
        if (observable == null) {
            observable = new TopicObservable();
            mObservables.put(topic, observable);
        }
        observable.addObserver(observer);
    }

    public synchronized void removeObserver(String topic, Observer observer) {
        TopicObservable observable = mObservables.get(topic);
        if (observable != null) {
            observable.deleteObserver(observer);
        }
    }

    public void postNotification(String topic, Object data) {
        TopicObservable observable;
        // Only the lookup is locked, so a slow observer does not hold up other posts or
        // registrations.
        synchronized (this) {
            observable = mObservables.get(topic);
        }
        if (observable != null) {
            observable.post(data);
        }
    }

    /**
     * Observable only notifies after setChanged, which is protected.
     */
    private static class TopicObservable extends Observable {
        void post(Object data) {
            // notifyObservers does nothing unless the changed flag is set, and it clears the flag
            // again, so every post must set it first.
            setChanged();
            notifyObservers(data);
        }
    }
}
