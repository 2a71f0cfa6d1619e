package pl.melsaren.brouter

import expo.modules.kotlin.AppContext
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File

class BrouterModuleTest {
    @get:Rule val tmp = TemporaryFolder()

    private val host = AppContext(null) { _, _, _ -> }.apply { register(BrouterModule()) }
    /**
     * Lazy, so the folder is created only once the TemporaryFolder rule has made its root for the
     * running test.
     */
    private val mapy: File by lazy { tmp.newFolder("mapy").also { File(it, "E20_N50.rd5").createNewFile() } }
    private val profil: File by lazy { tmp.newFile("trekking.brf") }

    /**
     * Five arguments in the module's order: lon list, lat list, maps path, profile path and a
     * 2000.0 ms limit.
     */
    private fun trasa(lons: List<Double>, lats: List<Double>, mapyDir: String = mapy.path, profilPlik: String = profil.path) =
        JSONObject(host.call("MelsarenBrouter", "trasa", lons, lats, mapyDir, profilPlik, 2000.0) as String)

    @Test
    fun trasaPrzezTrzyPunkty() {
        assertEquals("1.7.9", host.constant("MelsarenBrouter", "wersja"))
        val lons = listOf(21.0, 21.01, 21.02)
        val lats = listOf(52.2, 52.21, 52.2)
        val o = trasa(lons, lats)
        // Points come back in input order, and whole degrees print without decimals, as in 21.
        assertEquals("[[21,52.2],[21.01,52.21],[21.02,52.2]]", o.getJSONArray("punkty").toString())
        // two legs of 0.01° north and east at 52.2° N: about 1304 m each
        assertEquals(2608.0, o.getDouble("dystans_m"), 3.0)
        assertTrue(o.getInt("czas_s") > 0)
        assertEquals(0, o.getInt("w_gore_m"))
        assertEquals(o.toString(), trasa(lons, lats, "file://" + mapy.path, "file://" + profil.path).toString())
    }

    @Test
    fun bledy() {
        fun blad(o: JSONObject) = o.getString("blad")
        assertEquals("potrzebne co najmniej dwa punkty", blad(trasa(listOf(21.0), listOf(52.2))))
        // Lon and lat lists of different lengths give the same error as a single point.
        assertEquals("potrzebne co najmniej dwa punkty", blad(trasa(listOf(21.0, 21.1), listOf(52.2))))
        assertEquals("brak katalogu map", blad(trasa(listOf(21.0, 21.1), listOf(52.2, 52.3), mapyDir = mapy.path + "/nie")))
        assertEquals("brak profilu", blad(trasa(listOf(21.0, 21.1), listOf(52.2, 52.3), profilPlik = mapy.path + "/nie.brf")))
        // the second point lies in the tile W5_N40, which the maps folder lacks
        assertTrue(blad(trasa(listOf(21.0, -3.7), listOf(52.2, 40.4))).contains("W5_N40.rd5"))
    }
}
