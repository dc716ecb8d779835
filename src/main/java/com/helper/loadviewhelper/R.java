package com.helper.loadviewhelper;

/** AUTO-GENERATED FILE.  DO NOT MODIFY. */

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static final int ic_launcher = 0x7f08012c;
    }

    public static final class id {
        private id() {}

        public static final int load_empty_id_btn = 0x7f0a02f0;
        public static final int load_empty_id_text = 0x7f0a02f1;
        public static final int load_error_id_btn = 0x7f0a02f2;
        public static final int load_error_id_text = 0x7f0a02f3;
        public static final int load_ing_id_text = 0x7f0a02f4;
    }

    public static final class layout {
        private layout() {}

        public static final int load_empty = 0x7f0d0099;
        public static final int load_error = 0x7f0d009a;
        public static final int load_ing = 0x7f0d009b;
    }

    public static final class string {
        private string() {}

        public static final int action_settings = 0x7f12001b;
        public static final int app_name = 0x7f12001f;
        public static final int hello_world = 0x7f12006a;
        public static final int load_Is_in_loading = 0x7f120071;
        public static final int load_fail_to_load = 0x7f120072;
        public static final int load_no_data = 0x7f120073;
        public static final int tautology = 0x7f1200d6;
        public static final int title_activity_example1 = 0x7f1200d7;
        public static final int title_activity_example2 = 0x7f1200d8;
        public static final int title_activity_simple = 0x7f1200d9;
    }

    public static final class style {
        private style() {}

        public static final int AppBaseTheme = 0x7f13000a;
        public static final int AppTheme = 0x7f13000b;
    }
}
