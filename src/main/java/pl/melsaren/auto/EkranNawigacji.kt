/*
 * Builds the Android Auto navigation screen from the shared StanAuto state and also paints a
 * heading-up map straight onto the host surface with Canvas. onCreate subscribes sluchacz to
 * StanAuto, installs the surface and navigation callbacks and runs zmiana once; onDestroy undoes
 * each of those registrations. Every state change goes through zmiana, which keeps the host's
 * started/ended navigation status in step with s.aktywna, redraws the map at once and throttles
 * template invalidation. onGetTemplate and rysuj both read a fresh StanAuto.stan snapshot, and
 * rysuj also uses the surface, size and visible area stored by the surface callbacks.
 */
package pl.melsaren.auto

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.Surface
import androidx.car.app.AppManager
import androidx.car.app.CarContext
import androidx.car.app.Screen
import androidx.car.app.SurfaceCallback
import androidx.car.app.SurfaceContainer
import androidx.car.app.model.Action
import androidx.car.app.model.ActionStrip
import androidx.car.app.model.DateTimeWithZone
import androidx.car.app.model.Distance
import androidx.car.app.model.Template
import androidx.car.app.navigation.NavigationManager
import androidx.car.app.navigation.NavigationManagerCallback
import androidx.car.app.navigation.model.Maneuver
import androidx.car.app.navigation.model.MessageInfo
import androidx.car.app.navigation.model.NavigationTemplate
import androidx.car.app.navigation.model.RoutingInfo
import androidx.car.app.navigation.model.Step
import androidx.car.app.navigation.model.TravelEstimate
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import java.util.TimeZone
import kotlin.math.cos
import kotlin.math.sin

/** Ekran nawigacji Android Auto: manewry w NavigationTemplate oraz mapa rysowana bezpośrednio na powierzchni. */
class EkranNawigacji(ctx: CarContext) : Screen(ctx), DefaultLifecycleObserver {
    /**
     * Kept in a field so the very instance given to StanAuto.dodaj is the one passed to
     * StanAuto.usun in onDestroy.
     */
    private val sluchacz = { zmiana() }
    /**
     * Time in ms of the last template invalidation; starting at 0 lets the first change refresh at
     * once.
     */
    private var ostOdswiezenie = 0L
    private val glowny = Handler(Looper.getMainLooper())
    /**
     * Delayed refresh posted by zmiana; it stamps the time before invalidating so the next 900 ms
     * window starts from this refresh.
     */
    private val odswiez = Runnable { ostOdswiezenie = System.currentTimeMillis(); invalidate() }
    /**
     * Set by onSurfaceAvailable and cleared on destroy; while null, rysuj draws nothing.
     */
    private var surface: Surface? = null
    private var szer = 0
    private var wys = 0
    /**
     * Stays null until the host reports a visible area, and rysuj then falls back to the whole
     * surface.
     */
    private var widoczny: Rect? = null
    /**
     * True between a navigationStarted call and the matching navigationEnded, so the host only
     * ever sees transitions, not repeats.
     */
    private var hostNawiguje = false

    /**
     * Observing its own lifecycle ties the registrations in onCreate to their removal in
     * onDestroy.
     */
    init { lifecycle.addObserver(this) }

    private fun nav(): NavigationManager = carContext.getCarService(NavigationManager::class.java)

    override fun onCreate(owner: LifecycleOwner) {
        StanAuto.dodaj(sluchacz)
        // Mapa rysowana bezpośrednio na canvasie powierzchni.
        carContext.getCarService(AppManager::class.java)
            .setSurfaceCallback(object : SurfaceCallback {
                override fun onSurfaceAvailable(c: SurfaceContainer) {
                    // Draws as soon as the surface exists instead of waiting for the next state
                    // change.
                    surface = c.surface; szer = c.width; wys = c.height; rysuj()
                }
                override fun onVisibleAreaChanged(r: Rect) { widoczny = r; rysuj() }
                // Only the visible area affects the layout, so stable-area changes are ignored.
                override fun onStableAreaChanged(r: Rect) {}
                // Dropping the reference stops rysuj from locking a surface the host has released.
                override fun onSurfaceDestroyed(c: SurfaceContainer) { surface = null }
            })
        nav().setNavigationManagerCallback(object : NavigationManagerCallback {
            override fun onStopNavigation() {
                // Cleared first so a later zmiana or onDestroy does not report navigationEnded a
                // second time; "zakoncz" is the same key the Zakończ button sends.
                hostNawiguje = false
                StanAuto.naAkcje?.invoke("zakoncz")
                invalidate()
            }
        })
        // Syncs once at creation, so navigation that was already active is reported and drawn
        // immediately.
        zmiana()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        StanAuto.usun(sluchacz)
        // Removes a pending throttled refresh so no invalidate runs after destruction.
        glowny.removeCallbacks(odswiez)
        // Host calls may throw while the screen is torn down; a failure here must not block
        // clearing the callbacks.
        try { if (hostNawiguje) nav().navigationEnded() } catch (_: Exception) {}
        try { nav().clearNavigationManagerCallback() } catch (_: Exception) {}
        try { carContext.getCarService(AppManager::class.java).setSurfaceCallback(null) } catch (_: Exception) {}
    }

