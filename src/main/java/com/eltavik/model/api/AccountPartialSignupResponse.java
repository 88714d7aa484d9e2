/*
 * Response to a partial signup that carries the email and profile name on top of the message and
 * success flag; it is either built from a request to load later or parsed at once from JSON.
 */
package com.eltavik.model.api;

import com.eltavik.model.api.importer.AccountPartialSignupResponseImporter;
import com.eltavik.model.importer.Importer;
import com.eltavik.utils.HttpRequest;

public class AccountPartialSignupResponse extends BaseMessageResponse {
    public String email;
    public String profileName;

    public AccountPartialSignupResponse(HttpRequest request) {
        super(request);
    }

    public AccountPartialSignupResponse(String json) {
        super(json);
    }

    @Override
    public final Importer getImporter() {
        return new AccountPartialSignupResponseImporter();
    }
}
