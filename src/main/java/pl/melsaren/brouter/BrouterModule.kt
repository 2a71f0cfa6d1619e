package pl.melsaren.brouter

import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class BrouterModule : Module() {
  override fun definition() = ModuleDefinition {
    // JavaScript finds the module by this name, so renaming it breaks callers.
    Name("MelsarenBrouter")

    Constant("wersja") { "1.7.9" }

    // JavaScript numbers arrive as Double; maksMs.toLong() truncates toward zero, so 2.9 becomes 2
    // and NaN becomes 0.
    AsyncFunction("trasa") {
        lon: List<Double>,
        lat: List<Double>,
        mapyDir: String,
        profilPlik: String,
        maksMs: Double,
      ->
      // Ścieżki mogą przyjść jako URI z prefiksem "file://", który jest usuwany.
      Trasownik.trasa(
        lon.toDoubleArray(),
        lat.toDoubleArray(),
        mapyDir.removePrefix("file://"),
        profilPlik.removePrefix("file://"),
        maksMs.toLong(),
      )
    }
  }
}
