/*
 * Reads active_profile_uuid and user from the sign-in reply and copies them after the base status
 * handling. The user is passed on as the importer itself, not applied to a User here.
 */
package com.eltavik.model.api.importer;

import com.eltavik.model.api.AccountSigninResponse;
import com.eltavik.model.importer.UserImporter;
import com.google.gson.annotations.SerializedName;

public class AccountSigninResponseImporter extends BaseMessageResponseImporter<AccountSigninResponse> {
    @SerializedName("active_profile_uuid")
    private String activeProfileUuid;
    @SerializedName("user")
    private UserImporter user;

    @Override
    public void update(AccountSigninResponse instance) {
        super.update(instance);
        instance.activeProfileUuid = this.activeProfileUuid;
        instance.user = this.user;
    }
}
