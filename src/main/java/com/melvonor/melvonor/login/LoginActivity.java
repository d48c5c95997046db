/*
 * Runs sign-in. onCreate sends the user to onboarding while pages are unseen; otherwise it shows
 * the form. Tapping login sends the login, password and school through the "whoami" client. A
 * success stores credentials, token, profile, promotion and session, then shows the terms dialog
 * or goes straight to onCguAccepted, which records the terms version and opens the launch intent.
 * A 401 shows login_error; other errors and failures show login_failed. The pending call is
 * cancelled in onDestroy.
 */
package com.melvonor.melvonor.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melvonor.melvonor.AppDefaults;
import com.melvonor.melvonor.PublicActivity;
import com.melvonor.melvonor.login.endpoint.Login;
import com.melvonor.melvonor.login.endpoint.LoginModel;
import com.melvonor.melvonor.login.jobs.LoginRequester;
import com.melvonor.melvonor.login.utils.SessionPrefs;
import com.melvonor.melvonor.onboarding.OnboardingActivity;
import com.melvonor.melvonor.utils.HttpClients;
import com.melvonor.melvonor.utils.config.Config;
import com.melvonor.melvonor.utils.helpers.DefaultDialogCallbacks;
import com.melvonor.melvonor.utils.helpers.DefaultEndpointProvider;
import com.melvonor.melvonor.utils.helpers.NavigationHelper;
import com.melvonor.melvonor.utils.helpers.SessionNavigator;
import com.melvonor.appschov2.escrennes.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Login screen: the school login and password are checked by the server, the session is stored and,
 * once the terms are accepted, the private area opens. A guest goes on to the public area.
 */
public class LoginActivity extends AppCompatActivity {

    private transient EditText loginView;
    private transient EditText passwordView;
    private transient TextView errorView;
    private transient ProgressBar progressView;
    private transient Button loginButton;
    private transient Call<LoginModel> mCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ((Config) getApplicationContext()).updateLoginState(this);
        super.onCreate(savedInstanceState);

        // Onboarding comes first; it ends in the launch intent, which leads back here.
        if (!OnboardingActivity.getUnseenPages(getApplicationContext()).isEmpty()) {
            startActivity(new Intent(this, OnboardingActivity.class));
            // Finishing means back from onboarding does not return to an empty login screen.
            finish();
            return;
        }

        setContentView(R.layout.activity_login);
        loginView = findViewById(R.id.login_id);
        passwordView = findViewById(R.id.login_password);
        errorView = findViewById(R.id.login_error);
        progressView = findViewById(R.id.login_progress);
        loginButton = findViewById(R.id.login_button);
        loginButton.setOnClickListener(view -> login());
        findViewById(R.id.login_guest_button).setOnClickListener(view -> {
            Intent intent = new Intent(this, PublicActivity.class);
            // The incoming extras go with the guest, and the flags clear the task so back does not
            // return to login.
            intent.putExtras(getIntent());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        });
    }

    private void login() {
        // Only the login is trimmed; spaces in the password are sent as typed.
        final String login = loginView.getText().toString().trim();
        final String password = passwordView.getText().toString();
        errorView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        // The button stays disabled while a request is pending and is enabled again in both
        // callbacks.
        loginButton.setEnabled(false);

        // Each attempt replaces mCall, so onDestroy cancels only the latest request.
        mCall = new Retrofit.Builder()
                .client(HttpClients.createAppClient(getApplicationContext(), "whoami"))
                .baseUrl(new DefaultEndpointProvider().resolvePath(""))
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(Login.class).getLogin(login, password, AppDefaults.school);
        mCall.enqueue(new Callback<LoginModel>() {
            @Override
            public void onResponse(Call<LoginModel> call, Response<LoginModel> response) {
                progressView.setVisibility(View.GONE);
                loginButton.setEnabled(true);
                if (response.isSuccessful() && response.body() != null) {
                    LoginModel.LoginResponse user = response.body().getResponse();
                    // The whole session is stored before the terms dialog, so rejecting the terms
                    // has a session to end.
                    SessionPrefs.saveCredentials(getApplicationContext(), login, password);
                    SessionPrefs.saveLoginId(getApplicationContext(), login);
                    SessionPrefs.saveLoginToken(getApplicationContext(), user.getToken());
                    SessionPrefs.saveUserProfile(getApplicationContext(), user.getFirstname(), user.getLastname(), user.getProgram(), user.getPicture());
                    // The promotion is written straight to the PREF_USER preferences from the
                    // response field.
                    getSharedPreferences("PREF_USER", Context.MODE_PRIVATE).edit().putString("PREF_USER_PROMOTION", user.promotion).apply();
                    new LoginRequester(getApplicationContext()).saveSession(response);

                    // New or changed terms are asked here; the dialog calls back onCguAccepted or
                    // onCguRejected.
                    if (new DefaultDialogCallbacks().canShow(getApplicationContext())) {
                        new DefaultDialogCallbacks().showIn(getSupportFragmentManager(), LoginActivity.this);
                    } else {
                        onCguAccepted();
                    }
                } else {
                    // 401 means the server rejected the credentials; any other HTTP error gives
                    // the generic failure message.
                    showError(response.code() == 401 ? R.string.login_error : R.string.login_failed);
                }
            }

            @Override
            public void onFailure(Call<LoginModel> call, Throwable throwable) {
                progressView.setVisibility(View.GONE);
                loginButton.setEnabled(true);
                // Network errors and a cancelled call both end here.
                showError(R.string.login_failed);
            }
        });
    }

    private void showError(int message) {
        errorView.setText(message);
        errorView.setVisibility(View.VISIBLE);
    }

    public void onCguAccepted() {
        // Records which terms version was accepted; cgu_version must hold an integer, or parseInt
        // throws.
        SessionPrefs.saveVersionCode(getApplicationContext(), Integer.parseInt(getString(R.string.cgu_version)));
        Intent intent = new NavigationHelper().buildLaunchIntent(getApplicationContext());
        // The incoming extras are passed on to the launch intent.
        intent.putExtras(getIntent());
        startActivity(intent);
    }

    /**
     * Refusing the terms ends the session just stored and starts the app again.
     */
    public void onCguRejected() {
        new SessionNavigator().resetAndRestart(this, true);
    }

    @Override
    protected void onDestroy() {
        // Stops a login still in progress when the screen is destroyed.
        if (mCall != null && !mCall.isCanceled()) {
            mCall.cancel();
        }
        super.onDestroy();
    }
}
