package com.example.mylibrary;

public final class R {

    public static final class color {
        public static int ic_launcher_new_background = 2131099774;

        private color() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher_new = 2131689472;
        public static int ic_launcher_new_foreground = 2131689473;
        public static int ic_launcher_new_round = 2131689474;

        private mipmap() {
        }
    }

    private R() {
    }
}
