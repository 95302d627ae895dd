package androidx.asynclayoutinflater;

public final class R {
    private R() {}

    public static final class attr {
        public static int alpha = 0x7f040056;
        public static int font = 0x7f040277;
        public static int fontProviderAuthority = 0x7f040279;
        public static int fontProviderCerts = 0x7f04027a;
        public static int fontProviderFetchStrategy = 0x7f04027c;
        public static int fontProviderFetchTimeout = 0x7f04027d;
        public static int fontProviderPackage = 0x7f04027e;
        public static int fontProviderQuery = 0x7f04027f;
        public static int fontStyle = 0x7f040281;
        public static int fontVariationSettings = 0x7f040282;
        public static int fontWeight = 0x7f040283;
        public static int ttcIndex = 0x7f040625;

        private attr() {}
    }

    public static final class color {
        public static int notification_action_color_filter = 0x7f0604ef;
        public static int notification_icon_bg_color = 0x7f0604f0;
        public static int ripple_material_light = 0x7f06054e;
        public static int secondary_text_default_material_light = 0x7f060591;

        private color() {}
    }

    public static final class dimen {
        public static int compat_button_inset_horizontal_material = 0x7f0700a0;
        public static int compat_button_inset_vertical_material = 0x7f0700a1;
        public static int compat_button_padding_horizontal_material = 0x7f0700a2;
        public static int compat_button_padding_vertical_material = 0x7f0700a3;
        public static int compat_control_corner_material = 0x7f0700a4;
        public static int compat_notification_large_icon_max_height = 0x7f0700a5;
        public static int compat_notification_large_icon_max_width = 0x7f0700a6;
        public static int notification_action_icon_size = 0x7f070466;
        public static int notification_action_text_size = 0x7f070467;
        public static int notification_big_circle_margin = 0x7f070468;
        public static int notification_content_margin_start = 0x7f070469;
        public static int notification_large_icon_height = 0x7f07046a;
        public static int notification_large_icon_width = 0x7f07046b;
        public static int notification_main_column_padding_top = 0x7f07046c;
        public static int notification_media_narrow_margin = 0x7f07046d;
        public static int notification_right_icon_size = 0x7f07046e;
        public static int notification_right_side_padding_top = 0x7f07046f;
        public static int notification_small_icon_background_padding = 0x7f070470;
        public static int notification_small_icon_size_as_large = 0x7f070471;
        public static int notification_subtext_size = 0x7f070472;
        public static int notification_top_pad = 0x7f070473;
        public static int notification_top_pad_large_text = 0x7f070474;

        private dimen() {}
    }

    public static final class drawable {
        public static int notification_action_background = 0x7f080410;
        public static int notification_bg = 0x7f080411;
        public static int notification_bg_low = 0x7f080412;
        public static int notification_bg_low_normal = 0x7f080413;
        public static int notification_bg_low_pressed = 0x7f080414;
        public static int notification_bg_normal = 0x7f080415;
        public static int notification_bg_normal_pressed = 0x7f080416;
        public static int notification_icon_background = 0x7f080418;
        public static int notification_template_icon_bg = 0x7f08041a;
        public static int notification_template_icon_low_bg = 0x7f08041b;
        public static int notification_tile_bg = 0x7f08041c;
        public static int notify_panel_notification_icon_bg = 0x7f08041d;

        private drawable() {}
    }

    public static final class id {
        public static int action_container = 0x7f0a0046;
        public static int action_divider = 0x7f0a0048;
        public static int action_image = 0x7f0a004a;
        public static int action_text = 0x7f0a0056;
        public static int actions = 0x7f0a0057;
        public static int async = 0x7f0a0070;
        public static int blocking = 0x7f0a0099;
        public static int chronometer = 0x7f0a00fa;
        public static int forever = 0x7f0a0245;
        public static int icon = 0x7f0a02a3;
        public static int icon_group = 0x7f0a02a5;
        public static int info = 0x7f0a02c0;
        public static int italic = 0x7f0a02cd;
        public static int line1 = 0x7f0a0304;
        public static int line3 = 0x7f0a0305;
        public static int normal = 0x7f0a03d2;
        public static int notification_background = 0x7f0a03d7;
        public static int notification_main_column = 0x7f0a03d8;
        public static int notification_main_column_container = 0x7f0a03d9;
        public static int right_icon = 0x7f0a04a9;
        public static int right_side = 0x7f0a04aa;
        public static int tag_transition_group = 0x7f0a05a1;
        public static int tag_unhandled_key_event_manager = 0x7f0a05a2;
        public static int tag_unhandled_key_listeners = 0x7f0a05a3;
        public static int text = 0x7f0a05ad;
        public static int text2 = 0x7f0a05ae;
        public static int time = 0x7f0a05d7;
        public static int title = 0x7f0a05dd;

