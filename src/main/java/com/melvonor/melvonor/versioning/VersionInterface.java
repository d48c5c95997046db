/*
 * Retrofit endpoint that GETs VersionInfo from the configured base URL itself.
 */
package com.melvonor.melvonor.versioning;

import retrofit2.Call;
import retrofit2.http.GET;

public interface VersionInterface {
	@GET("./")
	Call<VersionInfo> getVersion();
}
