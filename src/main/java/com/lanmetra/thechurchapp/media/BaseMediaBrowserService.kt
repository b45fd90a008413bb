/*
 * Abstract media browser service built on a headless JS base that takes its media session and
 * playback state from the shared MediaPlayerController. On create it listens for the local
 * "ActiveAppKeyChanged" broadcast, which triggers reload. On destroy it stops listening and
 * releases the controller. Binds that carry an action go to the base class, and all others get the
 * subclass's binder. It also builds the arguments for the "AndroidMediaBrowser" JS task.
 */
package com.lanmetra.thechurchapp.media

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.IBinder
import android.support.v4.media.session.MediaSessionCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.facebook.react.bridge.WritableMap
import com.facebook.react.jstasks.HeadlessJsTaskConfig
import com.lanmetra.thechurchapp.TheChurchApp
import com.lanmetra.thechurchapp.api.ApiSettings
import com.lanmetra.util.AppServices
import com.lanmetra.util.ApplicationInstance
import com.lanmetra.util.Utils
import java.lang.ref.WeakReference
import mediabrowser.HeadlessJsMediaBrowserService

abstract class BaseMediaBrowserService : HeadlessJsMediaBrowserService() {
    override fun createSessionCallback(service: WeakReference<*>): MediaSessionCompat.Callback {
        return SessionCallback(service)
    }

    override fun getMediaSession(): MediaSessionCompat {
        return MediaPlayerController.getInstance().getMediaSessionHolder().mediaSession
    }

    override fun setPlaybackState(state: Int, message: String?) {
        // The controller takes the message first and then the state, the reverse of this method's
        // parameter order.
        MediaPlayerController.getInstance().getMediaSessionHolder().updatePlaybackState(message, state)
    }

    private val activeAppKeyReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            onAppKeyChanged(intent)
        }
    }

    /**
     * The intent's contents are ignored, so any such broadcast reloads.
     */
    private fun onAppKeyChanged(intent: Intent) {
        reload()
    }

    open fun registerReceiver() {
        // Register and unregister both use the application context, so they reach the same
        // LocalBroadcastManager.
        LocalBroadcastManager.getInstance(TheChurchApp.getAppContext())
            .registerReceiver(activeAppKeyReceiver, IntentFilter("ActiveAppKeyChanged"))
    }

    open fun unregisterReceiver() {
        LocalBroadcastManager.getInstance(TheChurchApp.getAppContext())
            .unregisterReceiver(activeAppKeyReceiver)
    }

    override fun onBind(intent: Intent): IBinder? {
        if (intent.action != null) {
            return super.onBind(intent)
        }
        return createBrowserBinder()
    }

    protected abstract fun createBrowserBinder(): IBinder

    override fun onCreate() {
        super.onCreate()
        registerReceiver()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver()
        // Releases the shared controller, so no session remains tied to this ended service.
        MediaPlayerController.releaseInstance()
    }

    override fun buildMediaArguments(intent: Intent?, arguments: WritableMap): HeadlessJsTaskConfig {
        val currentInstance = ApplicationInstance.getCurrentInstance()
        var appKey = currentInstance.appKey
        // Under the root instance, the active key from ApiSettings replaces the instance's key. If
        // the chosen key has no value, the literal key is sent instead.
        if (ApplicationInstance.getCurrentInstance() == ApplicationInstance.getRootInstance()) {
            appKey = ApiSettings.getActiveAppKey()
        }
        arguments.putString("appKey", if (Utils.hasValue(appKey)) appKey else "YOUR_APP_KEY")
        arguments.putString("rootAppKey", "YOUR_APP_KEY")
        val tokenServer = AppServices.getInstance().getUserSession().authManager.getTokenServer("YOUR_TOKEN_SERVER_ID")
        // If no token server is found, tokenUrl and accessToken are put as null.
        arguments.putString("tokenUrl", tokenServer?.tokenUrl)
        arguments.putString("accessToken", tokenServer?.getAccessToken())
        arguments.putString("sapToken", ApplicationInstance.getCurrentInstance().appUser.sapToken)
        // A timeout of 0 means React Native sets no time limit, and true lets the task run while
        // the app is in the foreground.
        return HeadlessJsTaskConfig("AndroidMediaBrowser", arguments, 0, true)
    }
}