        private id() {}
    }

    public static final class integer {
        public static int status_bar_notification_info_maxnum = 0x7f0b0084;

        private integer() {}
    }

    public static final class layout {
        public static int notification_action = 0x7f0d013f;
        public static int notification_action_tombstone = 0x7f0d0140;
        public static int notification_template_custom_big = 0x7f0d0147;
        public static int notification_template_icon_group = 0x7f0d0148;
        public static int notification_template_part_chronometer = 0x7f0d014c;
        public static int notification_template_part_time = 0x7f0d014d;

        private layout() {}
    }

    public static final class string {
        public static int status_bar_notification_info_overflow = 0x7f1306d4;

        private string() {}
    }

    public static final class style {
        public static int TextAppearance_Compat_Notification = 0x7f1402c5;
        public static int TextAppearance_Compat_Notification_Info = 0x7f1402c6;
        public static int TextAppearance_Compat_Notification_Line2 = 0x7f1402c8;
        public static int TextAppearance_Compat_Notification_Time = 0x7f1402cb;
        public static int TextAppearance_Compat_Notification_Title = 0x7f1402cd;
        public static int Widget_Compat_NotificationActionContainer = 0x7f1404d2;
        public static int Widget_Compat_NotificationActionText = 0x7f1404d3;

        private style() {}
    }

    public static final class styleable {
        public static int ColorStateListItem_android_color = 0;
        public static int ColorStateListItem_android_alpha = 1;
        public static int ColorStateListItem_android_lStar = 2;
        public static int ColorStateListItem_alpha = 3;
        public static int ColorStateListItem_lStar = 4;
        public static int GradientColorItem_android_color = 0;
        public static int GradientColorItem_android_offset = 1;
        public static int GradientColor_android_startColor = 0;
        public static int GradientColor_android_endColor = 1;
        public static int GradientColor_android_type = 2;
        public static int GradientColor_android_centerX = 3;
        public static int GradientColor_android_centerY = 4;
        public static int GradientColor_android_gradientRadius = 5;
        public static int GradientColor_android_tileMode = 6;
        public static int GradientColor_android_centerColor = 7;
        public static int GradientColor_android_startX = 8;
        public static int GradientColor_android_startY = 9;
        public static int GradientColor_android_endX = 10;
        public static int GradientColor_android_endY = 11;
        public static int FontFamily_fontProviderAuthority = 0;
        public static int FontFamily_fontProviderCerts = 1;
        public static int FontFamily_fontProviderFallbackQuery = 2;
        public static int FontFamily_fontProviderFetchStrategy = 3;
        public static int FontFamily_fontProviderFetchTimeout = 4;
        public static int FontFamily_fontProviderPackage = 5;
        public static int FontFamily_fontProviderQuery = 6;
        public static int FontFamily_fontProviderSystemFontFamily = 7;
        public static int FontFamilyFont_android_font = 0;
        public static int FontFamilyFont_android_fontWeight = 1;
        public static int FontFamilyFont_android_fontStyle = 2;
        public static int FontFamilyFont_android_ttcIndex = 3;
        public static int FontFamilyFont_android_fontVariationSettings = 4;
        public static int FontFamilyFont_font = 5;
        public static int FontFamilyFont_fontStyle = 6;
        public static int FontFamilyFont_fontVariationSettings = 7;
        public static int FontFamilyFont_fontWeight = 8;
        public static int FontFamilyFont_ttcIndex = 9;

        private styleable() {}

        public static int[] ColorStateListItem = { 0x010101a5, 0x0101031f, 0x01010647, 
                0x7f040056, 0x7f0402fa
        };
        public static int[] GradientColor = { 0x0101019d, 0x0101019e, 0x010101a1, 0x010101a2,
                0x010101a3, 0x010101a4, 0x01010201, 0x0101020b,
                0x01010510, 0x01010511, 0x01010512, 0x01010513
        };
        public static int[] GradientColorItem = { 0x010101a5, 0x01010514
        };
        public static int[] FontFamily = { 0x7f040279, 0x7f04027a, 0x7f04027b, 0x7f04027c,
                0x7f04027d, 0x7f04027e, 0x7f04027f, 0x7f040280
        };
        public static int[] FontFamilyFont = { 0x01010532, 0x01010533, 0x0101053f, 0x0101056f,
                0x01010570, 0x7f040277, 0x7f040281, 0x7f040282,
                0x7f040283, 0x7f040625
        };
    }
}
