/*
 * Gson fills this class from an authorize reply: an int status and a nested data object holding
 * the auth_id string. Unlike the other reply classes here, it reads no "reason" text and has no
 * toString override.
 */
package com.dorvono.protocol;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AuthorizeResponse {

	@Expose
	@SerializedName("data")
	private AuthData data;
	/**
	 * Primitive int, so a missing status key reads as 0.
	 */
	@Expose
	@SerializedName("status")
	private int status;

	public AuthData getData() {
		return data;
	}

	public int getStatus() {
		return status;
	}

	public void setData(AuthData data) {
		this.data = data;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public class AuthData {

		@Expose
		@SerializedName("auth_id")
		private String authId;

		public String getAuthId() {
			return authId;
		}

		public void setAuthId(String authId) {
			this.authId = authId;
		}

	}
}
