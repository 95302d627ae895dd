package com.pritelor.pointr;

public final class R {

    public static final class bool {
        public static int pointr_quick_action_agenda_map_pin_text_anchor_center = 2131034148;
        public static int pointr_quick_action_agenda_map_pin_text_optional = 2131034149;
        public static int pointr_quick_action_recommendation_map_pin_text_anchor_center = 2131034150;
        public static int pointr_quick_action_recommendation_map_pin_text_optional = 2131034151;

        private bool() {
        }
    }

    public static final class color {
        public static int pointr_bottom_bar_background_color = 2131100928;
        public static int pointr_bottom_bar_text_color = 2131100929;
        public static int pointr_close_button_color = 2131100930;
        public static int pointr_empty_view_image_tint_color = 2131100931;
        public static int pointr_maps_building_selector_button_background_color = 2131100932;
        public static int pointr_maps_building_selector_button_icon_color = 2131100933;
        public static int pointr_navigate_button_background_color = 2131100934;
        public static int pointr_navigate_button_color = 2131100935;
        public static int pointr_navigation_view_pathfinding_mode_highlight_color = 2131100936;
        public static int pointr_navigation_view_pathfinding_mode_selected_text_color = 2131100937;
        public static int pointr_navigation_view_pathfinding_mode_unselected_text_color = 2131100938;
        public static int pointr_navigational_button_color = 2131100939;
        public static int pointr_quick_action_agenda_map_pin_text_color = 2131100940;
        public static int pointr_quick_action_card_bg_color = 2131100941;
        public static int pointr_quick_action_card_border_color = 2131100942;
        public static int pointr_quick_action_filter_background_active_color = 2131100943;
        public static int pointr_quick_action_filter_background_color = 2131100944;
        public static int pointr_quick_action_filter_border_active_color = 2131100945;
        public static int pointr_quick_action_filter_border_color = 2131100946;
        public static int pointr_quick_action_filter_text_active_color = 2131100947;
        public static int pointr_quick_action_filter_text_color = 2131100948;
        public static int pointr_quick_action_item_separator_color = 2131100949;
        public static int pointr_quick_action_item_subtitle_text_color = 2131100950;
        public static int pointr_quick_action_item_thumbnail_bg_color = 2131100951;
        public static int pointr_quick_action_item_title_text_color = 2131100952;
        public static int pointr_quick_action_items_heading_color = 2131100953;
        public static int pointr_quick_action_items_message_color = 2131100954;
        public static int pointr_quick_action_recommendation_map_pin_text_color = 2131100955;
        public static int pointr_quick_action_section_title_text_color = 2131100956;
        public static int pointr_quick_action_toggle_background_selected_color = 2131100957;
        public static int pointr_quick_action_toggle_background_unselected_color = 2131100958;
        public static int pointr_quick_action_toggle_border_selected_color = 2131100959;
        public static int pointr_quick_action_toggle_border_unselected_color = 2131100960;
        public static int pointr_quick_action_toggle_tint_selected_color = 2131100961;
        public static int pointr_quick_action_toggle_tint_unselected_color = 2131100962;
        public static int pointr_quick_action_toggle_title_selected_color = 2131100963;
        public static int pointr_quick_action_toggle_title_unselected_color = 2131100964;
        public static int pointr_venue_highlight_color = 2131100965;
        public static int pointr_venue_info_show_more_button_color = 2131100966;
        public static int pointr_venue_info_show_more_button_text_color = 2131100967;
        public static int pointr_venue_info_view_background_color = 2131100968;
        public static int pointr_venue_info_view_details_button_text_color = 2131100969;
        public static int pointr_venue_info_view_directions_button_color = 2131100970;
        public static int pointr_venue_info_view_directions_button_text_color = 2131100971;

        private color() {
        }
    }

