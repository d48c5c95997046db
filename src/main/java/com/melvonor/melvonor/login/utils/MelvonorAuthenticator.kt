package com.melvonor.melvonor.login.utils

import android.content.Context
import com.melvonor.melvonor.AppDefaults
import com.melvonor.melvonor.login.endpoint.Login
import com.melvonor.melvonor.login.endpoint.LoginModel
import com.melvonor.melvonor.login.jobs.LoginRequester
import com.melvonor.melvonor.utils.helpers.DefaultEndpointProvider
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * On a 401 logs in again with the stored login and password, as the whoami refresh does, and
 * retries the request once with the new tokens. The login call itself is never retried, so its
 * 401 still reaches the caller.
 */
class MelvonorAuthenticator(private val context: Context, private val relogin: Boolean) : Authenticator {

    override fun authenticate(route: Route?, response: Response): Request? {
        // A response with a prior response already came from a retry, so giving up here stops a
        // 401 loop. A 401 from the login path itself would only repeat the same credentials.
        if (!relogin || response.priorResponse() != null || response.request().url().encodedPath().endsWith("login")) {
            return null
        }
        // No client is set, so Retrofit makes a plain OkHttpClient with no authenticator, and this
        // login can't call back into this method. The call is synchronous and blocks the thread
        // that got the 401.
        val loginResponse = Retrofit.Builder()
            .baseUrl(DefaultEndpointProvider().resolvePath(""))
            .addConverterFactory(GsonConverterFactory.create())
            .build().create(Login::class.java)
            .getLogin(SessionPrefs.getLoginId(context), SessionPrefs.getPassword(context), AppDefaults.school)
            .execute()
        val body = loginResponse.body()
        // Returning null hands the original 401 to the caller.
        if (!loginResponse.isSuccessful || body == null) {
            return null
        }
        // The login is stored before the request is rebuilt, so code that reads account sees the
        // new tokens even if the retry fails.
        account = body
        SessionPrefs.saveLoginToken(context, body.getResponse().getToken())
        LoginRequester(context).saveSession(loginResponse)

        val request = response.request().newBuilder()
        // Only token headers the original request carried are replaced. A request without them is
        // retried unchanged.
        if (response.request().header("X-Melvonor-Token") != null) {
            request.header("X-Melvonor-Token", body.getResponse().getToken())
        }
        if (response.request().header("X-Melvonor-IdToken") != null) {
            request.header("X-Melvonor-IdToken", body.getResponse().getIdToken())
        }
        return request.build()
    }

    companion object {
        /**
         * The last login made by the authenticator; cleared on logout.
         */
        var account: LoginModel? = null

        /**
         * Uses the application context so the authenticator, which lives as long as the client,
         * holds no activity.
         */
        fun create(context: Context, relogin: Boolean): Authenticator = MelvonorAuthenticator(context.applicationContext, relogin)
    }
}
