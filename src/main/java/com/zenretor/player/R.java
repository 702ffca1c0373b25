package com.zenretor.player;

public final class R {

    private R() {
    }

    public static final class color {

        private color() {
        }

        public static int black = 2131099681;

        public static int ic_launcher_background = 2131099752;

        public static int white = 2131100402;
    }

    public static final class drawable {

        private drawable() {
        }

        public static int foregroundlayer = 2131230933;

        public static int ic_launcher_background = 2131230944;

        public static int ic_launcher_foreground = 2131230945;

        public static int logo_horizontal = 2131230954;

        public static int logo_vector = 2131230955;

        public static int tv_banner = 2131231031;
    }

    public static final class id {

        private id() {
        }

        public static int imgView = 2131362066;

        public static int layoutCarga = 2131362080;

        public static int layoutVinculacion = 2131362081;

        public static int playerView = 2131362203;

        public static int qrCodeView = 2131362210;

        public static int tvCodigo = 2131362333;

        public static int tvEstado = 2131362334;

        public static int tvSoporteID = 2131362335;

        public static int webView = 2131362351;
    }

    public static final class layout {

        private layout() {
        }

        public static int activity_main = 2131558428;
    }

    public static final class mipmap {

        private mipmap() {
        }

        public static int ic_launcher = 2131689472;

        public static int ic_launcher_round = 2131689473;
    }

    public static final class string {

        private string() {
        }

        public static int app_name = 2131886108;
    }

    public static final class style {

        private style() {
        }

        public static int Theme_ZenreTor = 2131952204;
    }

    public static final class xml {

        private xml() {
        }

        public static int backup_rules = 2132082688;

        public static int data_extraction_rules = 2132082689;

        public static int provider_paths = 2132082690;
    }
}
