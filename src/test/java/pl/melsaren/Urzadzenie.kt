package pl.melsaren

import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.media.session.ISessionCallback
import android.media.session.MediaSession
import android.os.Looper
import android.view.KeyEvent
import android.view.Surface
import androidx.car.app.AppManager
import androidx.car.app.CarAppService
import androidx.car.app.OnDoneCallback
import androidx.car.app.Screen
import androidx.car.app.ScreenManager
import androidx.car.app.SurfaceContainer
import androidx.car.app.model.Action
import androidx.car.app.testing.SessionController
import androidx.car.app.testing.TestAppManager
import androidx.car.app.testing.TestCarContext
import androidx.car.app.testing.navigation.TestNavigationManager
import androidx.car.app.navigation.NavigationManager
import androidx.lifecycle.Lifecycle
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import pl.melsaren.przyciski.PrzyciskiModule

/*
 * The device's part, which Robolectric does not play, for the tests and the example:
 * the system's delivery of media keys to the app's MediaSession, a car display with pixels,
 * and the car host that binds the CarAppService from the manifest.
 */

/** The system hands a media key to the module's session as it does through the session's callback binder. */
fun nacisnij(modul: PrzyciskiModule, kod: Int, akcja: Int = KeyEvent.ACTION_DOWN, powtorzenie: Int = 0) {
    val intent = Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, KeyEvent(0, 0, akcja, kod, powtorzenie))
    wywolanieSystemu(modul).onMediaButton("android", 0, 1000, intent, 0, null)
    shadowOf(Looper.getMainLooper()).idle()
}

fun sesja(modul: PrzyciskiModule): MediaSession? =
    PrzyciskiModule::class.java.getDeclaredField("sesja").apply { isAccessible = true }.get(modul) as MediaSession?

fun wywolanieSystemu(modul: PrzyciskiModule): ISessionCallback =
    MediaSession::class.java.getDeclaredField("mCbStub").apply { isAccessible = true }.get(sesja(modul)) as ISessionCallback

/** A car display: a Surface whose canvas draws into a Bitmap. Needs @Config(shadows = [EkranAuta::class]). */
@Implements(Surface::class)
class EkranAuta {
    var obraz: Bitmap? = null

    @Implementation fun isValid() = obraz != null
    @Implementation fun lockCanvas(brudne: Rect?) = Canvas(obraz!!)
    @Implementation fun unlockCanvasAndPost(c: Canvas) {}
}

/** The car host: finds the navigation CarAppService in the manifest, binds it and brings up its Session's screen. */
class HostAuta(app: Application) {
    val carContext: TestCarContext = TestCarContext.createCarContext(app)
    val ekran: Screen

    init {
        val intent = Intent(CarAppService.SERVICE_INTERFACE).addCategory(CarAppService.CATEGORY_NAVIGATION_APP)
        val info = app.packageManager.queryIntentServices(intent, 0).single().serviceInfo
        @Suppress("UNCHECKED_CAST")
        val usluga = Robolectric.buildService(Class.forName(info.name) as Class<CarAppService>, intent).create().bind().get()
        carContext.lifecycleOwner.registry.currentState = Lifecycle.State.RESUMED
        SessionController(usluga.onCreateSession(), carContext, intent).moveToState(Lifecycle.State.RESUMED)
        ekran = carContext.getCarService(ScreenManager::class.java).top
    }

    val nawigacja: TestNavigationManager get() = carContext.getCarService(NavigationManager::class.java) as TestNavigationManager

    fun wyswietlacz(szer: Int, wys: Int): Bitmap {
        val surface = Surface()
        val obraz = Bitmap.createBitmap(szer, wys, Bitmap.Config.ARGB_8888)
        Shadow.extract<EkranAuta>(surface).obraz = obraz
        (carContext.getCarService(AppManager::class.java) as TestAppManager).surfaceCallback!!
            .onSurfaceAvailable(SurfaceContainer(surface, szer, wys, 160))
        return obraz
    }

    fun kliknij(a: Action) {
        a.onClickDelegate!!.sendClick(object : OnDoneCallback {})
        shadowOf(Looper.getMainLooper()).idle()
    }
}
