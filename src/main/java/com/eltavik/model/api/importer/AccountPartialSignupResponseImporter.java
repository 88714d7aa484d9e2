/*
 * Reads email and profile_name from the partial signup reply. update first applies the base status
 * and message, then copies both fields onto the response.
 */
package com.eltavik.model.api.importer;

import com.eltavik.model.api.AccountPartialSignupResponse;
import com.google.gson.annotations.SerializedName;

public class AccountPartialSignupResponseImporter extends BaseMessageResponseImporter<AccountPartialSignupResponse> {
    private String email;
    @SerializedName("profile_name")
    private String profileName;

    @Override
    public void update(AccountPartialSignupResponse instance) {
        super.update(instance);
        instance.profileName = this.profileName;
        instance.email = this.email;
    }
}