    private fun zmiana() {
        val s = StanAuto.stan
        try {
            // hostNawiguje is set after the host call succeeds, so a throwing call leaves the flag
            // unchanged and the next change retries; the exception is swallowed so the redraw
            // below still runs.
            if (s.aktywna && !hostNawiguje) {
                nav().navigationStarted(); hostNawiguje = true
            } else if (!s.aktywna && hostNawiguje) {
                nav().navigationEnded(); hostNawiguje = false
            }
        } catch (_: Exception) {}
        rysuj()
        val t = System.currentTimeMillis()
        // rysuj runs on every change, but the template refresh is limited to one every 900 ms.
        // Changes at 0, 500 and 1000 ms refresh at 0, 900 and 1800: a skipped change is refreshed
        // once its 900 ms are up.
        if (t - ostOdswiezenie >= 900) { ostOdswiezenie = t; invalidate() }
        else { glowny.removeCallbacks(odswiez); glowny.postDelayed(odswiez, ostOdswiezenie + 900 - t) }
    }

    /**
     * Rounds to 10 m under 1 km, to 0.1 km under 10 km and to whole km above: 437 m gives 440 m,
     * 2345 m gives round(23.45) / 10 = 2.3 km, 12600 m gives 13 km.
     */
    private fun odleglosc(m: Double): Distance = when {
        m < 1000 -> Distance.create((Math.round(m / 10.0) * 10).toDouble(), Distance.UNIT_METERS)
        m < 10000 -> Distance.create(Math.round(m / 100.0) / 10.0, Distance.UNIT_KILOMETERS_P1)
        else -> Distance.create(Math.round(m / 1000.0).toDouble(), Distance.UNIT_KILOMETERS)
    }

    /**
     * Unknown type strings become a straight maneuver; the icon comes from Ikony with the same typ
     * and zjazd.
     */
    private fun manewr(typ: String, zjazd: Int): Maneuver {
        val id = when (typ) {
            "lewo" -> Maneuver.TYPE_TURN_NORMAL_LEFT
            "prawo" -> Maneuver.TYPE_TURN_NORMAL_RIGHT
            "lekko_lewo" -> Maneuver.TYPE_TURN_SLIGHT_LEFT
            "lekko_prawo" -> Maneuver.TYPE_TURN_SLIGHT_RIGHT
            "ostro_lewo" -> Maneuver.TYPE_TURN_SHARP_LEFT
            "ostro_prawo" -> Maneuver.TYPE_TURN_SHARP_RIGHT
            "zawroc" -> Maneuver.TYPE_U_TURN_LEFT
            "rondo" -> Maneuver.TYPE_ROUNDABOUT_ENTER_AND_EXIT_CCW
            "zjazd_lewo" -> Maneuver.TYPE_OFF_RAMP_NORMAL_LEFT
            "zjazd_prawo" -> Maneuver.TYPE_OFF_RAMP_NORMAL_RIGHT
            "cel" -> Maneuver.TYPE_DESTINATION
            else -> Maneuver.TYPE_STRAIGHT
        }
        val b = Maneuver.Builder(id).setIcon(Ikony.dla(typ, zjazd))
        // Exit numbers below 1 are sent as 1.
        if (id == Maneuver.TYPE_ROUNDABOUT_ENTER_AND_EXIT_CCW) b.setRoundaboutExitNumber(if (zjazd > 0) zjazd else 1)
        return b.build()
    }

    override fun onGetTemplate(): Template {
        val s = StanAuto.stan
        // Each button forwards its key to StanAuto.naAkcje; while that is null, a tap does
        // nothing.
        fun akcja(t: String, k: String) = Action.Builder().setTitle(t)
            .setOnClickListener { StanAuto.naAkcje?.invoke(k) }.build()
        val pasek = ActionStrip.Builder()
            .addAction(akcja("🎙 Trasobot", "komenda"))
            .addAction(akcja("Cisza", "cisza"))
            .addAction(akcja("Zakończ", "zakoncz"))
            .build()

        val b = NavigationTemplate.Builder().setActionStrip(pasek)
        // Without active navigation the template carries only a message, with no step or travel
        // estimate.
        if (!s.aktywna) {
            b.setNavigationInfo(
                MessageInfo.Builder("Melsaren")
                    .setText("Uruchom nawigację trasą w telefonie — tutaj pokażę manewry i mapę.")
                    .build()
            )
            return b.build()
        }

        // Off route overrides both the cue and the maneuver with a U-turn; a blank cue falls back
        // to "Jedź prosto".
        val tekst = if (s.poza) "Wróć na trasę" else s.cue.ifBlank { "Jedź prosto" }
        val step = Step.Builder(tekst).setManeuver(manewr(if (s.poza) "zawroc" else s.typ, s.zjazd)).build()
        b.setNavigationInfo(
            RoutingInfo.Builder().setCurrentStep(step, odleglosc(s.zaM)).build()
        )
        // Arrival is now plus the remaining seconds, shown in the device time zone: czasS = 600
        // gives a time 10 minutes ahead.
        val doKiedy = DateTimeWithZone.create(
            System.currentTimeMillis() + s.czasS * 1000, TimeZone.getDefault()
        )
        b.setDestinationTravelEstimate(
            TravelEstimate.Builder(odleglosc(s.pozostaloM), doKiedy).setRemainingTimeSeconds(s.czasS).build()
        )
        return b.build()
    }

