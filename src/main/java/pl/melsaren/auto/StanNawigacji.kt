package pl.melsaren.auto

/** Migawka stanu nawigacji. */
data class StanNawigacji(
    val aktywna: Boolean = false,
    val nazwa: String = "",
    val cue: String = "",
    val typ: String = "prosto",
    val zjazd: Int = 0,
    val zaM: Double = 0.0,
    val pozostaloM: Double = 0.0,
    val czasS: Long = 0L,
    val poza: Boolean = false,
    val lon: Double = 0.0,
    val lat: Double = 0.0,
    val kurs: Double = 0.0,
    val kmh: Double = -1.0,
    val limit: Int = 0,
    val linia: List<DoubleArray> = emptyList(),        // punkty po dwie współrzędne
    val przejechane: List<DoubleArray> = emptyList(),  // punkty po dwie współrzędne
)