    public static final class dimen {
        public static int pointr_bottom_bar_text_size = 2131166340;
        public static int pointr_bottom_sheet_peek_height = 2131166341;
        public static int pointr_navigation_view_pathfinding_mode_text_size = 2131166342;
        public static int pointr_quick_action_agenda_map_pin_text_font_size = 2131166343;
        public static int pointr_quick_action_agenda_map_pin_text_icon_offset_x = 2131166344;
        public static int pointr_quick_action_agenda_map_pin_text_icon_offset_y = 2131166345;
        public static int pointr_quick_action_agenda_map_pin_text_max_width = 2131166346;
        public static int pointr_quick_action_border_width = 2131166347;
        public static int pointr_quick_action_button_chip_padding = 2131166348;
        public static int pointr_quick_action_button_horizontal_margin = 2131166349;
        public static int pointr_quick_action_button_padding_small = 2131166350;
        public static int pointr_quick_action_card_border_width = 2131166351;
        public static int pointr_quick_action_card_corner_radius = 2131166352;
        public static int pointr_quick_action_card_elevation = 2131166353;
        public static int pointr_quick_action_card_half_padding = 2131166354;
        public static int pointr_quick_action_card_padding = 2131166355;
        public static int pointr_quick_action_card_spacing = 2131166356;
        public static int pointr_quick_action_filter_border_radius = 2131166357;
        public static int pointr_quick_action_filter_border_width = 2131166358;
        public static int pointr_quick_action_filter_button_horizontal_margin = 2131166359;
        public static int pointr_quick_action_filter_button_padding_small = 2131166360;
        public static int pointr_quick_action_filter_text_size = 2131166361;
        public static int pointr_quick_action_item_favorite_button_size = 2131166362;
        public static int pointr_quick_action_item_primary_text_size = 2131166363;
        public static int pointr_quick_action_item_secondary_text_size = 2131166364;
        public static int pointr_quick_action_item_spacing = 2131166365;
        public static int pointr_quick_action_item_subtitle_spacing = 2131166366;
        public static int pointr_quick_action_item_subtitle_text_size = 2131166367;
        public static int pointr_quick_action_item_thumbnail_left_padding = 2131166368;
        public static int pointr_quick_action_item_thumbnail_radius = 2131166369;
        public static int pointr_quick_action_item_thumbnail_size = 2131166370;
        public static int pointr_quick_action_item_title_spacing = 2131166371;
        public static int pointr_quick_action_item_title_text_size = 2131166372;
        public static int pointr_quick_action_items_heading_size = 2131166373;
        public static int pointr_quick_action_items_message_size = 2131166374;
        public static int pointr_quick_action_min_height = 2131166375;
        public static int pointr_quick_action_recommendation_map_pin_text_font_size = 2131166376;
        public static int pointr_quick_action_recommendation_map_pin_text_icon_offset_x = 2131166377;
        public static int pointr_quick_action_recommendation_map_pin_text_icon_offset_y = 2131166378;
        public static int pointr_quick_action_recommendation_map_pin_text_max_width = 2131166379;
        public static int pointr_quick_action_section_title_horizontal_padding = 2131166380;
        public static int pointr_quick_action_section_title_spacing = 2131166381;
        public static int pointr_quick_action_section_title_text_size = 2131166382;
        public static int pointr_quick_action_section_title_vertical_padding = 2131166383;
        public static int pointr_quick_action_text_size = 2131166384;
        public static int pointr_venue_highlight_height = 2131166385;
        public static int pointr_venue_highlight_opacity = 2131166386;
        public static int pointr_venue_info_session_cell_height = 2131166387;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int ic_pointr_quick_action_item_thumbnail_placeholder = 2131231309;
        public static int ic_right_chevron = 2131231331;
        public static int pointr_bottom_sheet_shape = 2131231796;
        public static int pointr_details_maximize = 2131231797;
        public static int pointr_details_minimize = 2131231798;
        public static int pointr_difficulty_button_default_background = 2131231799;
        public static int pointr_difficulty_button_selected_background = 2131231800;
        public static int pointr_difficulty_button_selector = 2131231801;
        public static int pointr_directions_button_shape = 2131231802;
        public static int pointr_empty_state_map_missing = 2131231803;
        public static int pointr_empty_view_generic_error_image = 2131231804;
        public static int pointr_empty_view_no_internet_image = 2131231805;
        public static int pointr_map_button_shape = 2131231806;
        public static int pointr_map_fab_button_shape = 2131231807;
        public static int pointr_maps_building_selector_image = 2131231808;
        public static int pointr_navigate_button_image = 2131231810;
        public static int pointr_navigation_view_pathfinding_mode_accessible_image = 2131231811;
        public static int pointr_navigation_view_pathfinding_mode_normal_image = 2131231812;
        public static int pointr_quick_action_agenda = 2131231813;
        public static int pointr_quick_action_agenda_map_pin = 2131231814;
        public static int pointr_quick_action_card_shape = 2131231815;
        public static int pointr_quick_action_item_thumbnail_background = 2131231816;
        public static int pointr_quick_action_recommendation = 2131231817;
        public static int pointr_quick_action_recommendation_map_pin = 2131231818;
        public static int pointr_venue_info_view_directions_button_image = 2131231819;
        public static int pointr_venue_info_view_map_button_image = 2131231820;
        public static int pointr_venue_navigation_view_start_button_image = 2131231821;