    // ===== mapa zorientowana w kierunku jazdy =====
    private fun rysuj() {
        val surf = surface ?: return
        if (!surf.isValid) return
        // A failed or null lock returns before the try block, so unlockCanvasAndPost only ever
        // runs for a canvas that was actually locked.
        val c: Canvas = try { surf.lockCanvas(null) } catch (_: Exception) { return } ?: return
        try {
            c.drawColor(Color.rgb(24, 26, 31))
            val s = StanAuto.stan
            val a = widoczny ?: Rect(0, 0, szer, wys)
            val cx = a.exactCenterX()
            val cy = a.top + a.height() * 0.68f   // użytkownik poniżej środka → widać trasę przed sobą
            // A longitude of exactly 0.0 is taken as no position fix yet.
            if (!s.aktywna || s.lon == 0.0) {
                // brak aktywnej nawigacji lub pozycji: sam napis
                val p = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE; textSize = 56f; textAlign = Paint.Align.CENTER; isFakeBoldText = true }
                c.drawText("Melsaren", cx, cy, p)
                return
            }
            // metry na piksel — szerzej przy szybkiej jeździe
            val zoom = when { s.kmh > 70 -> 2.6; s.kmh > 35 -> 1.6; else -> 0.9 }
            // Equirectangular approximation: about 111320 m per degree of latitude, with longitude
            // degrees shrunk by cos(latitude).
            val mLon = 111320.0 * cos(Math.toRadians(s.lat)); val mLat = 111320.0
            val rad = Math.toRadians(s.kurs); val cosK = cos(rad); val sinK = sin(rad)
            fun px(ll: DoubleArray): Pair<Float, Float> {
                val dx = (ll[0] - s.lon) * mLon; val dy = (ll[1] - s.lat) * mLat
                // Rotates by the heading so travel points up: with kurs 90° a point 100 m east
                // gives rx 0, ry 100, and since screen y grows downward it lands 100 / zoom px
                // straight above cx, cy.
                val rx = dx * cosK - dy * sinK; val ry = dx * sinK + dy * cosK
                return Pair((cx + rx / zoom).toFloat(), (cy - ry / zoom).toFloat())
            }
            fun linia(pl: List<DoubleArray>, kolor: Int, gr: Float) {
                // A path of fewer than two points has no segment to draw.
                if (pl.size < 2) return
                val path = Path(); var first = true
                for (ll in pl) { val (x, y) = px(ll); if (first) { path.moveTo(x, y); first = false } else path.lineTo(x, y) }
                c.drawPath(path, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = kolor; style = Paint.Style.STROKE; strokeWidth = gr; strokeCap = Paint.Cap.ROUND; strokeJoin = Paint.Join.ROUND })
            }
            // Drawn in order: history underneath, then a wide white route with a narrower purple
            // one on top, which leaves a (26 - 18) / 2 = 4 px white outline each side.
            linia(s.przejechane, Color.rgb(110, 114, 122), 14f)            // szara ścieżka historii
            linia(s.linia, Color.WHITE, 26f)                               // konturowa trasy
            linia(s.linia, Color.rgb(124, 58, 237), 18f)                   // fiolet trasy

            // strzałka użytkownika (zawsze w tym samym miejscu, skierowana „w górę” = w przód)
            val strz = Path().apply { moveTo(cx, cy - 26f); lineTo(cx + 18f, cy + 16f); lineTo(cx, cy + 6f); lineTo(cx - 18f, cy + 16f); close() }
            c.drawPath(strz, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE; style = Paint.Style.FILL })
            c.drawPath(strz, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(124, 58, 237); style = Paint.Style.STROKE; strokeWidth = 5f })

            // prędkościomierz (lewy dół) i limit (jeśli znany)
            val spP = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE; textSize = 46f; isFakeBoldText = true }
            // A negative speed hides the readout.
            if (s.kmh >= 0) c.drawText("${Math.round(s.kmh)} km/h", a.left + 24f, a.bottom - 30f, spP)
            // A limit of 0 or less hides the sign.
            if (s.limit > 0) {
                val x = a.left + 70f; val y = a.bottom - 120f
                c.drawCircle(x, y, 42f, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE })
                c.drawCircle(x, y, 42f, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(220, 38, 38); style = Paint.Style.STROKE; strokeWidth = 9f })
                c.drawText(s.limit.toString(), x, y + 15f, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.BLACK; textSize = 40f; isFakeBoldText = true; textAlign = Paint.Align.CENTER })
            }
        } finally {
            // Also runs for the early return in the no-position branch, so the "Melsaren" frame is
            // still posted.
            try { surf.unlockCanvasAndPost(c) } catch (_: Exception) {}
        }
    }
}
