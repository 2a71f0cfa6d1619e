/*
 * Draws and caches 128×128 white maneuver icons used by EkranNawigacji.manewr. dla looks up the
 * "typ:zjazd" key in pamiec, and on a miss draws either one of three special shapes (cel, rondo,
 * zawroc) or a generic arrow whose upper part is rotated by katDla, then stores the CarIcon under
 * that key.
 */
package pl.melsaren.auto

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import androidx.car.app.model.CarIcon
import androidx.core.graphics.drawable.IconCompat
import java.util.HashMap

/** Ręcznie rysowane strzałki manewrów (białe na przezroczystym), zapamiętywane według typu i numeru zjazdu.
 *  Kąt liczony od góry w prawo; nieznany typ = strzałka w górę. */
object Ikony {
    /**
     * Gains one entry per distinct type/exit pair; zjazd is part of every key, so the same arrow
     * can be drawn and stored under several exit numbers.
     */
    private val pamiec = HashMap<String, CarIcon>()

    /**
     * Degrees clockwise for Canvas.rotate; the zjazd_ types reuse the plain turn angles.
     */
    private fun katDla(typ: String): Float = when (typ) {
        "prawo" -> 90f
        "lewo" -> -90f
        "lekko_prawo" -> 45f
        "lekko_lewo" -> -45f
        "ostro_prawo" -> 135f
        "ostro_lewo" -> -135f
        "zawroc" -> 180f
        "zjazd_prawo" -> 90f
        "zjazd_lewo" -> -90f
        else -> 0f
    }

    fun dla(typ: String, zjazd: Int): CarIcon {
        val klucz = "$typ:$zjazd"
        pamiec[klucz]?.let { return it }
        val rozmiar = 128
        val bmp = Bitmap.createBitmap(rozmiar, rozmiar, Bitmap.Config.ARGB_8888)
        val c = Canvas(bmp)
        val obrys = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE; style = Paint.Style.STROKE; strokeWidth = 14f
            strokeCap = Paint.Cap.ROUND; strokeJoin = Paint.Join.ROUND
        }
        val wyp = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE; style = Paint.Style.FILL }

        when (typ) {
            "cel" -> {
                c.drawLine(40f, 118f, 40f, 14f, obrys)
                val flaga = Path().apply { moveTo(40f, 14f); lineTo(104f, 34f); lineTo(40f, 56f); close() }
                c.drawPath(flaga, wyp)
            }
            "rondo" -> {
                c.drawCircle(64f, 58f, 30f, obrys)
                c.drawLine(64f, 120f, 64f, 88f, obrys)
                val tx = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    color = Color.WHITE; textSize = 40f; textAlign = Paint.Align.CENTER; isFakeBoldText = true
                }
                // The exit number sits inside the circle; zero or a negative zjazd leaves the
                // circle empty.
                c.drawText(if (zjazd > 0) zjazd.toString() else "", 64f, 72f, tx)
            }
            "zawroc" -> {
                val p = Path().apply {
                    // The stroke goes up the right side, over the top and down the left, where the
                    // filled head points downward.
                    moveTo(84f, 118f); lineTo(84f, 50f); quadTo(84f, 18f, 60f, 18f)
                    quadTo(38f, 18f, 38f, 50f); lineTo(38f, 78f)
                }
                c.drawPath(p, obrys)
                val grot = Path().apply { moveTo(18f, 70f); lineTo(38f, 104f); lineTo(58f, 70f); close() }
                c.drawPath(grot, wyp)
            }
            else -> {
                val kat = katDla(typ)
                c.drawLine(64f, 120f, 64f, 74f, obrys)
                // The stem stays vertical, and only the upper segment and head turn about (64,
                // 74): at 90° the tip at (64, 8) swings right to (120, 74); save/restore keeps the
                // rotation from reaching later drawing.
                c.save(); c.rotate(kat, 64f, 74f)
                c.drawLine(64f, 74f, 64f, 30f, obrys)
                val grot = Path().apply { moveTo(40f, 40f); lineTo(64f, 8f); lineTo(88f, 40f); close() }
                c.drawPath(grot, wyp)
                c.restore()
            }
        }
        val icon = CarIcon.Builder(IconCompat.createWithBitmap(bmp)).build()
        pamiec[klucz] = icon
        return icon
    }
}
