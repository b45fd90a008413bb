/*
 * Small helpers plus process-wide state. AppServices holds one UserSession whose AuthManager keeps
 * token servers in a mutable map keyed by id, and ApplicationInstance hands out a single instance.
 */
package com.lanmetra.util

import android.content.res.Resources
import android.util.Log

object Utils {
    fun isNotEmpty(list: Collection<*>?) = !list.isNullOrEmpty()
    fun hasValue(value: String?) = !value.isNullOrEmpty()
}

object Logger {
    fun log(tag: String, message: String) = Log.d(tag, message)
}

object DeviceUtils {
    /**
     * Reads the system configuration, so it is true when the smallest width is 600dp or more
     * (sw600dp) and false below that.
     */
    fun isPhoneOnly() = Resources.getSystem().configuration.smallestScreenWidthDp >= 600
}

object AppServices {
    private val userSession = UserSession()
    fun getInstance() = this
    fun getUserSession() = userSession
}

class UserSession {
    val authManager = AuthManager()
}

class AuthManager {
    val tokenServers = mutableMapOf<String, TokenServer>()
    /**
     * Gives null for an id that was never put in the map.
     */
    fun getTokenServer(id: String) = tokenServers[id]
}

class TokenServer(val tokenUrl: String, private val accessToken: String?) {
    fun getAccessToken() = accessToken
}

class ApplicationInstance(val appKey: String?) {
    val appUser = AppUser()

    companion object {
        private val rootInstance = ApplicationInstance("YOUR_APP_KEY")
        fun getRootInstance() = rootInstance
        // Returns the same object as getRootInstance, whose appKey is "YOUR_APP_KEY".
        fun getCurrentInstance() = rootInstance
    }
}

class AppUser {
    var sapToken: String? = null
}
