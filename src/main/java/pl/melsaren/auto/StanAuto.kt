/*
 * Holds the current navigation snapshot as one value that is replaced whole. ustaw parses a JSON
 * string on any thread, fills missing keys with defaults, swaps in the new snapshot, then posts
 * every registered listener to the main looper. dodaj and usun add and remove listeners under a
 * lock on the list.
 */
package pl.melsaren.auto

import android.os.Handler
import android.os.Looper
import org.json.JSONArray
import org.json.JSONObject

/**
 * Wspólny stan nawigacji wraz ze słuchaczami powiadamianymi o jego zmianie
 * oraz callbackiem akcji ustawianym z zewnątrz.
 */
object StanAuto {
    /**
     * Only ustaw writes this, always as a new object, so readers on any thread see one consistent
     * snapshot.
     */
    @Volatile var stan: StanNawigacji = StanNawigacji()
        private set

    /** Callback akcji, ustawiany i wywoływany z zewnątrz. */
    @Volatile var naAkcje: ((String) -> Unit)? = null

    private val sluchacze = mutableListOf<() -> Unit>()
    private val glowny = Handler(Looper.getMainLooper())

    fun dodaj(f: () -> Unit) {
        synchronized(sluchacze) { sluchacze.add(f) }
    }

    fun usun(f: () -> Unit) {
        synchronized(sluchacze) { sluchacze.remove(f) }
    }

    /**
     * Entries that are not arrays, or that have fewer than two items, are skipped. For example,
     * [[1,2],[3],5] gives one point.
     */
    private fun linia(o: JSONObject, k: String): List<DoubleArray> {
        val a: JSONArray = o.optJSONArray(k) ?: return emptyList()
        val out = ArrayList<DoubleArray>(a.length())
        for (i in 0 until a.length()) {
            val p = a.optJSONArray(i) ?: continue
            if (p.length() >= 2) out.add(doubleArrayOf(p.optDouble(0), p.optDouble(1)))
        }
        return out
    }

    /** Parsuje JSON stanu (z dowolnego wątku) i powiadamia słuchaczy na wątku głównym. */
    fun ustaw(json: String) {
        // Malformed JSON leaves the state unchanged and notifies nobody.
        val o = try { JSONObject(json) } catch (_: Exception) { return }
        stan = StanNawigacji(
            aktywna = o.optBoolean("aktywna", false),
            nazwa = o.optString("nazwa", ""),
            cue = o.optString("cue", ""),
            typ = o.optString("typ", "prosto"),
            zjazd = o.optInt("zjazd", 0),
            zaM = o.optDouble("za_m", 0.0),
            pozostaloM = o.optDouble("pozostalo_m", 0.0),
            czasS = o.optLong("czas_s", 0L),
            poza = o.optBoolean("poza", false),
            lon = o.optDouble("lon", 0.0),
            lat = o.optDouble("lat", 0.0),
            kurs = o.optDouble("kurs", 0.0),
            kmh = o.optDouble("kmh", -1.0),
            limit = o.optInt("limit", 0),
            linia = linia(o, "linia"),
            przejechane = linia(o, "przejechane")
        )
        // The list is copied under the lock so that listeners added or removed during dispatch
        // cannot disturb the iteration.
        val kopia = synchronized(sluchacze) { sluchacze.toList() }
        glowny.post { kopia.forEach { it() } }
    }
}
