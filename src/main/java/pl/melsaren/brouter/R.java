package pl.melsaren.brouter;

public final class R {
    private R() {
    }
}
