package com.android.databinding.library;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int font= 2130968899;
        public static final int fontProviderAuthority= 2130968901;
        public static final int fontProviderCerts= 2130968902;
        public static final int fontProviderFetchStrategy= 2130968903;
        public static final int fontProviderFetchTimeout= 2130968904;
        public static final int fontProviderPackage= 2130968905;
        public static final int fontProviderQuery= 2130968906;
        public static final int fontStyle= 2130968907;
        public static final int fontWeight= 2130968909;
        private attr() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs= 2131034112;
        private bool() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter= 2131099861;
        public static final int notification_icon_bg_color= 2131099862;
        public static final int ripple_material_light= 2131099879;
        public static final int secondary_text_default_material_light= 2131099881;
        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material= 2131165277;
        public static final int compat_button_inset_vertical_material= 2131165278;
        public static final int compat_button_padding_horizontal_material= 2131165279;
        public static final int compat_button_padding_vertical_material= 2131165280;
        public static final int compat_control_corner_material= 2131165281;
        public static final int notification_action_icon_size= 2131165438;
        public static final int notification_action_text_size= 2131165439;
        public static final int notification_big_circle_margin= 2131165440;
        public static final int notification_content_margin_start= 2131165441;
        public static final int notification_large_icon_height= 2131165442;
        public static final int notification_large_icon_width= 2131165443;
        public static final int notification_main_column_padding_top= 2131165444;
        public static final int notification_media_narrow_margin= 2131165445;
        public static final int notification_right_icon_size= 2131165446;
        public static final int notification_right_side_padding_top= 2131165447;
        public static final int notification_small_icon_background_padding= 2131165448;
        public static final int notification_small_icon_size_as_large= 2131165449;
        public static final int notification_subtext_size= 2131165450;
        public static final int notification_top_pad= 2131165451;
        public static final int notification_top_pad_large_text= 2131165452;
        private dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background= 2131230976;
        public static final int notification_bg= 2131230977;
        public static final int notification_bg_low= 2131230978;
        public static final int notification_bg_low_normal= 2131230979;
        public static final int notification_bg_low_pressed= 2131230980;
        public static final int notification_bg_normal= 2131230981;
        public static final int notification_bg_normal_pressed= 2131230982;
        public static final int notification_icon_background= 2131230983;
        public static final int notification_template_icon_bg= 2131230984;
        public static final int notification_template_icon_low_bg= 2131230985;
        public static final int notification_tile_bg= 2131230986;
        public static final int notify_panel_notification_icon_bg= 2131230987;
        private drawable() {
        }
    }

    public static final class id {
        public static final int action_container= 2131296294;
        public static final int action_divider= 2131296297;
        public static final int action_image= 2131296298;
        public static final int action_text= 2131296304;
        public static final int actions= 2131296305;
        public static final int async= 2131296331;
        public static final int blocking= 2131296363;
        public static final int chronometer= 2131296436;
        public static final int dataBinding= 2131296480;
        public static final int forever= 2131296585;
        public static final int icon= 2131296606;
        public static final int icon_group= 2131296607;
        public static final int info= 2131296615;
        public static final int italic= 2131296621;
        public static final int line1= 2131296647;
        public static final int line3= 2131296648;
        public static final int normal= 2131296696;
        public static final int notification_background= 2131296698;
        public static final int notification_main_column= 2131296699;
        public static final int notification_main_column_container= 2131296700;
        public static final int right_icon= 2131296760;
        public static final int right_side= 2131296761;
        public static final int text= 2131296856;
        public static final int text2= 2131296857;
        public static final int time= 2131296885;
        public static final int title= 2131296888;
        private id() {
        }
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum= 2131361808;
        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action= 2131493002;
        public static final int notification_action_tombstone= 2131493003;
        public static final int notification_template_custom_big= 2131493010;
        public static final int notification_template_icon_group= 2131493011;
        public static final int notification_template_part_chronometer= 2131493015;
        public static final int notification_template_part_time= 2131493016;
        private layout() {
        }
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow= 2131755176;
        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification= 2131820844;
        public static final int TextAppearance_Compat_Notification_Info= 2131820845;
        public static final int TextAppearance_Compat_Notification_Line2= 2131820847;
        public static final int TextAppearance_Compat_Notification_Time= 2131820850;
        public static final int TextAppearance_Compat_Notification_Title= 2131820852;
        public static final int Widget_Compat_NotificationActionContainer= 2131821021;
        public static final int Widget_Compat_NotificationActionText= 2131821022;
        private style() {
        }
    }

    public static final class styleable {
        public static final int[] FontFamily= {R.attr.fontProviderAuthority, R.attr.fontProviderCerts, R.attr.fontProviderFetchStrategy, R.attr.fontProviderFetchTimeout, R.attr.fontProviderPackage, R.attr.fontProviderQuery};
        public static final int FontFamily_fontProviderAuthority= 0;
        public static final int FontFamily_fontProviderCerts= 1;
        public static final int FontFamily_fontProviderFetchStrategy= 2;
        public static final int FontFamily_fontProviderFetchTimeout= 3;
        public static final int FontFamily_fontProviderPackage= 4;
        public static final int FontFamily_fontProviderQuery= 5;
        public static final int[] FontFamilyFont= {16844082, 16844083, 16844095, 16844143, 16844144, R.attr.font, R.attr.fontStyle, 2130968908, R.attr.fontWeight, 2130969356};
        public static final int FontFamilyFont_android_font= 0;
        public static final int FontFamilyFont_android_fontStyle= 2;
        public static final int FontFamilyFont_android_fontVariationSettings= 4;
        public static final int FontFamilyFont_android_fontWeight= 1;
        public static final int FontFamilyFont_android_ttcIndex= 3;
        public static final int FontFamilyFont_font= 5;
        public static final int FontFamilyFont_fontStyle= 6;
        public static final int FontFamilyFont_fontVariationSettings= 7;
        public static final int FontFamilyFont_fontWeight= 8;
        public static final int FontFamilyFont_ttcIndex= 9;
        private styleable() {
        }
    }
}
