package com.eltavik.model;

import android.os.Handler;
import android.os.Looper;

import com.darylteo.rx.promises.java.Promise;
import com.eltavik.cache.Cache;
import com.eltavik.model.importer.Importer;
import com.eltavik.utils.Http;
import com.eltavik.utils.HttpRequest;
import com.eltavik.utils.Rest;

import java.io.Serializable;

/**
 * loaded marks that a response was parsed, and pendingLoad makes concurrent load() calls share one
 * request.
 */
public abstract class Model implements Serializable {
    private static Handler mainHandler;
    public boolean loaded = false;
    public String uuid;
    /**
     * Transient, so a deserialized model starts with no pending load.
     */
    transient Promise<Void> pendingLoad = null;

    /**
     * Import runs on the main looper through this handler, which is created lazily.
     */
    protected static Handler getMainHandler() {
        if(mainHandler == null) {
            mainHandler =  new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public abstract Importer getImporter();

    protected abstract HttpRequest createRequest();

    public boolean isLoaded() {
        return this.loaded;
    }

    public boolean isCacheable() {
        return false;
    }

    /**
     * Example: Profile with uuid "AB1" gives the key "profile-ab1".
     */
    public final String getCacheKey() {
        return (this.getClass().getSimpleName() + "-" + this.uuid).toLowerCase();
    }

    public final Promise<Void> loadRequest(HttpRequest request) {
        Promise promise = new Promise();
        String path=Rest.getUrl(request.path);
        new StringBuilder("load ").append(request.path);
        // An already loaded model resolves at once without any network or cache access.
        if(this.isLoaded()) {
            promise.fulfill((Void) null);
        } else {
            Promise promiseA =new Promise();
            String key=null;
            String cachedJson=null;
            if(this.isCacheable()) {
                key=this.getCacheKey();
                cachedJson=Cache.getJson(key);
            }

            // A cache hit skips HTTP, but the JSON still goes through the same import path below.
            if(cachedJson!=null) {
                promiseA.fulfill(cachedJson);
            }
            else {
                // An HTTP failure rejects the outer promise directly instead of going through
                // promiseA.
                Http.request(path, request.method, request.params).then(new Model$3(this, promiseA)).fail(new Model$2(this, promise));
            }
            promiseA.then(new Model$5(this, key, promise)).fail(new Model$4(this, promise));
        }
        return promise;
    }

    /**
     * The request is created only for the first call, and later calls get the same promise.
     */
    public Promise<Void> load() {
        if(this.pendingLoad == null) {
            HttpRequest request=this.createRequest();
            this.pendingLoad = this.loadRequest(request);
            // forget the pending load on failure so a later call retries
            this.pendingLoad.fail(new Model$1(this));
        }

        return this.pendingLoad;
    }

    /**
     * Both fields must be cleared together, or the next load() would return the old finished
     * promise.
     */
    public final void reset() {
        this.loaded = false;
        this.pendingLoad = null;
    }
}
