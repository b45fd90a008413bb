/*
 * Turns deep links and intent extras into SapHandlers, one per route, and starts MainActivity with
 * each route.
 */
package com.lanmetra.thechurchapp.handlers.common

import android.content.*
import android.net.Uri
import android.os.Bundle
import com.lanmetra.thechurchapp.*

class SapHandler(val route: String, private val popToMainTabs: Boolean) {
    fun shouldPopToMainTabsBeforeDeepLink() = popToMainTabs
}

object NavigationHandler {
    /**
     * Params are copied first, so the "route" put after them wins. NEW_TASK lets the application
     * context start it, and SINGLE_TOP reuses a MainActivity that is already on top.
     */
    fun navigate(route: String, params: Bundle?, context: Context) = context.startActivity(
        Intent(context, MainActivity::class.java).putExtras(params ?: Bundle()).putExtra("route", route).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP))

    fun getSapHandlersFromUri(uri: Uri?) =
        uri?.pathSegments?.map { SapHandler(it, uri.getQueryParameter("popToMainTabs") != "false") }

    fun getSapHandlerFromIntent(intent: Intent) =
        intent.getStringExtra("sapHandler")?.let { SapHandler(it, intent.getBooleanExtra("popToMainTabs", true)) }
}

object DeepLinkHandler {
    fun canHandle(uri: Uri?) = uri != null

    fun handleUri(uri: Uri?, route: String) {
        NavigationHandler.getSapHandlersFromUri(uri)?.onEach { navigate(it.route, null) }
            ?.ifEmpty { navigate(route, Bundle().apply { putString("url", "$uri") }) }
    }

    fun handleIntent(intent: Intent) {
        NavigationHandler.getSapHandlerFromIntent(intent)?.let { navigate(it.route, intent.extras) }
    }

    private fun navigate(route: String, params: Bundle?) =
        NavigationHandler.navigate(route, params, TheChurchApp.getAppContext())
}
