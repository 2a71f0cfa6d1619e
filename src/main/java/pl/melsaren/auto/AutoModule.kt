package pl.melsaren.auto

import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

/** Most między aplikacją w telefonie a ekranem Android Auto. */
class AutoModule : Module() {
  override fun definition() = ModuleDefinition {
    Name("MelsarenAuto")

    // zdarzenie "akcja" z polem "akcja" (klucz przycisku w samochodzie)
    Events("akcja")

    // stan nawigacji jako JSON
    Function("ustaw") { json: String -> StanAuto.ustaw(json) }

    OnCreate { StanAuto.naAkcje = { sendEvent("akcja", mapOf("akcja" to it)) } }
    OnDestroy { StanAuto.naAkcje = null }
  }
}
