package com.melvonor.melvonor;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.util.Linkify;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.g_2;

import com.melvonor.melvonor.login.utils.SessionPrefs;
import com.melvonor.melvonor.utils.AppUtils;
import com.melvonor.melvonor.utils.BaseActivity;
import com.melvonor.melvonor.utils.DeviceIdProvider;
import com.melvonor.melvonor.utils.config.Config;
import com.melvonor.melvonor.utils.helpers.DefaultAppConfigProvider;
import com.melvonor.melvonor.utils.helpers.DefaultDialogCallbacks;
import com.melvonor.melvonor.utils.helpers.OtherSettingsText;
import com.melvonor.appschov2.escrennes.R;

import e.r.a.a.i_2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import ly.count.android.sdk.Countly;
import ly.count.android.sdk.OpenUDIDAdapter;

public class PreferencesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        ((Config) getApplicationContext()).syncAppState(this);
        super.onCreate(savedInstanceState);

        Config config = (Config) getApplicationContext();

        String version2 = new DefaultAppConfigProvider().getVersionHash(getApplicationContext());
        try {
            boolean isInstalledSuccessfully = false;
            // Countly is initialised with the OpenUDID only when one is available and non-empty;
            // otherwise the device id from DeviceIdProvider is used, so init runs exactly once.
            if (OpenUDIDAdapter.isOpenUDIDAvailable()) {
                if (OpenUDIDAdapter.getOpenUDID() != null && !OpenUDIDAdapter.getOpenUDID().isEmpty()) {
                    Countly.sharedInstance().init(this, "https://dashboards.example", version2, OpenUDIDAdapter.getOpenUDID());
                    isInstalledSuccessfully = true;
                }
            }
            if(!isInstalledSuccessfully){
                Countly.sharedInstance().init(this, "https://dashboards.example", version2, new DeviceIdProvider(this).getDeviceId());
            }
            // This is skipped when init throws IllegalStateException, because the catch block sits
            // after it.
            config.withKey(version2);
        } catch (IllegalStateException ex){
            ex.printStackTrace();
        }

        // Logging is enabled even when init failed above.
        Countly.sharedInstance().setLoggingEnabled(true);

        setContentView(R.layout.preference_toolbar);

        Toolbar toolbar = findViewById(R.id.action_bar);

        toolbar.setElevation(12);

        a(toolbar);

        final android.content.Context context = getApplicationContext();

        final Drawable upArrow;
        // On API 24 and later the drawable is loaded with the context theme; older versions use
        // the compat loader.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
            upArrow = i_2.a(context.getResources(),R.drawable.ic_arrow_back_black_24dp, context.getTheme());
        else
            upArrow = e.g.e.a.c(this, R.drawable.ic_arrow_back_black_24dp);

        // The tint is applied only when the drawable resolved; the up button is shown either way.
        if (upArrow != null) {
            upArrow.setColorFilter(e.g.e.a.a(getApplicationContext(), android.R.color.white), PorterDuff.Mode.SRC_ATOP);
            l().a(upArrow);
        }
        l().d(true);

        androidx.fragment.app.p ft = h().a();
        ft.b(R.id.content_wrapper, new SettingsFragment());
        ft.a();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            Countly.sharedInstance().onStart(this);
            Countly.sharedInstance().recordView(getApplicationContext().getString(R.string.countly_settings));
        } catch (IllegalStateException ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        try {
            Countly.sharedInstance().onStop();
        } catch (IllegalStateException ex){
            ex.printStackTrace();
        }
        super.onStop();
    }

    public static class SettingsFragment extends g_2 {

        @Override
        public void a(Bundle savedInstanceState, String rootKey) {
        }

        @Override
        public void c(Bundle savedInstanceState) {
            super.c(savedInstanceState);
            g(R.xml.fragment_preferences);

            //notifications
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                CheckBoxPreference checkBoxNotif = (CheckBoxPreference) a(c(R.string.check_box_notif));
                checkBoxNotif.c(Boolean.TRUE);
                checkBoxNotif.d(true);
                PreferenceCategory preferenceCat = (PreferenceCategory) a("settings");

                preferenceCat.e(checkBoxNotif);

                Preference sysNotifPref = a("sysNotif");
                sysNotifPref.a(pref -> {
                    // Returning false leaves the click unhandled when the fragment has no host.
                    if (n() != null) {
                        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                        intent.putExtra(Settings.EXTRA_APP_PACKAGE, n().getPackageName());
                        a(intent);
                        return true;
                    }

                    return false;
                });
            } else {
                Preference sysNotifPref = a("sysNotif");
                PreferenceCategory preferenceCat = (PreferenceCategory) a("settings");

                preferenceCat.e(sysNotifPref);
            }

            //about
            Preference sharePref = a("about");
            sharePref.a(OtherSettingsText.getOtherSummaryText(sharePref.b()));
            sharePref.a(preference -> {
                final e.c.b.b.a intentBuilder = new e.c.b.b.a();
                // set toolbar color

                int color = e.g.e.a.a(preference.b(), AppUtils.resolveThemeColor(preference.b(), R.attr.colorPrimary));
                int color2 = e.g.e.a.a(preference.b(), AppUtils.resolveThemeColor(preference.b(), R.attr.colorPrimaryDark));

                intentBuilder.b(color);

                intentBuilder.a(color2);
                intentBuilder.a(preference.b(), android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                intentBuilder.b(preference.b(), R.anim.slide_in_right, R.anim.slide_out_left);
                intentBuilder.a();

                intentBuilder.a(true);

                intentBuilder.c();

                e.c.b.b customTabsIntent = intentBuilder.b();
                String otherLink = OtherSettingsText.getOtherDataText(preference.b());

                customTabsIntent.a(preference.b(), Uri.parse(otherLink));

                return true;
            });

            //cgu
            Preference cgusPref = a("cgu");
            PreferenceCategory otherCat = (PreferenceCategory) a("other");

            // Show the CGU only when logged in
            if (SessionPrefs.isLoggedIn(g()) && Integer.parseInt(c(R.string.cgu_version)) >= 0) {

                cgusPref.a(preference -> {
                    showCgu((PreferencesActivity) g());
                    return true;
                });
            } else {
                otherCat.e(cgusPref);
            }



            //libraries
            Preference laisPref = a("open_source_licenses");
            laisPref.a(preference -> {

                TextView msgTxt = (TextView) new androidx.appcompat.app.d_2.a(preference.b(), R.style.AppTheme)
                        .b(R.string.open_source_licenses)
                        .a(e.g.j.b.a(loadLicensesText(), 0))
                        .b(android.R.string.ok, (dialog, which) -> dialog.dismiss()).c()
                        .findViewById(android.R.id.message);

                msgTxt.setAutoLinkMask(Linkify.ALL);
                msgTxt.setTextIsSelectable(true);

                return true;
            });
            //version name
            final Toast toast = Toast.makeText(g(), R.string.copied, Toast.LENGTH_SHORT);
            Preference versionNamePref = a("app_version");
            // The same string is shown as the summary and copied after a "Version - " prefix.
            String version = "3.1.74-bd6940e252-release - 6553";
            versionNamePref.b("Version");
            versionNamePref.a(version);
            versionNamePref.a(preference -> {
                ClipboardManager clipboard = (ClipboardManager) preference.b().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("version", "Version - " + version);
                clipboard.setPrimaryClip(clip);
                toast.show();
                return true;
            });


            Preference preferenceToken = a("token");
            Preference preferenceUUID = a("id_user");
            Preference preferencePlanning = a("planning");
            Preference preferenceGrades = a("grades");
            Preference preferenceWhoAmI = a("whoami");
            Preference preferenceCopyAll = a("copy_all");
            Preference crashText = a("crash_test");
            //Hide debug prefs
            otherCat.e(preferenceToken);
            otherCat.e(preferenceUUID);
            otherCat.e(preferencePlanning);
            otherCat.e(preferenceGrades);
            otherCat.e(preferenceWhoAmI);
            otherCat.e(preferenceCopyAll);
            otherCat.e(crashText);
        }

        private void showCgu(PreferencesActivity activity) {
            DefaultDialogCallbacks callbacksDialog = new DefaultDialogCallbacks();
            callbacksDialog.showIn(activity.h(), n());
        }

        private String loadLicensesText() {
            StringBuilder licenses = new StringBuilder();
            if(g()!= null) {
                InputStream inputStream = null;
                InputStreamReader inputStreamReader = null;
                BufferedReader bufferedReader = null;
                try {
                    // Lines are appended without separators, so words split across line breaks run
                    // together; this is harmless for HTML that relies on tags for layout.
                    inputStream = g().getResources().getAssets().open("open_source_licenses.html");
                    inputStreamReader = new InputStreamReader(inputStream);
                    bufferedReader = new BufferedReader(inputStreamReader);

                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        licenses.append(line);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // A failure closing the reader skips closing the remaining streams, since all
                    // three closes share one try block.
                    try {
                        if (inputStreamReader != null) {
                            inputStreamReader.close();
                        }
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (bufferedReader != null) {
                            bufferedReader.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Throws if the asset failed to load or lacks a body tag, because indexOf then returns
            // -1; the result keeps the opening "<body>" tag and drops the closing one.
            return licenses.toString().substring(licenses.indexOf("<body>"), licenses.indexOf("</body>"));
        }

    }

}
