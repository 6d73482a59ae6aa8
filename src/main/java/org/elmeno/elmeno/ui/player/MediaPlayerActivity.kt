/*
 * Plays one audio or video item, described by the extras that createIntent puts in the intent,
 * through an ExoPlayer instance bound to the layout's player view. onCreate reads the intent and
 * any saved state, styles the view, and for XML media types asks RadioViewModel for the real URL,
 * which arrives in handleResolvedUrl and then drives initPlayer. initPlayer builds the player
 * once, and startPlayback turns the URL or local path into a media source chosen by inferred
 * content type, seeking to a kept window and position when one exists. Lifecycle callbacks create
 * and release the player at start/stop or resume/pause depending on SDK level and isAudio, while
 * playWhenReady, currentWindowIndex and position carry playback across releases and instance
 * restores.
 */
package org.elmeno.elmeno.ui.player

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Pair
import android.view.KeyEvent
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import app.media.AppLogger
import app.media.MimeTypes
import app.media.ResourceStrings
import app.model.SearchEngine
import util.file.FileManager
import app.ui.util.applyNightMode
import app.ui.util.getContextLanguage
import app.ui.util.getThemeColor
import app.ui.util.getThemeDrawable
import app.ui.util.setProgressColor
import app.ui.util.showLocalizedConfirmDialog
import app.ui.util.showLocalizedPositiveDialog
import app.ui.util.showLocalizedToast
import app.ui.util.showToast
import viewmodel.ViewModelFactories
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.util.ErrorMessageProvider
import com.google.android.exoplayer2.util.Util
import org.elmeno.elmeno.MyApp
import org.elmeno.elmeno.R
import org.elmeno.elmeno.databinding.ActivityMediaPlayerBinding
import org.elmeno.elmeno.ui.detail.RadioViewModel

/**
 * Activity that plays audio or video media.
 */
class MediaPlayerActivity : AppCompatActivity() {

    /**
     * Rebuilt in initPlayer each time a new player is created, and handed to that player's
     * builder.
     */
    private lateinit var trackSelector: DefaultTrackSelector
    /**
     * Set in initFromIntent and reused for chunk, HLS and progressive loading by buildMediaSource.
     */
    private lateinit var mediaDataSourceFactory: DataSource.Factory

    private var currentMediaSource: MediaSource? = null

    private var player: SimpleExoPlayer? = null

    // Playback state kept across instance restores.
    private var playWhenReady = false
    /**
     * C.INDEX_UNSET here means there is no start position, so startPlayback skips the seek and
     * lets setMediaSource reset the position.
     */
    private var currentWindowIndex = 0
    private var position: Long = 0
    /**
     * Read from the intent as an enum ordinal; with no extra it falls back to index 0,
     * MEDIA_DIRECT.
     */
    private lateinit var mediaType: MediaType
    /**
     * Starts as the intent URL or local path; for XML media it is replaced by the URL resolved in
     * handleResolvedUrl.
     */
    private lateinit var mediaUrl: String
    private lateinit var language: SearchEngine

    // Whether the current media is audio.
    private var isAudio = false

    /**
     * Inflated in onCreate before initFromIntent, so it exists even when the intent is rejected
     * and the activity finishes.
     */
    private lateinit var binding: ActivityMediaPlayerBinding

    /**
     * Set once the activity starts finishing, so that player callbacks stop touching the views.
     */
    @Volatile
    private var released = false

    /**
     * Used only for XML media, to resolve the playable URL through its mp3Url live data.
     */
    private val viewModel: RadioViewModel by viewModels { ViewModelFactories.provideViewModelFactory() }

    /**
     * Each read asks the application for a new factory, so the DASH and SmoothStreaming manifest
     * factories are separate objects from mediaDataSourceFactory.
     */
    private val mediaDataSourceFactoryInstance: DataSource.Factory
        get() = (application as MyApp).createDataSourceFactory()

    /**
     * Saves position and play state before releasing, so the next initPlayer and startPlayback can
     * resume where this player stopped; does nothing when no player exists.
     */
    private fun releasePlayer() {
        player?.let { exoPlayer ->
            savePlayerState()
            exoPlayer.release()
            player = null
        }
    }

    private fun savePlayerState() {
        player?.let {
            playWhenReady = it.playWhenReady
            currentWindowIndex = it.currentWindowIndex
            val contentPosition = it.contentPosition
            // A negative content position is clamped to 0, so a later seekTo never gets a negative
            // time.
            position = if (contentPosition < 0) 0 else contentPosition
        }
    }

