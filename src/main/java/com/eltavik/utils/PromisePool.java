package com.eltavik.utils;

import com.darylteo.rx.promises.java.Promise;
import com.darylteo.rx.promises.java.functions.PromiseAction;

/**
 * Waits for a known number of promises. promise settles once all of them have settled: it
 * fulfills when every one fulfilled, and otherwise rejects with the first rejection's reason. A
 * pool of zero fulfills at once.
 */
public class PromisePool {
    public final Promise<Void> promise = new Promise<Void>();
    private int remaining;
    private boolean failed = false;
    private Exception failure;

    public PromisePool(int count) {
        this.remaining = count;
        // A count of zero or less fulfills at once. Promises added later then settle an already
        // settled promise.
        if (count <= 0) {
            this.promise.fulfill(null);
        }
    }

    public <T> void add(Promise<T> added) {
        added.then(new PromiseAction<T>() {
            @Override
            public void call(T value) {
                // Fulfilled and rejected promises both count against remaining.
                settled(null, false);
            }
        }, new PromiseAction<Exception>() {
            @Override
            public void call(Exception e) {
                settled(e, true);
            }
        });
    }

    private void settled(Exception e, boolean rejected) {
        synchronized (this) {
            // Only the first rejection's reason is kept; later ones are ignored.
            if (rejected && !failed) {
                failed = true;
                failure = e;
            }
            remaining--;
            if (remaining != 0) {
                return;
            }
        }
        // The pool promise is settled outside the lock, so its callbacks never run while the lock
        // is held.
        if (failed) {
            promise.reject(failure);
        } else {
            promise.fulfill(null);
        }
    }
}
