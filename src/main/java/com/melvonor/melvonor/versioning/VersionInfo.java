/*
 * Gson model of the version-check reply: a timestamp, a state string, and a nested response with
 * the version's name, code, since value, publish text, platform and context. The getters fill in
 * defaults so readers do not get null: a missing response becomes an empty VersionResponse, a
 * missing code reads as "0", and missing publish text comes back as an empty string.
 */
package com.melvonor.melvonor.versioning;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class VersionInfo {
	@Expose
	@SerializedName("timestamp")
	public String timestamp;

	@Expose
	@SerializedName("state")
	public String state;

	@Expose
	@SerializedName("response")
	public VersionResponse response;

	public VersionInfo.VersionResponse getResponse() {
		// When response is null, a new empty object is returned on every call and never stored, so
		// changes made to it are lost.
		return this.response == null ? new VersionResponse() : this.response;
	}

	@Override
	public String toString() {
		return "Version{" + "uuid=" + this.timestamp + "title=" + state + "response=" + response + "}";
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// The class must match exactly, so an instance never equals a subclass; all three fields
		// must match, and response is compared through VersionResponse.equals.
		if (o == null || VersionInfo.class != o.getClass()) {
			return false;
		}

		VersionInfo version = (VersionInfo) o;

		return Objects.equals(timestamp, version.timestamp) && Objects.equals(state, version.state) && Objects.equals(response, (version.response));
	}

	public class VersionResponse {
		@Expose
		@SerializedName("version_name")
		public String versionName;

		@Expose
		@SerializedName("version_code")
		public String versionCode;

		/**
		 * This is a primitive long, so it stays 0 when the key is absent from the JSON.
		 */
		@Expose
		@SerializedName("since")
		public long since;

		@Expose
		@SerializedName("published")
		public String published;

		@Expose
		@SerializedName("platform")
		public String platform;

		@Expose
		@SerializedName("context")
		public String context;

		public String getPublished() { return published == null ? "" : published; }

		public String getVersionCode() { return versionCode == null ? "0" : versionCode; }

		@Override
		public String toString() {
			return "Response{" + "versionName=" + versionName +  "versionCode=" + versionCode + "since=" + since + "published=" + published + "platform=" + platform + "context=" + context + "}";
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			if (o == null || VersionResponse.class != o.getClass()) {
				return false;
			}

			VersionResponse response = (VersionResponse) o;

			return since == response.since && Objects.equals(versionName, response.versionName) && Objects.equals(versionCode, response.versionCode) && Objects.equals(published, response.published) && Objects.equals(platform, response.platform) && Objects.equals(context, response.context);
		}
	}
}
