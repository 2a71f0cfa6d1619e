package pl.melsaren.auto

import android.content.Intent
import androidx.car.app.CarAppService
import androidx.car.app.Screen
import androidx.car.app.Session
import androidx.car.app.validation.HostValidator

/** Usługa, którą host Android Auto wiąże; jej sesja zaczyna od ekranu nawigacji. */
class UslugaAuto : CarAppService() {
    override fun createHostValidator() = HostValidator.ALLOW_ALL_HOSTS_VALIDATOR

    override fun onCreateSession() = object : Session() {
        override fun onCreateScreen(intent: Intent): Screen = EkranNawigacji(carContext)
    }
}
