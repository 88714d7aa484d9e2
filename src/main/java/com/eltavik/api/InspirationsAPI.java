/*
 * Reads the main profile's inspirations, one page at a time after an optional cursor, and saves a
 * playlist, media or profile as an inspiration. Each public method makes its own outer promise and
 * returns it at once. The nested PromiseAction classes then settle that promise: they fulfil it
 * with the captured response object when load() succeeds, or reject it with the load error. A
 * model of any other type rejects the outer promise without sending a request.
 */
package com.eltavik.api;

import com.darylteo.rx.promises.java.Promise;
import com.darylteo.rx.promises.java.functions.PromiseAction;
import com.eltavik.model.Media;
import com.eltavik.model.Model;
import com.eltavik.model.Playlist;
import com.eltavik.model.Profile;
import com.eltavik.model.User;
import com.eltavik.model.api.InspirationsResponse;
import com.eltavik.model.api.MessageResponse;
import com.eltavik.utils.Http$METHOD;
import com.eltavik.utils.HttpRequest;

import java.util.HashMap;

public class InspirationsAPI {
    /**
     * A null after leaves the parameter out and so asks for the first page. The URL takes the main
     * profile uuid from User.getInstance() at call time.
     */
    public static Promise<InspirationsResponse> getInspirations(String after) {
        final Promise promise = new Promise<>();

        String url = String.format("inspirations/%s/", User.getInstance().mainProfileUuid);

        HashMap<String, String> params = new HashMap<>();
        if (after != null) {
            params.put("after", after);
        }
        HttpRequest request = new HttpRequest(Http$METHOD.GET, url, params);
        final InspirationsResponse response = new InspirationsResponse(request);
        
        // The chain built here is not returned, so callers only see the outer promise, which the
        // resolver or the error forwarder settles.
        response
            .load()
            .then(new InspirationsResolver(promise, response))
            .fail(new InspirationsErrorForwarder(promise));
        
        return promise;
    }

    /**
     * The path segment comes from the runtime class, so a Playlist with uuid u posts to
     * inspirations/playlist/u/.
     */
    public static Promise<MessageResponse> saveInspiration(Model model) {
        Promise promise = new Promise<>();

        String type = null;
        if (model instanceof Playlist) {
            type = "playlist";
        }
        else if (model instanceof Media) {
            type = "media";
        }
        else if (model instanceof Profile) {
            type = "profile";
        }
        else {
            // Here type stays null, so the check below skips the request and the already rejected
            // promise is returned.
            promise.reject(new InspirationsAPI$InspirationException("Cannot save inspiration for \"" + model.getClass().getSimpleName() + "\""));
        }
        
        if (type != null) {
            String url = String.format("inspirations/%s/%s/", type, model.uuid);

            HttpRequest request = new HttpRequest(Http$METHOD.POST, url, null);
            final MessageResponse response = new MessageResponse(request);

            response.load()
                .then(new SaveResolver(promise, response))
                .fail(new SaveErrorForwarder(promise));
        }

        return promise;
    }

    /**
     * Forwards a failed inspirations load to the outer promise, and the cast expects the failure
     * value to be an Exception.
     */
    static final class InspirationsErrorForwarder implements PromiseAction {
        final Promise promise;

        InspirationsErrorForwarder(Promise promise) {
            super();
            this.promise = promise;
        }

        @Override
        public final void call(Object e) {
            promise.reject(((Exception) e));
        }
    }

    /**
     * Discards the loaded data and fulfils the outer promise with the response object captured at
     * construction.
     */
    static final class InspirationsResolver implements PromiseAction {
        final Promise promise;
        final InspirationsResponse response;

        InspirationsResolver(Promise promise, InspirationsResponse response) {
            super();
            this.promise = promise;
            this.response = response;
        }

        @Override
        public final void call(Object data) {
            promise.fulfill(this.response);
        }
    }

    /**
     * Forwards a failed save to the outer promise, with the same Exception cast as above.
     */
    static final class SaveErrorForwarder implements PromiseAction {
        final Promise promise;

        SaveErrorForwarder(Promise promise) {
            super();
            this.promise = promise;
        }

        @Override
        public final void call(Object e) {
            promise.reject(((Exception) e));
        }
    }

    /**
     * Fulfils the outer save promise with the captured message response.
     */
    static final class SaveResolver implements PromiseAction {
        final Promise promise;
        final MessageResponse response;

        SaveResolver(Promise promise, MessageResponse response) {
            super();
            this.promise = promise;
            this.response = response;
        }

        @Override
        public final void call(Object pr) {
            promise.fulfill(this.response);
        }
    }
}