        private drawable() {
        }
    }

    public static final class id {
        public static int avr_action_container = 2131361910;
        public static int bottom_sheet_building_list = 2131361953;
        public static int bottom_sheet_container_layout = 2131361954;
        public static int bottom_sheet_quick_actions_container_layout = 2131361955;
        public static int bottom_sheet_quick_actions_list = 2131361956;
        public static int bottom_sheet_venue_details = 2131361957;
        public static int btn_accessible = 2131361969;
        public static int btn_close = 2131361975;
        public static int btn_directions = 2131361977;
        public static int btn_empty_view = 2131361986;
        public static int btn_shortest = 2131361998;
        public static int btn_show_more = 2131361999;
        public static int btn_view_details = 2131362003;
        public static int building_list_bottom_sheet = 2131362005;
        public static int cl_quick_action_item = 2131362050;
        public static int container_barrier = 2131362084;
        public static int content_lines = 2131362092;
        public static int coordinator_layout = 2131362096;
        public static int difficulty_section = 2131362154;
        public static int divider = 2131362169;
        public static int divider_action_container = 2131362171;
        public static int ev_map = 2131362240;
        public static int expander = 2131362306;
        public static int fab_navigate = 2131362316;
        public static int favButton = 2131362319;
        public static int favorite = 2131362320;
        public static int filters_container = 2131362342;
        public static int filters_view = 2131362344;
        public static int frame_sessions_container = 2131362381;
        public static int guideline_end = 2131362444;
        public static int guideline_start = 2131362445;
        public static int guideline_top = 2131362446;
        public static int item_building = 2131362510;
        public static int iv_close_icon = 2131362517;
        public static int iv_empty_view = 2131362520;
        public static int iv_minimize = 2131362526;
        public static int iv_session_thumbnail = 2131362530;
        public static int map_fragment_container = 2131362621;
        public static int map_fragment_overlay_buttons_container = 2131362622;
        public static int map_fragment_quickbutton_container = 2131362623;
        public static int pb_emptyView = 2131362828;
        public static int poi_list_bottom_sheet = 2131362922;
        public static int pointr_building_fab = 2131362925;
        public static int quick_actions_container = 2131362954;
        public static int rv_buildings = 2131363035;
        public static int rv_quickactions_list = 2131363046;
        public static int subtitle = 2131363192;
        public static int thumbnail = 2131363279;
        public static int time_barrier = 2131363290;
        public static int title = 2131363293;
        public static int titleContainer = 2131363294;
        public static int tv_bottom_sheet_title = 2131363334;
        public static int tv_building_name = 2131363335;
        public static int tv_empty_title = 2131363348;
        public static int tv_empty_view_subtitle = 2131363349;
        public static int tv_empty_view_title = 2131363350;
        public static int tv_session_date = 2131363383;
        public static int tv_session_time = 2131363386;
        public static int tv_session_venue = 2131363388;
        public static int tv_subtitle = 2131363390;
        public static int tv_title = 2131363394;
        public static int venueCardView = 2131363435;
        public static int venue_layout = 2131363438;
        public static int view_expand = 2131363453;
        public static int view_sessions_container = 2131363461;

        private id() {
        }
    }

    public static final class integer {
        public static int pointr_quick_action_agenda_map_pin_text_max_length = 2131427442;
        public static int pointr_quick_action_item_subtitle_text_style = 2131427443;
        public static int pointr_quick_action_item_title_text_style = 2131427444;
        public static int pointr_quick_action_recommendation_map_pin_text_max_length = 2131427445;

        private integer() {
        }
    }

    public static final class layout {
        public static int item_building = 2131558617;
        public static int item_quick_action = 2131558625;
        public static int item_quick_action_header = 2131558626;
        public static int pointr_bottom_sheet_building_list = 2131558744;
        public static int pointr_bottom_sheet_quick_action_list = 2131558745;
        public static int pointr_empty_message_view = 2131558746;
        public static int pointr_map_fragment = 2131558747;
        public static int pointr_map_full_detail_fragment = 2131558748;
        public static int pointr_poi_details_bottom_sheet_fragment = 2131558749;
        public static int pointr_venue_sessions_view = 2131558750;
        public static int section_pointr_map = 2131558816;