    /**
     * Picks a source type from the URI: for example a path ending in ".m3u8" is inferred as HLS
     * and gets an HlsMediaSource, and a plain file is TYPE_OTHER and gets a
     * ProgressiveMediaSource.
     */
    private fun buildMediaSource(uri: Uri): MediaSource {
        val type = Util.inferContentType(uri)
        val mimeType = Util.getAdaptiveMimeTypeForContentType(type)
        val mediaItem = MediaItem.Builder()
            .setUri(uri)
            .setMimeType(mimeType)
            .build()

        when (type) {
            C.TYPE_DASH -> {
                // DASH and SmoothStreaming load chunks with mediaDataSourceFactory but read their
                // manifests through a fresh factory from the application.
                val chunkSourceFactory = DefaultDashChunkSource.Factory(mediaDataSourceFactory)
                val manifestDataSourceFactory = mediaDataSourceFactoryInstance
                return DashMediaSource.Factory(chunkSourceFactory, manifestDataSourceFactory).createMediaSource(mediaItem)
            }
            C.TYPE_SS -> {
                val chunkSourceFactory = DefaultSsChunkSource.Factory(mediaDataSourceFactory)
                val manifestDataSourceFactory = mediaDataSourceFactoryInstance
                return SsMediaSource.Factory(chunkSourceFactory, manifestDataSourceFactory).createMediaSource(mediaItem)
            }
            C.TYPE_HLS -> {
                return HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(mediaItem)
            }
            C.TYPE_OTHER -> {
                return ProgressiveMediaSource.Factory(mediaDataSourceFactory).createMediaSource(mediaItem)
            }
            else -> {
                // Any content type outside the four handled ones throws here, inside the runnable
                // posted by startPlayback.
                throw IllegalStateException("Unsupported type: $type")
            }
        }
    }

    private fun updateProgress(loading: Boolean) {
        // Posted to the UI thread, so the player listener and startPlayback can both call it.
        runOnUiThread { setProgressVisible(loading) }
    }

    private fun setProgressVisible(loading: Boolean) {
        binding.loadingProgressBar.visibility = if (loading) View.VISIBLE else View.GONE
    }

    /**
     * Used for a fresh start: playback begins on its own and no seek is made because the window
     * index is unset.
     */
    private fun resetPlaybackState() {
        playWhenReady = true
        currentWindowIndex = C.INDEX_UNSET
        position = C.TIME_UNSET
    }

    /**
     * Sets released before stopping, so the state callbacks that stop() may trigger are ignored by
     * PlayerListener.
     */
    private fun releaseAndFinish() {
        released = true
        player?.stop()
        finish()
    }

    private fun resolveXmlMedia() {
        when (mediaType) {
            MediaType.MEDIA_AUDIO_XML, MediaType.MEDIA_VIDEO_XML -> {
                // Only a URL ending in ".xml" is resolved; other XML-typed URLs go straight to
                // initPlayer from the lifecycle callbacks.
                if (mediaUrl.endsWith(".xml", ignoreCase = true)) {
                    observeAndFetchPlaylist()
                }
            }
            else -> {}
        }
    }

    /**
     * Returns false after calling finish when there is nothing to play, and onCreate then skips
     * all later setup.
     */
    private fun initFromIntent(): Boolean {
        if (intent == null) {
            // Nothing to play
            finish()
            return false
        }
        // Read before the URL check so that the error toast can use the context language.
        language = getContextLanguage()
        mediaType = MediaType.values()[intent.getIntExtra(MEDIA_TYPE_KEY, 0)]
        mediaUrl = intent.getStringExtra(MEDIA_URL_KEY) ?: ""
        title = intent.getStringExtra(MEDIA_NAME_KEY)
        if (TextUtils.isEmpty(mediaUrl)) {
            showLocalizedToast(language, R.string.parameters_error)
            finish()
            return false
        }
        // Sets a fresh start here; restoreState, which onCreate calls next, may replace these
        // values with saved ones.
        resetPlaybackState()
        mediaDataSourceFactory = mediaDataSourceFactoryInstance
        return true
    }

    /**
     * Without a bundle it resets to a fresh start; with one it takes the values written in
     * onSaveInstanceState.
     */
    private fun restoreState(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {
            resetPlaybackState()
        } else {
            playWhenReady = savedInstanceState.getBoolean(AUTO_PLAY_KEY)
            currentWindowIndex = savedInstanceState.getInt(WINDOW_INDEX_KEY)
            position = savedInstanceState.getLong(POSITION_KEY)
        }
    }

