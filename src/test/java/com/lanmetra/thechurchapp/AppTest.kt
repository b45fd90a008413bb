/*
 * Robolectric tests start SplashActivity with and without deep links and check which activity each
 * run starts, and with which extras. They then exercise MediaBrowserService binding, its task
 * arguments and its session. Started intents are taken from the shadow application one at a time,
 * and next() also asserts each one's target class.
 */
package com.lanmetra.thechurchapp

import android.app.Activity
import android.content.*
import android.net.Uri
import android.support.v4.media.session.PlaybackStateCompat.*
import android.view.inputmethod.EditorInfo.*
import android.widget.TextView
import com.lanmetra.thechurchapp.api.ApiSettings
import com.lanmetra.thechurchapp.media.MediaBrowserService
import com.lanmetra.util.*
import java.lang.ref.WeakReference
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric.*
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.*
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    private fun launch(link: String? = null) =
        buildActivity(SplashActivity::class.java, Intent().setData(link?.let(Uri::parse))).setup().get()

    private fun next(screen: Class<*> = MainActivity::class.java) =
        shadowOf(getApplication()).nextStartedActivity.also { assertEquals(screen.name, it.component?.className) }

    private fun <T : Activity> content(screen: Class<T>) =
        shadowOf(buildActivity(screen, next(screen)).setup().get()).contentView as TextView

    @Test
    fun tabletShowsPhoneOnlyError() {
        // A smallest width of 600dp makes DeviceUtils.isPhoneOnly true, and the test expects
        // ErrorActivity as a result.
        setQualifiers("sw600dp")
        launch()
        assertEquals("This app runs on phones only.", "${content(ErrorActivity::class.java).text}")
    }

    @Test
    fun appUtilitySavesActiveAppKeyAndOpensApp() {
        // commit writes synchronously, so the flag is stored before the splash screen reads it.
        getApplication().getSharedPreferences("ApiSettings", Context.MODE_PRIVATE).edit().putBoolean("showAppUtility", true).commit()
        launch()
        // Any editor action fires the listener, which saves the key, starts MainActivity and
        // finishes.
        content(AppUtilityActivity::class.java).apply { text = "CHURCH42" }.onEditorAction(IME_ACTION_DONE)
        assertEquals("CHURCH42", ApiSettings.getActiveAppKey())
        next()
    }

    @Test
    fun phoneOpensMainActivityThenTheLinksRoute() {
        // The splash screen finishes after handing off; "events" is the link's only path segment.
        assertTrue(launch("thechurchapp://open/events").isFinishing)
        assertEquals("events", next().getStringExtra("route"))
        assertEquals("YOUR_APP_KEY", next().getStringExtra("appKey"))
        launch("thechurchapp://open")
        val fallback = next()
        // A link with no path segments falls back to the route "default" and carries the whole
        // link as "url".
        assertEquals("default", fallback.getStringExtra("route"))
        assertEquals("thechurchapp://open", fallback.getStringExtra("url"))
    }

    @Test
    fun runningMainActivityPopsToHomeUnlessLinkSaysNot() {
        // A live MainActivity sets MainActivity.exists, which changes what the splash screen
        // starts.
        val main = buildActivity(MainActivity::class.java).setup()
        launch()
        assertEquals("home", next().getStringExtra("route"))
        launch("thechurchapp://open/events?popToMainTabs=false")
        assertEquals("events", next().getStringExtra("route"))
        // With popToMainTabs=false, nothing besides the "events" route is started.
        assertNull(shadowOf(getApplication()).nextStartedActivity)
        // Resets the static exists flag so later tests do not find it still set.
        main.destroy()
    }
}

@RunWith(RobolectricTestRunner::class)
class MediaBrowserServiceTest {
    /**
     * setupService creates the service and runs its onCreate, so the task arguments already exist
     * when a test starts.
     */
    private val service = setupService(MediaBrowserService::class.java)
    private fun arguments(vararg keys: String) = keys.map { service.taskArguments?.getString(it) }

    @After
    fun destroy() {
        service.onDestroy()
    }

    @Test
    fun bindWithActionGetsMediaBrowserElseLocalBinder() {
        assertNotNull(service.onBind(Intent("android.media.browse.MediaBrowserService")))
        assertTrue(service.onBind(Intent()) is MediaBrowserService.LocalBinder)
    }

    @Test
    fun taskArgumentsFollowActiveAppKeyAndTokenServer() {
        // Before any key is set, both app keys read "YOUR_APP_KEY" and there is no access token.
        assertEquals(listOf("YOUR_APP_KEY", "YOUR_APP_KEY", null), arguments("appKey", "rootAppKey", "accessToken"))
        val tokenServers = AppServices.getInstance().getUserSession().authManager.tokenServers
        tokenServers["YOUR_TOKEN_SERVER_ID"] = TokenServer("http://localhost", "token42")
        // The change is broadcast synchronously. The assertion after clear() shows the token
        // values were taken while the server was still registered.
        ApiSettings.setActiveAppKey("CHURCH42")
        tokenServers.clear()
        assertEquals(listOf("CHURCH42", "http://localhost", "token42"), arguments("appKey", "tokenUrl", "accessToken"))
    }

    @Test
    fun playSetsPlayingAndDestroyReleasesSession() {
        val session = service.getMediaSession()
        // The callback holds the service only weakly; onPlay reaches it because the test keeps a
        // strong reference.
        service.createSessionCallback(WeakReference(service)).onPlay()
        assertEquals(STATE_PLAYING, session.controller.playbackState.state)
        service.onDestroy()
        // Requires getMediaSession to hand out a different session after onDestroy.
        assertNotSame(session, service.getMediaSession())
    }
}
