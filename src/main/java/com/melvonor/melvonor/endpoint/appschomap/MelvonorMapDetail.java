/*
 * Detail screen for a location. The title comes from the "LOCATIONS" extra, and the layout is
 * inflated after the action bar gets its up button. Both the hardware back key and the up arrow go
 * through back handling.
 */
package com.melvonor.melvonor.endpoint.appschomap;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.melvonor.melvonor.utils.helpers.NavigationHelper;
import com.melvonor.appschov2.escrennes.R;

public class MelvonorMapDetail extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme);

        if (getIntent() != null) {
            this.setTitle(getIntent().getStringExtra("LOCATIONS"));
        }

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        setContentView(R.layout.activity_detail_appschomap);
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        if (e.getAction() == KeyEvent.ACTION_DOWN && keycode == KeyEvent.KEYCODE_BACK) {
            NavigationHelper navigation = new NavigationHelper();
            // NavigationHelper gets the first chance at the back key; when it returns false, the
            // default key handling runs.
            return navigation.handleBackPress(this) || super.onKeyDown(keycode, e);
        }

        return super.onKeyDown(keycode, e);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow is treated as a back press, and the default menu handling still runs
            // afterwards.
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
