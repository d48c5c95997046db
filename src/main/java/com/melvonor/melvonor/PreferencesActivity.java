/*
 * Builds the settings screen. onCreate initialises Countly analytics and stores the version hash
 * in the application Config. It then sets up a toolbar with a white up arrow and swaps a
 * SettingsFragment into the content area. The fragment inflates the preferences XML and edits the
 * tree at runtime: it removes entries by Android version, login state and the debug group, and
 * attaches click handlers that open system notification settings, a Custom Tab, the cgu dialog or
 * a licenses dialog, or copy the version to the clipboard. onStart and onStop forward the
 * lifecycle to Countly and record a settings view.
 */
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
import androidx.preference.PreferenceFragmentCompat;

import com.melvonor.melvonor.login.utils.SessionPrefs;
import com.melvonor.melvonor.utils.AppUtils;
import com.melvonor.melvonor.utils.BaseActivity;
import com.melvonor.melvonor.utils.DeviceIdProvider;
import com.melvonor.melvonor.utils.config.Config;
import com.melvonor.melvonor.utils.helpers.DefaultAppConfigProvider;
import com.melvonor.melvonor.utils.helpers.DefaultDialogCallbacks;
import com.melvonor.melvonor.utils.helpers.OtherSettingsText;
import com.melvonor.appschov2.escrennes.R;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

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

        String versionHash = new DefaultAppConfigProvider().getVersionHash(getApplicationContext());
        // Countly gets the OpenUDID as its device id only when it is non-null and non-empty;
        // otherwise, including an empty string, the id from DeviceIdProvider is used. An
        // IllegalStateException from init is printed and swallowed, and config.withKey is then
        // skipped, so the version hash is stored only after a successful init.
        try {
            boolean isInitialized = false;
            if (OpenUDIDAdapter.getOpenUDID() != null) {
                if (OpenUDIDAdapter.getOpenUDID() != null && !OpenUDIDAdapter.getOpenUDID().isEmpty()) {
                    Countly.sharedInstance().init(this, "https://dashboards.example", versionHash, OpenUDIDAdapter.getOpenUDID());
                    isInitialized = true;
                }
            }
            if(!isInitialized){
                Countly.sharedInstance().init(this, "https://dashboards.example", versionHash, new DeviceIdProvider(this).getDeviceId());
            }
            config.withKey(versionHash);
        } catch (IllegalStateException ex){
            ex.printStackTrace();
        }

        // Logging is switched on even when init above threw.
        Countly.sharedInstance().setLoggingEnabled(true);

        setContentView(R.layout.preference_toolbar);

        Toolbar toolbar = findViewById(R.id.action_bar);

        toolbar.setElevation(12);

        setToolbar(toolbar);

        final android.content.Context context = getApplicationContext();

        // On API 24 and up the arrow is built through VectorDrawableCompat with the app theme;
        // below that ContextCompat loads it. If either yields null, the default up indicator stays
        // but up navigation is still enabled below.
        final Drawable upArrow;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
            upArrow = VectorDrawableCompat.create(context.getResources(),R.drawable.ic_arrow_back_black_24dp, context.getTheme());
        else
            upArrow = androidx.core.content.ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_black_24dp);

        if (upArrow != null) {
            // SRC_ATOP paints the arrow's opaque pixels white and keeps its alpha, so the shape is
            // preserved.
            upArrow.setColorFilter(androidx.core.content.ContextCompat.getColor(getApplicationContext(), android.R.color.white), PorterDuff.Mode.SRC_ATOP);
            getActionBarCompat().setHomeAsUpIndicator(upArrow);
        }
        getActionBarCompat().setDisplayHomeAsUpEnabled(true);

        androidx.fragment.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace swaps out whatever fragment the wrapper already holds, such as one restored
        // after recreation, so only one SettingsFragment is shown.
        ft.replace(R.id.content_wrapper, new SettingsFragment());
        ft.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow acts exactly like the back button; any other item goes to the
        // base class.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart and onStop pair Countly's session tracking with this activity. An
        // IllegalStateException from the SDK is only printed, and the lifecycle call still
        // completes.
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

    /**
     * The tree is inflated in onCreate, and onCreatePreferences is left empty. Every
     * findPreference below therefore runs right after addPreferencesFromResource and expects its
     * key to exist in the XML, because each result is used without a null check.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.fragment_preferences);

            //notifications
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // From Android O the in-app checkbox is forced on and removed, and notification
                // control is left to the system screen opened by "sysNotif". Below O the
                // "sysNotif" entry is removed instead, so exactly one of the two is ever shown.
                CheckBoxPreference checkBoxNotif = findPreference(getString(R.string.check_box_notif));
                checkBoxNotif.setDefaultValue(Boolean.TRUE);
                checkBoxNotif.setChecked(true);
                PreferenceCategory preferenceCat = findPreference("settings");

                preferenceCat.removePreference(checkBoxNotif);

                Preference sysNotifPref = findPreference("sysNotif");
                // Returns false without acting when the fragment is detached and getContext is
                // null; otherwise it opens this package's notification settings page.
                sysNotifPref.setOnPreferenceClickListener(pref -> {
                    if (getContext() != null) {
                        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                        intent.putExtra(Settings.EXTRA_APP_PACKAGE, getContext().getPackageName());
                        startActivity(intent);
                        return true;
                    }

                    return false;
                });
            } else {
                Preference sysNotifPref = findPreference("sysNotif");
                PreferenceCategory preferenceCat = findPreference("settings");

                preferenceCat.removePreference(sysNotifPref);
            }

            //about
            Preference aboutPref = findPreference("about");
            // Both the summary and the link opened on click come from OtherSettingsText, read with
            // the preference's own context.
            aboutPref.setSummary(OtherSettingsText.getOtherSummaryText(aboutPref.getContext()));
            aboutPref.setOnPreferenceClickListener(preference -> {
                // The Custom Tab toolbar takes the theme's colorPrimary and colorPrimaryDark,
                // resolved through AppUtils. The tab slides in from the right and leaves with the
                // mirrored slide.
                final androidx.browser.customtabs.CustomTabsIntent.Builder intentBuilder = new androidx.browser.customtabs.CustomTabsIntent.Builder();
                // set toolbar color

                int toolbarColor = androidx.core.content.ContextCompat.getColor(preference.getContext(), AppUtils.resolveThemeColor(preference.getContext(), R.attr.colorPrimary));
                int secondaryToolbarColor = androidx.core.content.ContextCompat.getColor(preference.getContext(), AppUtils.resolveThemeColor(preference.getContext(), R.attr.colorPrimaryDark));

                intentBuilder.setToolbarColor(toolbarColor);

                intentBuilder.setSecondaryToolbarColor(secondaryToolbarColor);
                intentBuilder.setExitAnimations(preference.getContext(), android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                intentBuilder.setStartAnimations(preference.getContext(), R.anim.slide_in_right, R.anim.slide_out_left);
                intentBuilder.addDefaultShareMenuItem();

                intentBuilder.setShowTitle(true);

                intentBuilder.enableUrlBarHiding();

                androidx.browser.customtabs.CustomTabsIntent customTabsIntent = intentBuilder.build();
                String otherLink = OtherSettingsText.getOtherDataText(preference.getContext());

                // The tab shows the page title, hides its URL bar on scroll and offers the default
                // share item.
                customTabsIntent.launchUrl(preference.getContext(), Uri.parse(otherLink));

                return true;
            });

            //cgu
            Preference cgusPref = findPreference("cgu");
            // The "other" category is kept in a local because both the cgu entry and the debug
            // entries below are removed from it.
            PreferenceCategory otherCat = findPreference("other");

            // Show the CGU only when logged in
            if (SessionPrefs.isLoggedIn(getActivity()) && Integer.parseInt(getString(R.string.cgu_version)) >= 0) {

                // The entry also needs a cgu_version of zero or more. That string resource must
                // parse as an integer, or Integer.parseInt throws NumberFormatException. The click
                // casts the host activity to PreferencesActivity for showCgu.
                cgusPref.setOnPreferenceClickListener(preference -> {
                    showCgu((PreferencesActivity) getActivity());
                    return true;
                });
            } else {
                otherCat.removePreference(cgusPref);
            }



            //libraries
            Preference licensesPref = findPreference("open_source_licenses");
            licensesPref.setOnPreferenceClickListener(preference -> {

                // findViewById is called on the dialog returned by show(), once the AlertDialog
                // has built its views, to reach the message TextView. The licenses HTML is
                // rendered by HtmlCompat, and the view then gets the Linkify.ALL auto-link mask
                // and selectable text.
                TextView msgTxt = (TextView) new androidx.appcompat.app.AlertDialog.Builder(preference.getContext(), R.style.AppTheme)
                        .setTitle(R.string.open_source_licenses)
                        .setMessage(androidx.core.text.HtmlCompat.fromHtml(loadLicensesText(), 0))
                        .setNeutralButton(android.R.string.ok, (dialog, which) -> dialog.dismiss()).show()
                        .findViewById(android.R.id.message);

                msgTxt.setAutoLinkMask(Linkify.ALL);
                msgTxt.setTextIsSelectable(true);

                return true;
            });
            //version name
            final Toast toast = Toast.makeText(getActivity(), R.string.copied, Toast.LENGTH_SHORT);
            Preference versionNamePref = findPreference("app_version");
            // The version label is a fixed string. A click copies it to the clipboard as "Version
            // - " followed by that string.
            String version = "3.1.74-bd6940e252-release - 6553";
            versionNamePref.setTitle("Version");
            versionNamePref.setSummary(version);
            versionNamePref.setOnPreferenceClickListener(preference -> {
                ClipboardManager clipboard = (ClipboardManager) preference.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("version", "Version - " + version);
                clipboard.setPrimaryClip(clip);
                toast.show();
                return true;
            });


            Preference preferenceToken = findPreference("token");
            Preference preferenceUUID = findPreference("id_user");
            Preference preferencePlanning = findPreference("planning");
            Preference preferenceGrades = findPreference("grades");
            Preference preferenceWhoAmI = findPreference("whoami");
            Preference preferenceCopyAll = findPreference("copy_all");
            Preference preferenceCrashTest = findPreference("crash_test");
            //Hide debug prefs
            otherCat.removePreference(preferenceToken);
            otherCat.removePreference(preferenceUUID);
            otherCat.removePreference(preferencePlanning);
            otherCat.removePreference(preferenceGrades);
            otherCat.removePreference(preferenceWhoAmI);
            otherCat.removePreference(preferenceCopyAll);
            otherCat.removePreference(preferenceCrashTest);
        }

        /**
         * Shows the cgu dialog on the host activity's fragment manager rather than on this
         * fragment's child manager.
         */
        private void showCgu(PreferencesActivity activity) {
            DefaultDialogCallbacks callbacksDialog = new DefaultDialogCallbacks();
            callbacksDialog.showIn(activity.getSupportFragmentManager(), getContext());
        }

        /**
         * Nothing is read when the fragment has no activity. The asset is read line by line and
         * appended with no separator, then cut from the start of "<body>" up to, but not
         * including, "</body>", so both tags must be present. For "<html><body>Hi</body></html>"
         * the result is "<body>Hi".
         */
        private String loadLicensesText() {
            StringBuilder licenses = new StringBuilder();
            if(getActivity()!= null) {
                InputStream inputStream = null;
                InputStreamReader inputStreamReader = null;
                BufferedReader bufferedReader = null;
                try {
                    inputStream = getActivity().getResources().getAssets().open("open_source_licenses.html");
                    inputStreamReader = new InputStreamReader(inputStream);
                    bufferedReader = new BufferedReader(inputStreamReader);

                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        licenses.append(line);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // The finally block closes the readers after a failed read as well; an
                    // IOException from any close is only printed.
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
            return licenses.toString().substring(licenses.indexOf("<body>"), licenses.indexOf("</body>"));
        }

    }

}