    /**
     * Builds the message the player view shows for a playback error, and also shows it as a toast.
     */
    private inner class PlayerErrorMessageProvider : ErrorMessageProvider<PlaybackException> {
        override fun getErrorMessage(e: PlaybackException): Pair<Int, String> {
            val context = this@MediaPlayerActivity

            // The generic message stays unless the cause is a decoder initialization failure.
            var errorString = ResourceStrings.getString(context, context.language.name, R.string.error_generic)
            val cause = e.cause
            if (cause is MediaCodecRenderer.DecoderInitializationException) {
                val decoderInitError = cause
                // Without codec info no decoder was found: the text says decoder lookup failed, a
                // secure decoder is missing, or no decoder exists for the MIME type, in that
                // order.
                if (decoderInitError.codecInfo == null) {
                    errorString = if (decoderInitError.cause is MediaCodecUtil.DecoderQueryException) {
                        ResourceStrings.getString(context, context.language.name, R.string.error_querying_decoders)
                    } else if (decoderInitError.secureDecoderRequired) {
                        String.format(
                            ResourceStrings.getString(context, context.language.name, R.string.error_no_secure_decoder),
                            decoderInitError.mimeType
                        )
                    } else {
                        String.format(
                            ResourceStrings.getString(context, context.language.name, R.string.error_no_decoder),
                            decoderInitError.mimeType
                        )
                    }
                } else {
                    // With codec info a decoder was found but could not be created, so the message
                    // names that codec.
                    errorString = String.format(
                        ResourceStrings.getString(context, context.language.name, R.string.error_instantiating_decoder),
                        decoderInitError.codecInfo!!.name
                    )
                }
            }
            this@MediaPlayerActivity.showToast(errorString)
            // The message is returned with 0 in the first slot of the pair.
            return Pair.create(0, errorString)
        }
    }

    private fun setupPlayerView() {
        binding.playerView.setErrorMessageProvider(PlayerErrorMessageProvider())
        binding.playerView.requestFocus()

        // Station URLs with these prefixes, or the MEDIA_DIRECT_MH_RADIO type, get the radio
        // artwork; all other media get the general audio artwork.
        val themeArtworkIdentifier =
            if (mediaUrl.startsWith("http://www.station.example") ||
                mediaUrl.startsWith("http://app.station.example") ||
                mediaType == MediaType.MEDIA_DIRECT_MH_RADIO
            ) {
                R.drawable.background_mh_radio_01
            } else {
                R.drawable.background_audio_01
            }
        // Artwork and progress color come from the current theme, which applyNightMode in onCreate
        // has already set.
        binding.playerView.setDefaultArtwork(themeArtworkIdentifier.getThemeDrawable(this, theme))
        binding.loadingProgressBar.setProgressColor(R.color.colorAccent.getThemeColor(this, theme))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set and use the correct theme according to night mode
        applyNightMode()

        super.onCreate(savedInstanceState)
        binding = ActivityMediaPlayerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        if (!initFromIntent()) return

        restoreState(savedInstanceState)

        setupPlayerView()

        // For XML media this starts fetching the real URL; initPlayer returns early until that URL
        // replaces mediaUrl.
        resolveXmlMedia()
    }

