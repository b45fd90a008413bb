/*
 * Stores the application context statically and defines the app's screens. MainActivity titles
 * itself from a "route" extra and keeps a static flag of whether it is alive. ErrorActivity shows
 * resource-id texts, and AppUtilityActivity saves a typed key and opens MainActivity. The launch
 * hooks only log.
 */
package com.lanmetra.thechurchapp

import android.app.*
import android.content.*
import android.os.Bundle
import android.widget.*
import com.lanmetra.thechurchapp.api.ApiSettings
import com.lanmetra.util.Logger

class TheChurchApp : Application() {
    override fun onCreate() {
        super.onCreate()
        appContext = this
    }

    companion object {
        /**
         * Set in onCreate; calling getAppContext before the Application is created throws, because
         * the lateinit field is still unset.
         */
        private lateinit var appContext: Context
        fun getAppContext() = appContext
        fun needsMainActivity() = !MainActivity.exists
        fun initializeLaunch() = log("initializeLaunch")
        fun completeLaunchSetup() = log("completeLaunchSetup")
        fun launch(activity: Activity) = log("launch ${activity.localClassName}")
        fun onLaunchScreenStopped() = log("onLaunchScreenStopped")
        private fun log(step: String) = Logger.log("TheChurchApp", step)
    }
}

class MainActivity : Activity() {
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        exists = true
        // Sends the launch intent through the same route handling as later intents, so a first
        // start without a "route" extra shows "home".
        onNewIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        title = intent.getStringExtra("route") ?: "home"
    }

    override fun onDestroy() {
        super.onDestroy()
        // The flag is shared by every instance, so after this needsMainActivity returns true
        // again.
        exists = false
    }

    companion object {
        var exists = false

        fun start(appKey: String, context: Context, flags: Int) =
            context.startActivity(Intent(context, MainActivity::class.java).putExtra("appKey", appKey).addFlags(flags))
    }
}

class ErrorActivity : Activity() {
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setTitle(intent.getIntExtra("errorTitleId", 0))
        setContentView(TextView(this).apply { setText(intent.getIntExtra("errorTextId", 0)) })
    }
}

class AppUtilityActivity : Activity() {
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(EditText(this).apply {
            isSingleLine = true
            setOnEditorActionListener { _, _, _ ->
                ApiSettings.setActiveAppKey("$text")
                MainActivity.start("YOUR_APP_KEY", this@AppUtilityActivity, Intent.FLAG_ACTIVITY_CLEAR_TOP)
                finish()
                true
            }
        })
    }
}
