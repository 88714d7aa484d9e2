/*
 * Holds the user fields Gson reads from JSON and copies them onto an existing User in update, with
 * user_uuid written to the user's uuid field.
 */
package com.eltavik.model.importer;

import com.eltavik.model.User;
import com.google.gson.annotations.SerializedName;

/**
 * A class used to gson import a User
 */
public class UserImporter extends Importer<User> {
	@SerializedName("main_profile_uuid")
	private String mainProfileUuid;
	@SerializedName("user_uuid")
	private String userUuid;
	@SerializedName("email")
	private String email;

	@Override
	public void update (User user) {
		user.uuid = userUuid;
		user.mainProfileUuid = mainProfileUuid;
		user.email = email;
	}
}
