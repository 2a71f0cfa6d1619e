/*
 * Captures wired and bluetooth headset buttons by keeping an active MediaSession that reports a
 * playing state, and forwards each press to JavaScript as a "przycisk" event with a name and key
 * code. start builds the session and a muted, looping silent AudioTrack; stop and module
 * destruction release both. The two fields hold that shared state, and a non-null session is what
 * marks capture as on.
 */
package pl.melsaren.przyciski

import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.media.session.MediaSession
import android.media.session.PlaybackState
import android.view.KeyEvent

import expo.modules.kotlin.exception.Exceptions
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

/**
 * Nasłuch przycisków słuchawek (przewodowych i bluetooth) przez MediaSession,
 * wspierany zapętlonym, wyciszonym AudioTrackiem.
 */
class PrzyciskiModule : Module() {
    /**
     * A non-null value tells wlacz to skip creating a second session and makes "aktywny" report
     * true.
     */
    private var sesja: MediaSession? = null
    /**
     * This can stay null while the session runs if building the track threw.
     */
    private var cisza: AudioTrack? = null // cichy, zapętlony tor audio

    override fun definition() = ModuleDefinition {
        Name("PrzyciskiSluchawek")

        // zdarzenie "przycisk" z polami "przycisk" (nazwa) i "kod" (kod klawisza)
        Events("przycisk")

        // Repeated calls return early once a session exists, and stop leaves both fields null, so
        // start can be called again afterwards.
        AsyncFunction("start") { wlacz() }
        AsyncFunction("stop") { wylacz() }

        // Czy przechwyt jest aktualnie włączony.
        Function("aktywny") { sesja != null }

        OnDestroy { wylacz() }
    }

    /**
     * This throws ReactContextLost when reactContext is null, so wlacz then fails before any
     * session is created.
     */
    private val context: Context
        get() = appContext.reactContext ?: throw Exceptions.ReactContextLost()

    /** Zgłoś przycisk do JS jako (przycisk, kod). */
    private fun zglos(nazwa: String, kod: Int) =
        sendEvent("przycisk", mapOf("przycisk" to nazwa, "kod" to kod))

    /** Zamienia kod klawisza na nazwę przycisku; null dla klawiszy nieobsługiwanych. */
    private fun nazwaKlawisza(kod: Int): String? = when (kod) {
        // Play, pause, play/pause and the headset hook all become "glowny". JavaScript tells them
        // apart only by kod.
        KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
        KeyEvent.KEYCODE_HEADSETHOOK,
        KeyEvent.KEYCODE_MEDIA_PLAY,
        KeyEvent.KEYCODE_MEDIA_PAUSE -> "glowny"
        KeyEvent.KEYCODE_MEDIA_NEXT,
        KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> "nastepny"
        KeyEvent.KEYCODE_MEDIA_PREVIOUS,
        KeyEvent.KEYCODE_MEDIA_REWIND -> "poprzedni"
        KeyEvent.KEYCODE_MEDIA_STOP -> "stop"
        else -> null
    }

    private fun wlacz() {
        if (sesja != null) return // już działa
        // This local shadows the field, which is assigned only after the callback, state and
        // activation are set.
        val sesja = MediaSession(context, "MelsarenPrzyciski")
        sesja.setCallback(object : MediaSession.Callback() {
            override fun onMediaButtonEvent(mediaButtonIntent: Intent): Boolean {
                // A missing key extra or an unmapped key falls back to the default handling, which
                // may then reach onPlay and the other commands below.
                val ev = mediaButtonIntent.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT)
                    ?: return super.onMediaButtonEvent(mediaButtonIntent)
                val nazwa = nazwaKlawisza(ev.keyCode) ?: return super.onMediaButtonEvent(mediaButtonIntent)
                // zgłaszamy tylko pierwsze wciśnięcie, bez powtórzeń przy przytrzymaniu
                if (ev.action == KeyEvent.ACTION_DOWN && ev.repeatCount == 0) {
                    zglos(nazwa, ev.keyCode)
                }
                // Mapped keys return true on ACTION_UP and on repeats too, so those are consumed
                // without an event.
                return true // obsłużony klawisz nie idzie dalej
            }
            // komendy przekazane przez system zamiast surowych klawiszy
            override fun onPlay() = zglos("glowny", 0)
            // Commands report kod 0, while raw key events carry a real key code.
            override fun onPause() = zglos("glowny", 0)
            override fun onSkipToNext() = zglos("nastepny", 0)
            override fun onSkipToPrevious() = zglos("poprzedni", 0)
            override fun onStop() = zglos("stop", 0)
        })
        // sesja ogłasza się jako odtwarzająca z obsługą play/pauza/stop/następny/poprzedni
        sesja.setPlaybackState(
            PlaybackState.Builder()
                .setActions(
                    PlaybackState.ACTION_PLAY or PlaybackState.ACTION_PAUSE or
                        PlaybackState.ACTION_PLAY_PAUSE or PlaybackState.ACTION_STOP or
                        PlaybackState.ACTION_SKIP_TO_NEXT or PlaybackState.ACTION_SKIP_TO_PREVIOUS,
                )
                .setState(PlaybackState.STATE_PLAYING, 0L, 1f)
                .build(),
        )
        sesja.isActive = true
        this.sesja = sesja

        // zapętlony, wyciszony tor na kanale multimediów (8 kHz mono, 16 bit)
        try {
            val sr = 8000
            // At 8000 Hz, 16-bit mono uses 2 bytes per frame, so sr * 2 = 16000 bytes is one
            // second. A larger minimum buffer size wins.
            val bufor = maxOf(
                AudioTrack.getMinBufferSize(sr, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT),
                sr * 2, // 1 sekunda danych
            )
            val tor = AudioTrack(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build(),
                AudioFormat.Builder()
                    .setSampleRate(sr)
                    .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                    .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                    .build(),
                bufor,
                AudioTrack.MODE_STATIC,
                AudioManager.AUDIO_SESSION_ID_GENERATE,
            )
            // MODE_STATIC needs its data written before play().
            tor.write(ByteArray(bufor), 0, bufor) // same zera = cisza
            // Loop points count frames, not bytes: 16000 bytes / 2 = 8000 frames. The value -1
            // loops without end.
            tor.setLoopPoints(0, bufor / 2, -1)
            tor.setVolume(0f)
            tor.play()
            cisza = tor
        } catch (e: Exception) {
            // If the track fails, the session stays active without it.
            cisza = null // sesja działa dalej bez toru
        }
    }

    private fun wylacz() {
        // Each release step swallows its own exception, so a failing track cannot stop the session
        // from being released.
        try {
            cisza?.stop()
            cisza?.release()
        } catch (_: Exception) { }
        // Both fields are set to null even after a failure, so a later start builds everything
        // fresh.
        cisza = null
        try {
            sesja?.isActive = false
            sesja?.release()
        } catch (_: Exception) { }
        sesja = null
    }
}
