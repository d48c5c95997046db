/*
 * Shows one dialog chosen from the launching intent's extras. A "cgu" extra opens the default
 * dialog fragment. Otherwise a "VERSION_APP_ID" extra opens an update dialog whose cancelable flag
 * defaults to true. With neither extra, the pending notification dialog is shown.
 */
package com.melvonor.melvonor;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.melvonor.melvonor.utils.config.Config;
import com.melvonor.melvonor.utils.helpers.DefaultDialogCallbacks;
import com.melvonor.melvonor.utils.helpers.NotificationDialogLauncher;
import com.melvonor.melvonor.versioning.UpdateDialogFragment;

public class DialogActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        ((Config) this.getApplicationContext()).resetAppState(this);
        // The application Config resets its app state from this activity before super.onCreate
        // runs.
        super.onCreate(savedInstanceState);

        if (getIntent().getSerializableExtra("cgu") != null) {
            new DefaultDialogCallbacks().showFragment(getSupportFragmentManager());
        } else if (getIntent().getSerializableExtra("VERSION_APP_ID") != null) {
            UpdateDialogFragment.newInstance(getIntent().getStringExtra("VERSION_APP_ID"), getIntent().getBooleanExtra("VERSION_CANCELABLE_DIALOG", true)).show(getSupportFragmentManager(), "DialogActivity");
        } else {
            new NotificationDialogLauncher().showPendingDialog(this);
        }
    }

}
