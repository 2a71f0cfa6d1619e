package pl.melsaren.przyciski;

public final class R {
    private R() {
    }
}
