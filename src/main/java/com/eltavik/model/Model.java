/*
 * Base class for server-backed objects. load builds the subclass's request once and shares the
 * resulting promise among callers until it fails. loadRequest fulfills at once when already
 * loaded; otherwise it takes JSON from the cache for cacheable models or from Http.request, parses
 * it with the subclass importer, and then posts the importer's update onto the main looper,
 * fulfilling only after that. A failed parse or update leaves loaded false so a later load can try
 * again.
 */
package com.eltavik.model;

import android.os.Handler;
import android.os.Looper;

import com.darylteo.rx.promises.java.Promise;
import com.darylteo.rx.promises.java.functions.PromiseAction;
import com.eltavik.cache.Cache;
import com.eltavik.model.importer.Importer;
import com.eltavik.utils.Http;
import com.eltavik.utils.HttpRequest;
import com.eltavik.utils.Rest;

import java.io.Serializable;

public abstract class Model implements Serializable {
    /**
     * Created on first use and bound to the main looper, so importer updates always run on the UI
     * thread.
     */
    private static Handler mainHandler;
    public boolean loaded = false;
    public String uuid;
    /**
     * Transient, so a deserialized model starts with no pending load.
     */
    transient Promise<Void> pendingLoad = null;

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
     * Lower-cased simple class name plus uuid; for example an Album with uuid "A1" gives
     * "album-a1", so different classes with the same uuid get different keys.
     */
    public final String getCacheKey() {
        return (this.getClass().getSimpleName() + "-" + this.uuid).toLowerCase();
    }

    public final Promise<Void> loadRequest(HttpRequest request) {
        Promise promise = new Promise();
        String path=Rest.getUrl(request.path);
        // An already loaded model fulfills without any request or cache read; reset clears this.
        if(this.isLoaded()) {
            promise.fulfill((Void) null);
        } else {
            Promise jsonPromise =new Promise();
            // key stays null for models that are not cacheable, which tells ImportJsonAction not
            // to store the JSON.
            String key=null;
            String cachedJson=null;
            if(this.isCacheable()) {
                key=this.getCacheKey();
                cachedJson=Cache.getJson(key);
            }

            if(cachedJson!=null) {
                jsonPromise.fulfill(cachedJson);
            }
            else {
                // An HTTP failure rejects the outer promise directly instead of going through
                // jsonPromise.
                Http.request(path, request.method, request.params).then(new ForwardJsonAction(this, jsonPromise)).fail(new HttpFailureAction(this, promise));
            }
            // Cache hits and network answers both go through this same import chain.
            jsonPromise.then(new ImportJsonAction(this, key, promise)).fail(new ImportFailureAction(this, promise));
        }
        return promise;
    }

    public Promise<Void> load() {
        // Repeated calls while a load is in flight, or after it has succeeded, return the same
        // promise and send no new request.
        if(this.pendingLoad == null) {
            HttpRequest request=this.createRequest();
            this.pendingLoad = this.loadRequest(request);
            // forget the pending load on failure so a later call retries
            this.pendingLoad.fail(new ClearPendingLoadAction(this));
        }

        return this.pendingLoad;
    }

    /**
     * Clears both flags so the next load builds a new request and skips the loaded short cut; the
     * cached JSON is not removed, so a cacheable model may reload from the cache.
     */
    public final void reset() {
        this.loaded = false;
        this.pendingLoad = null;
    }

    static class ClearPendingLoadAction implements PromiseAction {
        final Model model;

        ClearPendingLoadAction(Model model) {
            this.model = model;
        }

        @Override
        public final void call(Object result) {
            model.pendingLoad = null;
        }
    }

    static class HttpFailureAction implements PromiseAction {
        final Model model;
        final Promise promise;

        HttpFailureAction(Model model, Promise promise) {
            this.model = model;
            this.promise = promise;
        }

        @Override
        public final void call(Object result) {
            Exception error=(Exception) result;
            this.promise.reject(error);
        }
    }

    static class ForwardJsonAction implements PromiseAction {
        final Model model;
        final Promise promise;

        ForwardJsonAction(Model model, Promise promise) {
            this.model = model;
            this.promise = promise;
        }

        @Override
        public final void call(Object result) {
            // Hands the response body to jsonPromise so it joins the same import path as a cache
            // hit.
            String json=(String) result;
            this.promise.fulfill(json);
        }
    }

    static class ImportFailureAction implements PromiseAction  {
        final Model model;
        final Promise promise;

        ImportFailureAction(Model model, Promise promise) {
            this.model = model;
            this.promise = promise;
        }

        @Override
        public final void call(Object result) {
            Exception error=(Exception) result;
            this.promise.reject(error);
        }
    }

    /**
     * Parses the JSON, marks the model as loaded, caches the JSON, then imports it.
     */
    static class ImportJsonAction implements PromiseAction {
        final Model model;
        final String cacheKey;
        final Promise promise;

        ImportJsonAction(Model model, String cacheKey, Promise promise) {
            this.model = model;
            this.cacheKey = cacheKey;
            this.promise = promise;
        }

        @Override
        public final void call(Object result) {
            String json=(String) result;
            Model model=this.model;

            Importer importer=null;
            try {
                // fromJson returns the importer that later applies the parsed data to the model.
                importer=model.getImporter().fromJson(json);
            }
            catch(Exception error) {
                // parse error
                error.printStackTrace();
                promise.reject(error);
                return;
            }
            // Set once the JSON parses, so a failed parse leaves the model to be loaded again; an
            // import failure clears it in ApplyImportTask.
            model.loaded = true;
            if(model.isCacheable() && this.cacheKey!=null) {
                // Only JSON that parses is stored, so a later load does not read a broken answer.
                Cache.putJson(this.cacheKey, json);
            }

            // The update is posted to the main looper, so the promise settles only after the model
            // has been changed there, not when parsing finishes.
            Model.getMainHandler().post(new ApplyImportTask(this, importer));

        }

        static class ApplyImportTask implements Runnable {
            final ImportJsonAction parent;
            final Importer importer;

            ApplyImportTask(ImportJsonAction parent, Importer importer) {
                this.parent = parent;
                this.importer = importer;
            }

            @Override
            public void run() {
                // A null importer skips the update and still fulfills.
                if(this.importer != null) {
                    try {
                        this.importer.update(this.parent.model);
                    } catch(Exception error) {
                        // import error
                        error.printStackTrace();
                        // Undoes the loaded flag set before posting, but the JSON already stored
                        // in the cache stays.
                        this.parent.model.loaded = false;
                        this.parent.promise.reject(error);
                        return;
                    }
                }

                this.parent.promise.fulfill((Void)null);
            }
        }
    }
}
