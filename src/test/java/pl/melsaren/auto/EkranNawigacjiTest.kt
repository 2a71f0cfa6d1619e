/*
 * Drives EkranNawigacji the way the car sees it: state JSON enters through the MelsarenAuto
 * module's "ustaw" function. The test then reads back what that state produces: the screen's
 * templates, the NavigationManager start and end counters, the events returned to the phone side,
 * and pixels on a drawn display. The screen is the one HostAuta raised from the manifest. Each
 * ustaw idles the main looper, so work posted by a state change has run before the asserts.
 */
package pl.melsaren.auto

import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import androidx.car.app.AppManager
import androidx.car.app.model.Distance
import androidx.car.app.navigation.model.Maneuver
import androidx.car.app.navigation.model.MessageInfo
import androidx.car.app.navigation.model.NavigationTemplate
import androidx.car.app.navigation.model.RoutingInfo
import androidx.car.app.testing.TestAppManager
import expo.modules.kotlin.AppContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.time.Duration
import pl.melsaren.EkranAuta
import pl.melsaren.HostAuta

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [EkranAuta::class])
class EkranNawigacjiTest {
    /**
     * Holds the "akcja" field of every event the module sends; the callback also fails on any
     * other event name.
     */
    private val akcje = mutableListOf<Any?>()
    /**
     * Fields initialise in order, so the module's OnCreate has set StanAuto.naAkcje before
     * HostAuta binds the car service.
     */
    private val telefon = AppContext(RuntimeEnvironment.getApplication()) { _, nazwa, body ->
        assertEquals("akcja", nazwa)
        akcje.add(body!!["akcja"])
    }.apply { register(AutoModule()) }
    private val auto = HostAuta(RuntimeEnvironment.getApplication())

    /**
     * OnDestroy clears StanAuto.naAkcje, so a later test's clicks do not land in this test's list.
     */
    @After fun koniec() = telefon.destroy()

    private fun ustaw(json: String) {
        telefon.call("MelsarenAuto", "ustaw", json)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Defaults: a left turn 437 m ahead, 3456 m and 600 s left, heading east at 50 km/h. dodatki
     * follows the defaults inside the same object, and the tests rely on a repeated key such as
     * cue or lon taking the later value.
     */
    private fun stan(dodatki: String = "") = """{"aktywna":true,"cue":"Skręć w lewo","typ":"lewo","za_m":437,
        "pozostalo_m":3456,"czas_s":600,"lon":21.0,"lat":52.2,"kurs":90,"kmh":50,"limit":50,
        "linia":[[21.0,52.2],[21.002,52.2],[21.002,52.202]]$dodatki}"""

    /**
     * Throws ClassCastException if the screen returns any other template type.
     */
    private fun szablon() = auto.ekran.onGetTemplate() as NavigationTemplate
    private fun krok() = (szablon().navigationInfo as RoutingInfo).currentStep!!
    /** The template the car shows: the last one the screen gave on invalidate, once 900 ms have passed. */
    private fun wAucie(): Any {
        // Advances the fake clock 900 ms so a delayed refresh runs; templatesReturned.last() is
        // the newest template the car received.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900))
        return ((auto.carContext.getCarService(AppManager::class.java) as TestAppManager).templatesReturned.last().second as NavigationTemplate).navigationInfo!!
    }
    /**
     * Returns a pair so that, for example, 437 m compares as 440.0 to UNIT_METERS.
     */
    private fun odleglosc(d: Distance) = d.displayDistance to d.displayUnit

    @Test
    fun stanZTelefonuNaEkranieAuta() {
        val app = RuntimeEnvironment.getApplication()
        val meta = app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA).metaData
        // Checks that the manifest's car application metadata points at automotive_app_desc.
        assertEquals(R.xml.automotive_app_desc, meta.getInt("com.google.android.gms.car.application"))
        ustaw(stan())
        val t = szablon()
        val info = t.navigationInfo as RoutingInfo
        assertEquals("Skręć w lewo", info.currentStep!!.cue.toString())
        assertEquals(Maneuver.TYPE_TURN_NORMAL_LEFT, info.currentStep!!.maneuver!!.type)
        // The 437 m to the turn is displayed rounded to 440.0 metres.
        assertEquals(440.0 to Distance.UNIT_METERS, odleglosc(info.currentDistance!!))
        val cel = t.destinationTravelEstimate!!
        // The 3456 m remaining is shown as 3.5 in UNIT_KILOMETERS_P1, the unit with one decimal.
        assertEquals(3.5 to Distance.UNIT_KILOMETERS_P1, odleglosc(cel.remainingDistance!!))
        assertEquals(600L, cel.remainingTimeSeconds)
        // The first active state starts navigation exactly once.
        assertEquals(1, auto.nawigacja.navigationStartedCount)
        // The first action-strip button sends "komenda" back to the phone.
        auto.kliknij(t.actionStrip!!.actions[0])
        assertEquals(listOf("komenda"), akcje)
    }

