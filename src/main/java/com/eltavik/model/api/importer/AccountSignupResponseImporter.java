/*
 * Reads the signup reply and copies the active profile uuid and the raw user importer to the
 * response. It turns the message field, a list of lists, into one newline-separated string. When
 * message is absent, the response message stays as it was.
 */
package com.eltavik.model.api.importer;

import android.text.TextUtils;

import com.eltavik.model.api.AccountSignupResponse;
import com.eltavik.model.importer.Importer;
import com.eltavik.model.importer.UserImporter;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AccountSignupResponseImporter extends Importer<AccountSignupResponse> {
    @SerializedName("active_profile_uuid")
    private String activeProfileUuid;
    @SerializedName("message")
    private ArrayList<ArrayList<String>> message;
    @SerializedName("user")
    private UserImporter user;

    @Override
    public void update(AccountSignupResponse instance) {
        instance.activeProfileUuid = this.activeProfileUuid;
        instance.user = this.user;
        if (this.message != null) {
            // Each entry holds the message text at index 1
            ArrayList<String> texts = new ArrayList();
            for (ArrayList<String> current : this.message) {
                // Every entry needs an index 1, or get throws; for example,
                // [["email","Taken"],["name","Short"]] gives "Taken\nShort".
                texts.add(current.get(1));
            }
            instance.message = TextUtils.join("\n", texts);
        }
    }
}
