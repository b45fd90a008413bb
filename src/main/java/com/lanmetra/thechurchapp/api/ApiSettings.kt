/*
 * Keeps the active app key and the app utility switch in private shared preferences, and announces
 * key changes in-process.
 */
package com.lanmetra.thechurchapp.api

import android.content.*
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.lanmetra.thechurchapp.TheChurchApp

object ApiSettings {
    private val prefs get() = TheChurchApp.getAppContext().getSharedPreferences("ApiSettings", Context.MODE_PRIVATE)
    fun shouldShowAppUtility() = prefs.getBoolean("showAppUtility", false)
    fun getActiveAppKey() = prefs.getString("activeAppKey", null)

    fun setActiveAppKey(appKey: String) {
        prefs.edit().putString("activeAppKey", appKey).apply()
        // apply updates the in-memory preferences at once, so receivers run synchronously here
        // already read the new key through getActiveAppKey.
        LocalBroadcastManager.getInstance(TheChurchApp.getAppContext()).sendBroadcastSync(Intent("ActiveAppKeyChanged"))
    }
}