    @Test
    fun regulySzablonu() {
        // An inactive state shows a MessageInfo in place of routing.
        ustaw("""{"aktywna":false}""")
        assertTrue(szablon().navigationInfo is MessageInfo)
        // When "poza" is true, the step becomes a return-to-route cue with a left U-turn.
        ustaw(stan(""","poza":true"""))
        assertEquals("Wróć na trasę", krok().cue.toString())
        assertEquals(Maneuver.TYPE_U_TURN_LEFT, krok().maneuver!!.type)
        // A blank cue falls back to "Jedź prosto", and 12600 m rounds to whole kilometres as 13.0.
        ustaw(stan(""","cue":" ","za_m":12600"""))
        assertEquals("Jedź prosto", krok().cue.toString())
        assertEquals(13.0 to Distance.UNIT_KILOMETERS, odleglosc((szablon().navigationInfo as RoutingInfo).currentDistance!!))
        // Roundabout exit 0 is shown as exit 1.
        ustaw(stan(""","typ":"rondo","zjazd":0"""))
        assertEquals(1, krok().maneuver!!.roundaboutExitNumber)
        // Malformed JSON throws nothing back to the caller and leaves the previous state on
        // screen.
        ustaw("{nie json")
        assertEquals(1, krok().maneuver!!.roundaboutExitNumber)
    }

    @Test
    fun koniecNawigacji() {
        // changes within 900 ms of the last refresh still reach the car
        ustaw(stan())
        assertTrue(wAucie() is RoutingInfo)
        // Going inactive within 900 ms of the last refresh still gives the car a MessageInfo.
        ustaw("""{"aktywna":false}""")
        assertTrue(wAucie() is MessageInfo)
        // A repeated inactive state does not end navigation a second time.
        ustaw("""{"aktywna":false}""")
        assertEquals(1, auto.nawigacja.navigationEndedCount)
        ustaw(stan())
        // A stop from the car sends "zakoncz". The phone's following inactive state leaves the
        // counters at 2 starts and 1 end.
        auto.nawigacja.navigationManagerCallback!!.onStopNavigation()
        ustaw("""{"aktywna":false}""")
        assertEquals(listOf("zakoncz"), akcje)
        assertEquals(2, auto.nawigacja.navigationStartedCount)
        assertEquals(1, auto.nawigacja.navigationEndedCount)
    }

    /**
     * Counts pixels whose ARGB value equals kolor exactly across the whole bitmap.
     */
    private fun ile(obraz: Bitmap, kolor: Int) = IntArray(obraz.width * obraz.height)
        .also { obraz.getPixels(it, 0, obraz.width, 0, 0, obraz.width, obraz.height) }.count { it == kolor }

    @Test
    fun mapaNaWyswietlaczu() {
        val obraz = auto.wyswietlacz(800, 480)
        ustaw(stan())
        val fiolet = Color.rgb(124, 58, 237)
        assertTrue(ile(obraz, fiolet) > 1000)
        // the arrow stands at (400, 326), white inside, on top of the route, which leads east: with the
        // heading east (kurs 90) it runs up ahead of the arrow
        assertEquals(Color.WHITE, obraz.getPixel(400, 320))
        assertEquals(fiolet, obraz.getPixel(400, 270))
        // At lon 0 the route lies far off screen, so no violet pixel remains while the white arrow
        // is still drawn.
        ustaw(stan(""","lon":0"""))
        assertEquals(0, ile(obraz, fiolet))
        assertTrue(ile(obraz, Color.WHITE) > 100)
    }
}
