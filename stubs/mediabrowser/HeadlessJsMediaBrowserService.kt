// Stand-in for the mediabrowser library, which no registry serves: the JS task isn't sent.
package mediabrowser

import android.content.Intent
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat.MediaItem
import android.support.v4.media.session.MediaSessionCompat
import androidx.media.MediaBrowserServiceCompat
import com.facebook.react.bridge.*
import com.facebook.react.jstasks.HeadlessJsTaskConfig
import java.lang.ref.WeakReference

/**
 * On create, attaches the subclass's session callback, publishes its session token, then fills
 * taskArguments through buildMediaArguments with a null intent.
 */
abstract class HeadlessJsMediaBrowserService : MediaBrowserServiceCompat() {
    var taskArguments: WritableMap? = null
    abstract fun createSessionCallback(service: WeakReference<*>): MediaSessionCompat.Callback
    abstract fun getMediaSession(): MediaSessionCompat
    abstract fun setPlaybackState(state: Int, message: String?)
    abstract fun buildMediaArguments(intent: Intent?, arguments: WritableMap): HeadlessJsTaskConfig

    override fun onCreate() {
        super.onCreate()
        getMediaSession().setCallback(createSessionCallback(WeakReference(this)))
        sessionToken = getMediaSession().sessionToken
        reload()
    }

    fun reload() {
        taskArguments = JavaOnlyMap().also { buildMediaArguments(null, it) }
    }

    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?) = BrowserRoot("root", null)

    override fun onLoadChildren(parentId: String, result: Result<List<MediaItem>>) = result.sendResult(emptyList())
}
