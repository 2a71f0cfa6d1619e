package pl.melsaren.auto;

public final class R {
    private R() {
    }

    public static final class xml {
        public static int automotive_app_desc = 2132148224;

        private xml() {
        }
    }
}
