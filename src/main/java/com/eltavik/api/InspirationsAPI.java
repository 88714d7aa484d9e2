package com.eltavik.api;

import com.darylteo.rx.promises.java.Promise;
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
    public static Promise<InspirationsResponse> getInspirations(String after) {
        final Promise promise = new Promise<>();

        // The feed is keyed by the main profile of the shared User, so that profile must be set
        // before this call.
        String url = String.format("inspirations/%s/", User.getInstance().mainProfileUuid);

        HashMap<String, String> params = new HashMap<>();
        // With a null cursor no "after" parameter is sent and the first page is requested.
        if (after != null) {
            params.put("after", after);
        }
        HttpRequest request = new HttpRequest(Http$METHOD.GET, url, params);
        final InspirationsResponse response = new InspirationsResponse(request);
        
        // Both success and failure are forwarded to the promise returned here, not to the load
        // chain.
        response
            .load()
            .then(new InspirationsAPI$2(promise, response))
            .fail(new InspirationsAPI$1(promise));
        
        return promise;
    }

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
            // Any other model type rejects the promise at once, and no request is made.
            promise.reject(new InspirationsAPI$InspirationException("Cannot save inspiration for \"" + model.getClass().getSimpleName() + "\""));
        }
        
        // A null type means the promise was already rejected above.
        if (type != null) {
            String url = String.format("inspirations/%s/%s/", type, model.uuid);

            HttpRequest request = new HttpRequest(Http$METHOD.POST, url, null);
            final MessageResponse response = new MessageResponse(request);

            response.load()
                .then(new InspirationsAPI$4(promise, response))
                .fail(new InspirationsAPI$3(promise));
        }

        return promise;
    }
}
