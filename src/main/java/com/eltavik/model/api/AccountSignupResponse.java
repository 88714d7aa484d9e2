/*
 * Signup response that extends BaseResponse directly and keeps its own message field, which its
 * importer fills by joining a list of entries. It has no success flag.
 */
package com.eltavik.model.api;

import com.eltavik.model.api.importer.AccountSignupResponseImporter;
import com.eltavik.model.importer.Importer;
import com.eltavik.model.importer.UserImporter;
import com.eltavik.utils.HttpRequest;

public class AccountSignupResponse extends BaseResponse {
    public String activeProfileUuid;
    public String message;
    public UserImporter user;

    public AccountSignupResponse(HttpRequest request) {
        super(request);
    }

    public AccountSignupResponse(String json) {
        super(json);
    }

    @Override
    public final Importer getImporter() {
        return new AccountSignupResponseImporter();
    }
}