    /**
     * Releases the current player and resets to a fresh start before storing the new intent; the
     * new extras are not read here.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        releasePlayer()
        resetPlaybackState()
        setIntent(intent)
    }

    public override fun onStart() {
        super.onStart()
        // On SDK above 23 the player lives from start to stop; on older SDKs only video is created
        // here. isAudio stays false until initPlayer first runs, so the first start always counts
        // as video.
        if (Util.SDK_INT > 23 || !isAudio) {
            initPlayer()
            binding.playerView.onResume()
        }
    }

    override fun onResume() {
        super.onResume()
        // Also covers the case where no player exists yet, for example audio on SDK 23 or lower.
        if ((!isAudio && Util.SDK_INT <= 23) || player == null) {
            initPlayer()
            binding.playerView.onResume()
        }
    }

    override fun onPause() {
        super.onPause()
        // On SDK 23 or lower, video is released on pause; audio keeps playing until onStop or
        // onDestroy.
        if (!isAudio && Util.SDK_INT <= 23) {
            stopPlayer()
        }
    }

    public override fun onStop() {
        super.onStop()
        // Mirrors onStart: on SDK above 23 the player is released here; on older SDKs only video
        // is released.
        if (Util.SDK_INT > 23 || !isAudio) {
            stopPlayer()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases any player left by the rules above; releasePlayer does nothing when player is
        // already null.
        stopPlayer()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Reads the live player first, so a player that still exists writes its current position,
        // not an older copy.
        savePlayerState()
        outState.putBoolean(AUTO_PLAY_KEY, playWhenReady)
        outState.putInt(WINDOW_INDEX_KEY, currentWindowIndex)
        outState.putLong(POSITION_KEY, position)
    }

    // Activity input

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Let the player view handle the event first.
        return binding.playerView.dispatchKeyEvent(event) || super.dispatchKeyEvent(event)
    }

    /**
     * The player stops and the activity finishes only when the user confirms in the dialog.
     */
    override fun onBackPressed() {
        showLocalizedConfirmDialog(
            language,
            messageId = R.string.exit_player,
            povAction = { releaseAndFinish() }
        )
    }

    // Initialize player.

    private fun initPlayer() {
        // Returns while the URL still points at an XML playlist, so no player is built for it;
        // note this test is "xml" without the dot.
        if (mediaUrl.endsWith("xml", ignoreCase = true)) return
        val mimeType = MimeTypes.getMimeTypeFromPath(mediaUrl)
        // isAudio is derived from the MIME type of the path, for example "audio/mpeg" counts as
        // audio, and the lifecycle callbacks use it from then on.
        isAudio = mimeType.startsWith("audio")
        // A player is built only when none exists; startPlayback still runs on every call, so the
        // current source is set and prepared again.
        if (player == null) {
            val extensionRendererMode =
                if ((application as MyApp).useExtensionRenderers()) {
                    DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON
                } else {
                    DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF
                }
            val renderersFactory = DefaultRenderersFactory(this).setExtensionRendererMode(extensionRendererMode)
            trackSelector = DefaultTrackSelector(this, AdaptiveTrackSelection.Factory())
            val exoPlayer = SimpleExoPlayer.Builder(this, renderersFactory)
                .setTrackSelector(trackSelector)
                .build()
            exoPlayer.addListener(PlayerListener())
            // The true flag lets the player handle audio focus for itself.
            exoPlayer.setAudioAttributes(AudioAttributes.DEFAULT, true)
            // Takes the saved or reset play state, so a restored activity resumes or stays paused
            // as it was.
            exoPlayer.playWhenReady = playWhenReady
            player = exoPlayer
            binding.playerView.player = player
        }
        startPlayback()
    }

    private fun observeAndFetchPlaylist() {
        // Each new value posted by the view model goes to handleResolvedUrl.
        viewModel.mp3Url.observe(this) { url -> handleResolvedUrl(this, url) }
        viewModel.loadRadioArticleMp3Url(mediaUrl)
    }

    /**
     * A null URL is ignored; an empty one shows an exit dialog; any other value becomes mediaUrl
     * and starts playback.
     */
    private fun handleResolvedUrl(activity: MediaPlayerActivity, url: String?) {
        if (url != null) {
            if (url.isEmpty()) {
                // Display an alert
                activity.showLocalizedPositiveDialog(
                    messageId = R.string.media_player_error_for_no_valid_url,
                    positiveButtonId = R.string.button_name_exit,
                    povAction = { activity.releaseAndFinish() }
                )
            } else {
                activity.mediaUrl = url
                activity.initPlayer()
            }
        }
    }

    private fun startPlayback() {
        AppLogger.log("PROCESS: play() -> $mediaUrl")
        runOnUiThread(Runnable {
            // Rechecked inside the runnable because mediaUrl can change between posting and
            // running.
            if (TextUtils.isEmpty(mediaUrl)) return@Runnable
            var uri: Uri? = null
            // Any URL starting with "http", including "https", is played online; everything else
            // is treated as a local path.
            if (mediaUrl.startsWith("http")) {
                // This is a url of a remote audio or video to be played online.
                uri = Uri.parse(mediaUrl)
            } else {
                // This is a local file to be played.
                val mediaFileUri = FileManager.getFileUri(mediaUrl)
                // When the local file cannot be turned into a URI, playback silently does not
                // start and no progress bar is shown.
                if (mediaFileUri == null) {
                    return@Runnable
                } else {
                    uri = mediaFileUri
                }
            }

            updateProgress(true)
            val mediaSource = buildMediaSource(uri)

            // Example: restored with window 0 and position 45000, the player seeks to 45 seconds,
            // and setMediaSource is told not to reset that position.
            val haveStartPosition = currentWindowIndex != C.INDEX_UNSET
            if (haveStartPosition) {
                player?.seekTo(currentWindowIndex, position)
            }
            player?.setMediaSource(mediaSource, !haveStartPosition)
            player?.prepare()
            currentMediaSource = mediaSource
        })
    }

