/*
 * Launch screen that logs the display, sets the window pixel format and runs the launch setup,
 * then picks where the user goes next. If DeviceUtils.isPhoneOnly returns true, an error screen is
 * shown. Otherwise orientation is fixed to sensor portrait, and either the app utility screen or
 * the main app is started. Going to the main app calls TheChurchApp.launch and may open
 * MainActivity or navigate home before the intent's URI or the intent itself goes to
 * DeepLinkHandler. Each route finishes this activity.
 */
package com.lanmetra.thechurchapp

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.PixelFormat
import android.os.Bundle
import android.util.DisplayMetrics
import com.lanmetra.thechurchapp.api.ApiSettings
import com.lanmetra.thechurchapp.handlers.common.DeepLinkHandler
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler
import com.lanmetra.util.DeviceUtils
import com.lanmetra.util.Logger
import com.lanmetra.util.Utils

class SplashActivity : Activity() {
    /**
     * Called first in onCreate, so initializeLaunch and then completeLaunchSetup run on every
     * route, the error screen included.
     */
    private fun initApp() {
        logDisplayInfo()
        window.setFormat(PixelFormat.RGBA_8888)
        TheChurchApp.initializeLaunch()
        TheChurchApp.completeLaunchSetup()
    }

    private fun logDisplayInfo() {
        Logger.log(TAG, packageName)
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        Logger.log(TAG, "${displayMetrics.widthPixels}x${displayMetrics.heightPixels}")
        Logger.log(TAG, displayMetrics.toString())
    }

    /**
     * NO_HISTORY keeps the error screen out of the back stack once the user leaves it, and finish
     * removes the splash too.
     */
    private fun showPhoneOnlyError() {
        val i = Intent(this, ErrorActivity::class.java)
        i.putExtra("showOptionsMenu", false)
        i.putExtra("errorTitleId", R.string.empty_string)
        i.putExtra("errorTextId", R.string.error_phoneonly)
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(i)
        finish()
    }

    private fun launchAppUtility() {
        // If the activity is already finishing, no second activity is started from it.
        if(isFinishing) {
            return
        }
        val intent = Intent(this, AppUtilityActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
    }

    private fun proceedToApp() {
        if(isFinishing) {
            return
        }
        // The launch runs before deep link handling so the app is set up when links are routed.
        TheChurchApp.launch(this)
        handleDeepLink()
        finish()
    }

    private fun handleDeepLink() {
        // Only one of these runs: MainActivity is started when it is needed, otherwise the app
        // goes home only if every handler allows it.
        if (TheChurchApp.needsMainActivity()) {
            MainActivity.start("YOUR_APP_KEY", this, Intent.FLAG_ACTIVITY_CLEAR_TOP)
        } else if (shouldPopToMainTabs()) {
            NavigationHandler.navigate("home", null, TheChurchApp.getAppContext())
        }

        val data = intent.data
        // The URI handler runs when canHandle reports true. Otherwise the intent is handled.
        val handled = DeepLinkHandler.canHandle(data)
        if (handled) {
            DeepLinkHandler.handleUri(data, "default")
        }
        if (!handled) {
            DeepLinkHandler.handleIntent(intent)
        }
    }

    /**
     * Uses handlers from the URI, or else the one handler from the intent. It returns false if any
     * handler declines, and true when none are found. For example, handlers [allows, declines]
     * give false, and no handlers give true.
     */
    private fun shouldPopToMainTabs(): Boolean {
        var sapHandlers = NavigationHandler.getSapHandlersFromUri(intent.data)
        if (!Utils.isNotEmpty(sapHandlers)) {
            val sapHandler = NavigationHandler.getSapHandlerFromIntent(intent)
            if (sapHandler != null) {
                sapHandlers = listOf(sapHandler)
            }
        }
        if (Utils.isNotEmpty(sapHandlers)) {
            // The non-null assertion relies on the isNotEmpty check just above.
            for (sapHandler in sapHandlers!!) {
                if (!sapHandler.shouldPopToMainTabsBeforeDeepLink()) {
                    return false
                }
            }
        }
        return true
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        initApp()
        if (!DeviceUtils.isPhoneOnly()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            if(ApiSettings.shouldShowAppUtility()) {
                launchAppUtility()
            } else {
                proceedToApp()
            }
        } else {
            showPhoneOnlyError()
        }
    }

    override fun onStop() {
        super.onStop()
        TheChurchApp.onLaunchScreenStopped()
    }

    companion object {
        private const val TAG = "SplashActivity"
    }
}
