package pl.melsaren.app;

public final class R {
    private R() {
    }

    public static final class color {
        public static int colorPrimary = 2131099702;
        public static int iconBackground = 2131099774;
        public static int notification_icon_color = 2131100607;
        public static int splashscreen_background = 2131100623;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 2131230978;
        public static int location_foreground_service_icon = 2131230993;
        public static int node_modules_exporouter_assets_arrow_down = 2131231149;
        public static int node_modules_exporouter_assets_arrow_right = 2131231150;
        public static int node_modules_exporouter_assets_checkmark = 2131231151;
        public static int node_modules_exporouter_assets_error = 2131231152;
        public static int node_modules_exporouter_assets_file = 2131231153;
        public static int node_modules_exporouter_assets_forward = 2131231154;
        public static int node_modules_exporouter_assets_pkg = 2131231155;
        public static int node_modules_exporouter_assets_reactnavigation_elements_backicon = 2131231156;
        public static int node_modules_exporouter_assets_reactnavigation_elements_backiconmask = 2131231157;
        public static int node_modules_exporouter_assets_reactnavigation_elements_clearicon = 2131231158;
        public static int node_modules_exporouter_assets_reactnavigation_elements_closeicon = 2131231159;
        public static int node_modules_exporouter_assets_reactnavigation_elements_searchicon = 2131231160;
        public static int node_modules_exporouter_assets_sitemap = 2131231161;
        public static int node_modules_exporouter_assets_unmatched = 2131231162;
        public static int node_modules_maplibre_maplibrereactnative_lib_module_assets_heading = 2131231163;
        public static int notification_icon = 2131231171;
        public static int rn_edit_text_material = 2131231182;
        public static int splashscreen_logo = 2131231184;

        private drawable() {
        }
    }

    public static final class integer {
        public static int react_native_dev_server_port = 2131427407;

        private integer() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131755008;
        public static int ic_launcher_foreground = 2131755009;
        public static int ic_launcher_monochrome = 2131755010;
        public static int ic_launcher_round = 2131755011;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int assets_cisza = 2131886080;
        public static int assets_dzwonek = 2131886081;
        public static int keep = 2131886083;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_antdesign = 2131886084;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_entypo = 2131886085;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_evilicons = 2131886086;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_feather = 2131886087;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome = 2131886088;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_brands = 2131886089;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_regular = 2131886090;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_solid = 2131886091;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_brands = 2131886092;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_regular = 2131886093;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_solid = 2131886094;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontisto = 2131886095;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_foundation = 2131886096;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_ionicons = 2131886097;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_materialcommunityicons = 2131886098;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_materialicons = 2131886099;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_octicons = 2131886100;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_simplelineicons = 2131886101;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_zocial = 2131886102;
        public static int node_modules_expogooglefonts_materialsymbols_400regular_materialsymbols_400regular = 2131886103;

        private raw() {
        }
    }

    public static final class string {
        public static int app_name = 2131951647;
        public static int expo_runtime_version = 2131951803;
        public static int expo_splash_screen_resize_mode = 2131951804;
        public static int expo_system_ui_user_interface_style = 2131951805;
        public static int gcm_defaultSenderId = 2131951817;
        public static int google_api_key = 2131951821;
        public static int google_app_id = 2131951822;
        public static int google_crash_reporting_api_key = 2131951823;
        public static int google_storage_bucket = 2131951824;
        public static int project_id = 2131952044;
        public static int react_native_dev_server_ip = 2131952048;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2132017165;
        public static int Theme_App_SplashScreen = 2132017802;

        private style() {
        }
    }
}
