package com.pritelor.integration.linkedin;

/**
 * Convenience class to expose resources as constants.
 */
public final class R {

    private R() {}

    public static final class color {

        private color() {}

        public static int linkedin_bg = 2131100119;

        public static int linkedin_bottom_bar_bg = 2131100120;

        public static int linkedin_bottom_bar_textColor = 2131100121;

        public static int linkedin_button_bg = 2131100122;

        public static int linkedin_edit_textColor = 2131100123;

        public static int linkedin_preview_bg = 2131100124;

        public static int linkedin_preview_textColor = 2131100125;

        public static int linkedin_primary_textColor = 2131100126;

        public static int linkedin_secondary_textColor = 2131100127;

        public static int linkedin_toolbar_bg = 2131100128;

        public static int linkedin_toolbar_textColor = 2131100129;

    }

    public static final class drawable {

        private drawable() {}

        public static int btn_share_linkedin_default = 2131230929;

        public static int btn_share_linkedin_default_normal = 2131230930;

        public static int btn_share_linkedin_default_normal_disable = 2131230931;

        public static int btn_share_linkedin_default_pressed = 2131230932;

        public static int btn_share_linkedin_default_selected = 2131230933;

        public static int ic_close_white_24dp = 2131231187;

    }

    public static final class plurals {

        private plurals() {}

        public static int friends_title_linkedin = 2131820555;

    }

    public static final class string {

        private string() {}

        public static int AUTH_linkedin_key = 2131951621;

        public static int AUTH_linkedin_secret = 2131951622;

        public static int change_photo_import_linkedin = 2131952174;

        public static int dialog_linkedin_check_device_time = 2131952279;

        public static int edit_profile_linkedin = 2131952298;

        public static int linkedin_error_account_access = 2131952623;

        public static int linkedin_invite_friend = 2131952624;

        public static int linkedin_missing_permission = 2131952625;

        public static int linkedin_not_authorized = 2131952626;

        public static int linkedin_post_dialog_title = 2131952627;

        public static int linkedin_post_failed = 2131952628;

        public static int linkedin_post_message_hint = 2131952629;

        public static int linkedin_post_my_connections = 2131952630;

        public static int linkedin_post_share_with = 2131952631;

        public static int linkedin_post_successful = 2131952632;

        public static int linkedin_posting = 2131952633;

        public static int linkedin_service_base_url = 2131952634;

        public static int linkedin_version = 2131952635;

        public static int share_my_sched_activate_subtitle_linkedin = 2131953324;

        public static int share_my_sched_activate_title_linkedin = 2131953325;

        public static int share_my_sched_activated_post_to_linkedin = 2131953326;

        public static int share_my_sched_activated_subtitle_linkedin = 2131953327;

        public static int share_my_sched_activated_title_linkedin = 2131953328;

        public static int share_my_sched_all_friends_linkedin = 2131953329;

        public static int share_my_sched_friends_linkedin = 2131953330;

        public static int share_my_sched_invite_title_linkedin = 2131953331;

        public static int share_my_sched_linkedin = 2131953332;

        public static int share_my_sched_no_fav_linkedin = 2131953333;

        public static int share_my_sched_no_friend_linkedin = 2131953334;

        public static int share_my_sched_tab_linkedin = 2131953335;

        public static int share_my_sched_toggle_btn = 2131953336;

        public static int share_my_sched_toggle_title_linkedin = 2131953337;

        public static int visit_linkedin = 2131953584;

    }

    public static final class style {

        private style() {}

        public static int LinkedIn_Share_Dialog_Button = 2132017539;

    }

}
