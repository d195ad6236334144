package com.cm.plugin;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static int activity_horizontal_margin=0x7f050000;
        public static int activity_vertical_margin=0x7f050001;
    }
    public static final class drawable {
        public static int ic_launcher=0x7f020000;
        public static int rectangle_border_priary_color_2_radius_bg=0x7f020001;
    }
    public static final class id {
        public static int action_settings=0x7f090002;
        public static int textArea=0x7f090000;
        public static int tv_button=0x7f090001;
    }
    public static final class layout {
        public static int activity_sdk=0x7f030000;
    }
    public static final class color {
        public static int colorAccent=0x7f040002;
        public static int colorPrimary=0x7f040000;
        public static int colorPrimaryDark=0x7f040001;
        public static int orangeColor=0x7f040003;
        public static int transparent=0x7f040004;
        public static int white=0x7f040005;
        public static int gray1=0x7f040006;
    }
    public static final class menu {
        public static int main=0x7f080000;
    }
    public static final class string {
        public static int action_settings=0x7f060001;
        public static int app_name=0x7f060000;
        public static int hello_world=0x7f060002;
        public static int title_activity_main=0x7f060004;
        public static int title_activity_sdk=0x7f060003;
    }
    public static final class style {
        public static int AppBaseTheme=0x7f070000;
        public static int AppTheme=0x7f070001;
        public static int Transparent=0x7f070002;
    }
}
