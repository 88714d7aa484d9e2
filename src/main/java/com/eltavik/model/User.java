/*
 * User holds the signed-in user as one shared instance reached through getInstance; the private
 * constructor allows no other instance. Its data comes from a GET to "user/" with no parameters,
 * which a UserImporter parses.
 */
package com.eltavik.model;

import com.eltavik.model.importer.Importer;
import com.eltavik.model.importer.UserImporter;
import com.eltavik.utils.Http$METHOD;
import com.eltavik.utils.HttpRequest;

import java.io.Serializable;

public class User extends Model implements Serializable {
    private static User instance = null;
    /** user's main profile uuid */
    public String mainProfileUuid;
    public String email;

    private User() {}

    @Override
    public final Importer getImporter() {
        return new UserImporter();
    }

    @Override
    protected final HttpRequest createRequest() {
        HttpRequest request = new HttpRequest(Http$METHOD.GET, "user/", null);
        return request;
    }

    @Override
    public String toString() {
        // isLoaded is boxed so that it can be formatted with %s alongside the string fields.
        return String.format("User{uuid='%s', main_profile_uuid='%s', email='%s', isLoaded=%s}", this.uuid, this.mainProfileUuid, this.email, Boolean.valueOf(this.isLoaded()));
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call; its
     * fields stay unset until an importer updates it.
     */
    public static User getInstance(){
        if (instance == null) {
            instance = new User();
        }
        return instance;
    }
}
