/*
 * Tests the PrzyciskiSluchawek module by handing key events to its MediaSession through the
 * system's callback binder. Each "przycisk" event is recorded as a pair of button name and key
 * code. The tests cover the start, stop and aktywny functions, which key events are ignored and
 * which button names the keys map to.
 */
package pl.melsaren.przyciski

import android.os.Looper
import android.view.KeyEvent
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.exception.Exceptions
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pl.melsaren.nacisnij
import pl.melsaren.sesja
import pl.melsaren.wywolanieSystemu

@RunWith(RobolectricTestRunner::class)
class PrzyciskiModuleTest {
    private val zdarzenia = mutableListOf<Pair<Any?, Any?>>()
    private val modul = PrzyciskiModule()
    private val host = AppContext(RuntimeEnvironment.getApplication()) { _, nazwa, body ->
        assertEquals("przycisk", nazwa)
        // Records the name with the numeric key code; the callback fails on any other event name.
        zdarzenia.add(body!!["przycisk"] to body["kod"])
    }.apply { register(modul) }

    private fun wywolaj(f: String) = host.call("PrzyciskiSluchawek", f)

    @After fun koniec() = host.destroy()

    @Test
    fun przyciskNastepnyIPonownyStart() {
        wywolaj("start")
        assertEquals(true, wywolaj("aktywny"))
        nacisnij(modul, KeyEvent.KEYCODE_MEDIA_NEXT)
        // 87 is KEYCODE_MEDIA_NEXT.
        assertEquals(listOf("nastepny" to 87), zdarzenia)
        wywolaj("stop")
        assertEquals(false, wywolaj("aktywny"))
        // The module starts again after a stop.
        wywolaj("start")
        assertEquals(true, wywolaj("aktywny"))
        nacisnij(modul, KeyEvent.KEYCODE_MEDIA_STOP)
        assertEquals("stop" to 86, zdarzenia.last())
    }

    @Test
    fun regulyKlawiszy() {
        wywolaj("start")
        // Key releases, auto-repeats and non-media keys produce no event.
        nacisnij(modul, KeyEvent.KEYCODE_MEDIA_NEXT, akcja = KeyEvent.ACTION_UP)
        nacisnij(modul, KeyEvent.KEYCODE_MEDIA_NEXT, powtorzenie = 1)
        nacisnij(modul, KeyEvent.KEYCODE_VOLUME_UP)
        assertEquals(emptyList<Any>(), zdarzenia)
        for (kod in listOf(KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
                KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_MEDIA_REWIND)) nacisnij(modul, kod)
        // A transport-control onNext with no key event is reported as "nastepny" with code 0.
        wywolanieSystemu(modul).onNext("android", 0, 1000)
        shadowOf(Looper.getMainLooper()).idle()
        // Headset hook and play/pause both map to "glowny"; previous and rewind both map to
        // "poprzedni".
        assertEquals(listOf("glowny" to 79, "glowny" to 85, "poprzedni" to 88, "poprzedni" to 89, "nastepny" to 0), zdarzenia)
    }

    @Test
    fun drugiStartZostawiaSesje() {
        wywolaj("start")
        val pierwsza = sesja(modul)
        wywolaj("start")
        // A second start keeps the existing MediaSession object.
        assertSame(pierwsza, sesja(modul))
    }

    /**
     * With a null context, start throws ReactContextLost.
     */
    @Test(expected = Exceptions.ReactContextLost::class)
    fun bezKontekstu() {
        AppContext(null) { _, _, _ -> }.apply { register(PrzyciskiModule()) }.call("PrzyciskiSluchawek", "start")
    }
}
