/*
 * Connects the media service to a session. SessionCallback forwards play, pause and stop to the
 * service through a weak reference, and MediaPlayerController lazily holds one MediaSessionCompat
 * until it is released.
 */
package com.lanmetra.thechurchapp.media

import android.os.Binder
import android.support.v4.media.session.*
import android.support.v4.media.session.PlaybackStateCompat.*
import com.lanmetra.thechurchapp.TheChurchApp
import java.lang.ref.WeakReference

class MediaBrowserService : BaseMediaBrowserService() {
    class LocalBinder : Binder()

    override fun createBrowserBinder() = LocalBinder()
}

class MediaPlayerController private constructor() {
    val mediaSession = MediaSessionCompat(TheChurchApp.getAppContext(), "TheChurchApp")
    fun getMediaSessionHolder() = this

    fun updatePlaybackState(message: String?, state: Int) =
        mediaSession.setPlaybackState(Builder().setState(state, 0, 1f).setErrorMessage(message).build())

    companion object {
        private var instance: MediaPlayerController? = null
        // Built on first call with the application context, so the Application must already exist.
        fun getInstance() = instance ?: MediaPlayerController().also { instance = it }

        fun releaseInstance() {
            instance?.mediaSession?.release()
            // Clearing the field makes the next getInstance build a new session instead of
            // returning the released one.
            instance = null
        }
    }
}

class SessionCallback(private val service: WeakReference<*>) : MediaSessionCompat.Callback() {
    override fun onPlay() = setPlaybackState(STATE_PLAYING)
    override fun onPause() = setPlaybackState(STATE_PAUSED)
    override fun onStop() = setPlaybackState(STATE_STOPPED)

    private fun setPlaybackState(state: Int) {
        (service.get() as? BaseMediaBrowserService)?.setPlaybackState(state, null)
    }
}