        private layout() {
        }
    }

    public static final class string {
        public static int CONFIG_pointr_quick_actions_config_json = 2131951639;
        public static int CONFIG_pointr_quick_actions_recommendations_config_json = 2131951640;
        public static int SEMANTICS_pointr_building_selector_button_accessibility_text = 2131951892;
        public static int SEMANTICS_pointr_building_selector_title_text = 2131951893;
        public static int SEMANTICS_pointr_empty_view_connection_failed_body = 2131951894;
        public static int SEMANTICS_pointr_empty_view_connection_failed_call_to_action = 2131951895;
        public static int SEMANTICS_pointr_empty_view_connection_failed_title = 2131951896;
        public static int SEMANTICS_pointr_empty_view_generic_body = 2131951897;
        public static int SEMANTICS_pointr_empty_view_generic_call_to_action = 2131951898;
        public static int SEMANTICS_pointr_empty_view_generic_title = 2131951899;
        public static int SEMANTICS_pointr_loading_navigation = 2131951900;
        public static int SEMANTICS_pointr_navigation_view_pathfinding_mode_accessible_text = 2131951901;
        public static int SEMANTICS_pointr_navigation_view_pathfinding_mode_normal_text = 2131951902;
        public static int SEMANTICS_pointr_navigation_view_start_button_text = 2131951903;
        public static int SEMANTICS_pointr_open_map_button_text = 2131951904;
        public static int SEMANTICS_pointr_quick_action_agenda_items_empty_message = 2131951905;
        public static int SEMANTICS_pointr_quick_action_agenda_title = 2131951906;
        public static int SEMANTICS_pointr_quick_action_items_loading_message = 2131951907;
        public static int SEMANTICS_pointr_quick_action_recommendations_items_empty_message = 2131951908;
        public static int SEMANTICS_pointr_quick_action_recommendations_title = 2131951909;
        public static int SEMANTICS_pointr_quick_action_sessions_group_title = 2131951910;
        public static int SEMANTICS_pointr_route_error_message = 2131951911;
        public static int SEMANTICS_pointr_route_with_mode_error_message = 2131951912;
        public static int SEMANTICS_pointr_venue_info_agenda_session_title = 2131951913;
        public static int SEMANTICS_pointr_venue_info_recommendations_session_title = 2131951914;
        public static int SEMANTICS_pointr_venue_info_show_more_sessions_title = 2131951915;
        public static int SEMANTICS_pointr_venue_view_directions_button_text = 2131951916;
        public static int SEMANTICS_pointr_view_details_button_text = 2131951917;
        public static int SEMANTICS_pointr_view_details_instructions_text = 2131951918;
        public static int poi_location_format = 2131953038;
        public static int pointr_minimize_map = 2131953044;
        public static int pointr_no_internet_error = 2131953045;
        public static int pointr_version = 2131953046;
        public static int venue_permissions_denied_message = 2131953579;

        private string() {
        }
    }

    public static final class style {
        public static int Pointr = 2132017640;
        public static int PointrDifficultyButton = 2132017648;
        public static int PointrFABButton = 2132017649;
        public static int PointrPrimaryButton = 2132017650;
        public static int PointrPrimaryMapButton = 2132017651;
        public static int PointrQuickActionButtonTextAppearance = 2132017652;
        public static int PointrQuickActionFilterButtonTextAppearance = 2132017653;
        public static int Pointr_QuickActionCard = 2132017641;
        public static int Pointr_QuickActionCard_Cell = 2132017642;
        public static int Pointr_QuickActionCard_Section = 2132017643;
        public static int Pointr_QuickActionCard_Section_Title = 2132017644;
        public static int Pointr_QuickActionCard_Text = 2132017645;
        public static int Pointr_QuickActionCard_Text_Subtitle = 2132017646;
        public static int Pointr_QuickActionCard_Text_Title = 2132017647;
        public static int pointr_quick_action_list_message = 2132018799;
        public static int pointr_quick_action_list_title = 2132018800;
        public static int row_title_building_list = 2132018822;
        public static int row_title_building_list_title = 2132018823;

        private style() {
        }
    }

    private R() {
    }
}
