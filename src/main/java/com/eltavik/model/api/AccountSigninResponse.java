/*
 * Sign-in response that holds the active profile uuid and the user data as an unapplied
 * UserImporter, plus the message and success flag. It is built from a request or parsed straight
 * from JSON.
 */
package com.eltavik.model.api;

import com.eltavik.model.api.importer.AccountSigninResponseImporter;
import com.eltavik.model.importer.Importer;
import com.eltavik.model.importer.UserImporter;
import com.eltavik.utils.HttpRequest;

public class AccountSigninResponse extends BaseMessageResponse {
    public String activeProfileUuid;
    public UserImporter user;

    public AccountSigninResponse(HttpRequest request) {
        super(request);
    }

    public AccountSigninResponse(String json) {
        super(json);
    }

    @Override
    public final Importer getImporter() {
        return new AccountSigninResponseImporter();
    }
}
