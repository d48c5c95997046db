/*
 * Entry screen that applies a saved language, starts MelvonorService and, half a second later,
 * opens the screen NavigationHelper builds, copying selected extras from its own intent. The
 * paused flag ties the two delayed tasks together: onPause sets it and schedules finish(), so the
 * hand-off only runs if the activity was not paused first. Nothing sets the flag back to false.
 */
package com.melvonor.melvonor

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import com.melvonor.melvonor.service.MelvonorService
import com.melvonor.melvonor.utils.helpers.NavigationHelper
import com.melvonor.melvonor.utils.wrapContext
import java.util.Locale

class MainActivity : AppCompatActivity() {
    /**
     * Runs before onCreate, so the locale chosen here covers every resource lookup of this
     * activity. With no "language" preference the incoming context is used unchanged.
     */
    override fun attachBaseContext(context: Context) {
        val language = PreferenceManager
            .getDefaultSharedPreferences(context)
            .getString("language", null)

        if (language != null) {
            val locale = Locale(language)
            Locale.setDefault(locale)
            super.attachBaseContext(wrapContext(context, locale))
        } else {
            super.attachBaseContext(context)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = Intent(applicationContext, MelvonorService::class.java)

        // From API 26 a service started while the app may be in the background has to go through
        // startForegroundService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent)
        } else {
            startService(intent)
        }

        val handler = Handler()
        val launchNextScreen = object: Runnable {
            override fun run() {
                if (!paused) {
                    val launchIntent =
                        NavigationHelper()
                            .buildLaunchIntent(applicationContext)

                    if (this@MainActivity.intent.extras != null) {
                        // Under "extra" the next screen receives the whole extras Bundle of this
                        // intent, not only the value stored under that key.
                        if (this@MainActivity.intent.hasExtra("extra")) {
                            launchIntent.putExtra(
                                "extra",
                                this@MainActivity.intent.extras
                            )
                        }
                        if (this@MainActivity.intent.hasExtra("extra_pos")) { launchIntent.putExtra("extra_pos", this@MainActivity.intent.getIntExtra("extra_pos", 0)) }
                    }

                    startActivity(launchIntent)
                }

            }
        }
        handler.postDelayed(launchNextScreen, 500)
    }

    private var paused: Boolean = false

    override fun onPause() {
        super.onPause()
        paused = true
        val handler = Handler()
        val finishSelf = object: Runnable {
            override fun run() {
                finish()
            }
        }
        handler.postDelayed(finishSelf, 500)
    }

    companion object {

    }
}