    /**
     * Pauses the view before releasing, and is shared by onPause, onStop and onDestroy.
     */
    private fun stopPlayer() {
        binding.playerView.onPause()
        releasePlayer()
    }

    // Permission request handling.

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result array returns without any action.
        if (grantResults.isEmpty()) {
            return
        }
        // Only the first result is checked: granted starts playback, anything else shows a toast
        // and closes the player.
        if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initPlayer()
        } else {
            showLocalizedToast(language, R.string.storage_permission_denied)
            releaseAndFinish()
        }
    }

    private inner class PlayerListener : Player.Listener {
        override fun onPositionDiscontinuity(reason: Int) {
            val exoPlayer = player
            // State is saved on a discontinuity only while the player reports an error.
            if (exoPlayer != null && exoPlayer.playerError != null) {
                savePlayerState()
            }
        }

        /**
         * Maps player states to the progress bar: shown only while buffering, hidden in all other
         * states.
         */
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            // Ignore state changes once the activity is finishing.
            if (released) return
            when (playbackState) {
                Player.STATE_IDLE -> {
                    AppLogger.log("EVV: onExoPlayerStateChanged = STATE_IDLE")
                    updateProgress(false)
                }
                Player.STATE_BUFFERING -> {
                    AppLogger.log("EVV: onExoPlayerStateChanged = STATE_BUFFERING")
                    updateProgress(true)
                }
                Player.STATE_READY -> {
                    AppLogger.log("EVV: onExoPlayerStateChanged = STATE_READY")
                    updateProgress(false)
                }
                Player.STATE_ENDED -> {
                    AppLogger.log("EVV: onExoPlayerStateChanged = STATE_ENDED")
                    updateProgress(false)
                }
            }
        }

        override fun onPlayerError(e: PlaybackException) {
            updateProgress(false)
            // Falling behind a live window is handled by jumping to the live default position and
            // preparing again; other errors only hide the progress bar.
            if (e.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
                player?.seekToDefaultPosition()
                player?.prepare()
            }
        }
    }

    /**
     * Represents the type of media to be played and rendered by the app.
     */
    enum class MediaType {
        /**
         * represents an audio to be played directly.
         */
        MEDIA_DIRECT,
        /**
         * represents an audio to be played directly from the radio station.
         */
        MEDIA_DIRECT_MH_RADIO,
        /**
         * represents a video defined according to an XML file.
         */
        MEDIA_VIDEO_XML,
        /**
         * represents an audio defined according to an XML file.
         */
        MEDIA_AUDIO_XML
    }

    companion object {
        /**
         * Bundle keys read by restoreState and written by onSaveInstanceState.
         */
        private const val WINDOW_INDEX_KEY = "window"
        private const val POSITION_KEY = "position"
        private const val AUTO_PLAY_KEY = "auto_play"

        /**
         * Intent extra keys written by createIntent and read by initFromIntent.
         */
        private const val MEDIA_TYPE_KEY = "media_type"
        private const val MEDIA_URL_KEY = "media_url"
        private const val MEDIA_NAME_KEY = "media_name"

        /**
         * Builds the intent that starts this activity for the given media.
         *
         * @param context  The intent [Context].
         * @param mediaType  The type of the media.
         * @param mediaUrl   The url or local path of the media.
         * @param mediaName  The name of the media.
         * @return The created [Intent].
         */
        fun createIntent(context: Context, mediaType: MediaType, mediaUrl: String, mediaName: String): Intent {
            return Intent(context, MediaPlayerActivity::class.java).apply {
                // The type travels as its ordinal and initFromIntent turns it back with values(),
                // so the order of MediaType entries must stay fixed.
                putExtra(MEDIA_TYPE_KEY, mediaType.ordinal)
                putExtra(MEDIA_URL_KEY, mediaUrl)
                putExtra(MEDIA_NAME_KEY, mediaName)
            }
        }
    }
}
