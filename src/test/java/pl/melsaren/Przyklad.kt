package pl.melsaren

import android.graphics.Bitmap
import android.os.Looper
import androidx.car.app.navigation.model.NavigationTemplate
import androidx.car.app.navigation.model.RoutingInfo
import expo.modules.kotlin.AppContext
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import pl.melsaren.auto.AutoModule
import pl.melsaren.brouter.BrouterModule
import pl.melsaren.przyciski.PrzyciskiModule
import java.io.File

/**
 * The example (README): plays the hosts of all three parts under Robolectric, with its input from system
 * properties: lons, lats, mapy, profil, maxMs (route), klawisze (key codes), stan (state JSON file),
 * przycisk (car button title), png (car display file).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [EkranAuta::class])
class Przyklad {
    /**
     * error() throws IllegalStateException with "brak -D<name>", so an absent property never falls
     * back to a default.
     */
    private fun wej(nazwa: String) = System.getProperty(nazwa) ?: error("brak -D$nazwa")
    /**
     * Splits a comma list such as "21.0, 21.01" into [21.0, 21.01]; a non-numeric item throws
     * NumberFormatException.
     */
    private fun liczby(nazwa: String) = wej(nazwa).split(",").map { it.trim().toDouble() }

    @Test
    fun uruchom() {
        val app = RuntimeEnvironment.getApplication()
        val przyciski = PrzyciskiModule()
        // The event callback only prints, so module events show up in the output as "zdarzenie
        // module.name body".
        val expo = AppContext(app) { modul, nazwa, body -> println("zdarzenie $modul.$nazwa $body") }
        // register runs each module's OnCreate at once; for AutoModule this hooks StanAuto.naAkcje
        // to sendEvent before any car click.
        listOf(BrouterModule(), przyciski, AutoModule()).forEach { expo.register(it) }

        println("MelsarenBrouter.wersja = " + expo.constant("MelsarenBrouter", "wersja"))
        // The host's call handles only 0, 1 or 5 arguments; maxMs goes in as a Double, the way
        // JavaScript numbers arrive.
        println("MelsarenBrouter.trasa = " + expo.call("MelsarenBrouter", "trasa", liczby("lons"), liczby("lats"),
            wej("mapy"), wej("profil"), wej("maxMs").toDouble()))

        expo.call("PrzyciskiSluchawek", "start")
        println("PrzyciskiSluchawek.aktywny = " + expo.call("PrzyciskiSluchawek", "aktywny"))
        for (kod in wej("klawisze").split(",")) {
            println("klawisz $kod")
            // nacisnij idles the main looper, so each key's event prints before the next key is
            // pressed.
            nacisnij(przyciski, kod.trim().toInt())
        }

        val auto = HostAuta(app)
        // The display is attached before the state is set, so drawing caused by ustaw lands in
        // obraz.
        val obraz = auto.wyswietlacz(800, 480)
        expo.call("MelsarenAuto", "ustaw", File(wej("stan")).readText())
        // Runs the work that ustaw posted to the main looper before the template is read.
        shadowOf(Looper.getMainLooper()).idle()
        val t = auto.ekran.onGetTemplate()
        println("szablon: " + t.javaClass.simpleName)
        if (t is NavigationTemplate) {
            (t.navigationInfo as? RoutingInfo)?.let {
                val krok = it.currentStep!!
                println("  krok: ${krok.cue}, manewr typu ${krok.maneuver?.type}, za ${it.currentDistance}")
            }
            t.destinationTravelEstimate?.let {
                println("  do celu: ${it.remainingDistance}, ${it.remainingTimeSeconds} s, przyjazd ${it.arrivalTimeAtDestination}")
            }
            println("  rozpoczęcia nawigacji: ${auto.nawigacja.navigationStartedCount}")
            val przycisk = wej("przycisk")
            println("klik w samochodzie: $przycisk")
            // first throws NoSuchElementException if no action title contains the given text.
            auto.kliknij(t.actionStrip!!.actions.first { it.title.toString().contains(przycisk) })
        }
        File(wej("png")).outputStream().use { obraz.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("wyświetlacz auta zapisany: " + wej("png"))
        // destroy runs every OnDestroy and empties the registry; the next line reads the session
        // field by reflection.
        expo.destroy()
        println("PrzyciskiSluchawek po zniszczeniu: sesja otwarta = " + (sesja(przyciski) != null))
    }
}
