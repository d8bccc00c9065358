package com.obtatec.supergames;

/**
 * Wrapper class for the resources directory in the .apk file; contains static
 * classes for each resource type, which contains constants used to uniquely
 * identify each individual resource in its class.
 */
public final class R {
    /**
     * The resource class for anims folder.
     */
    public static final class anim {
        public static final int gn_progress_style = 0x7f040000;
    }

    /**
     * The resource class for attrs folder.
     */
    public static final class attr {
    }

    /**
     * The resource class for colors folder.
     */
    public static final class color {
        public static final int background_color = 0x7f050002;
        
        public static final int edit_text_color = 0x7f050001;
        
        public static final int search_color = 0x7f050004;
        
        public static final int text_color = 0x7f050000;
        
        public static final int title_background = 0x7f050003;
    }

    /**
     * The resource class for drawables folder.
     */
    public static final class drawable {
        public static final int back_src = 0x7f020000;
        
        public static final int background = 0x7f020001;
        
        public static final int forward_src = 0x7f020002;
        
        public static final int gn_01 = 0x7f020003;
        
        public static final int gn_02 = 0x7f020004;
        
        public static final int gn_03 = 0x7f020005;
        
        public static final int gn_04 = 0x7f020006;
        
        public static final int gn_05 = 0x7f020007;
        
        public static final int gn_back = 0x7f020008;
        
        public static final int gn_back_gray = 0x7f020009;
        
        public static final int gn_finish = 0x7f02000a;
        
        public static final int gn_forward = 0x7f02000b;
        
        public static final int gn_forward_gray = 0x7f02000c;
        
        public static final int gn_refresh = 0x7f02000d;
        
        public static final int gn_refresh_gray = 0x7f02000e;
        
        public static final int gn_sea = 0x7f02000f;
        
        public static final int gn_sea_gray = 0x7f020010;
        
        public static final int ic_launcher = 0x7f020011;
        
        public static final int icon_pressed = 0x7f020012;
        
        public static final int refresh_src = 0x7f020013;
    }

    /**
     * The resource class for layouts folder.
     */
    public static final class layout {
        public static final int browser = 0x7f030000;
        
        public static final int custom_action_bar = 0x7f030001;
    }

    /**
     * The resource class for ids folder.
     */
    public static final class id {
        public static final int foot = 0x7f080001;
        
        public static final int loading_bar2 = 0x7f080003;
        
        public static final int loading_page = 0x7f080002;
        
        public static final int next_page = 0x7f080005;
        
        public static final int previous_page = 0x7f080004;
        
        public static final int finish = 0x7f080006;
        
        public static final int refresh = 0x7f080008;
        
        public static final int title = 0x7f080007;

        public static final int web = 0x7f080000;
    }

    /**
     * The resource class for strings folder.
     */
    public static final class string {
        public static final int app_name = 0x7f060000;
        
        public static final int edit_default = 0x7f060001;
        
        public static final int search = 0x7f060002;
        
        public static final int loading = 0x7f060004;
        
        public static final int no_input = 0x7f060003;
        
        public static final int empty_message = 0x7f060005;
    }

    /**
     * The resource class for styles folder.
     */
    public static final class style {
        public static final int GnEmptyTheme = 0x7f070000;

        public static final int GnOpenClose = 0x7f070001;
        
        public static final int ProgressStyle = 0x7f070002;
    }

}
