package com.pritelor.feature.registration;

/**
 * Convenience class to expose resources as constants.
 */
public final class R {

    private R() {}

    public static final class drawable {

        private drawable() {}

        public static int ic_registration_mandatory = 2131231321;

        public static int ic_registration_register = 2131231322;

        public static int ic_registration_unregister = 2131231323;

        public static int ic_registration_waitlist_available = 2131231324;

        public static int ic_registration_waitlisted = 2131231325;

    }

    public static final class string {

        private string() {}

        public static int SEMANTICS_registration_drop_swap_success_message = 2131951925;

        public static int SEMANTICS_registration_dropswap_confirmation_cancel_button = 2131951926;

        public static int SEMANTICS_registration_dropswap_confirmation_confirm_button = 2131951927;

        public static int SEMANTICS_registration_dropswap_confirmation_message = 2131951928;

        public static int SEMANTICS_registration_dropswap_confirmation_title = 2131951929;

        public static int SEMANTICS_registration_multi_dropswap_confirmation_message = 2131951930;

        public static int SEMANTIC_local_registration_conflict_lock_alert_message = 2131951987;

        public static int SEMANTIC_local_registration_conflict_lock_alert_title = 2131951988;

        public static int SEMANTIC_local_registration_conflict_mandatory_alert_message = 2131951989;

        public static int registration_add_success_message = 2131953146;

        public static int registration_add_waitlist_message = 2131953147;

        public static int registration_add_waitlisted_message = 2131953148;

        public static int registration_cannot_register = 2131953150;

        public static int registration_failure_message = 2131953153;

        public static int registration_invited = 2131953154;

        public static int registration_loading = 2131953155;

        public static int registration_mandatory = 2131953156;

        public static int registration_mandatory_message = 2131953157;

        public static int registration_register = 2131953158;

        public static int registration_remove_success_message = 2131953159;

        public static int registration_unregister = 2131953161;

        public static int registration_version = 2131953162;

        public static int registration_wait_list_available = 2131953163;

        public static int registration_wait_listed = 2131953164;

        public static int unregister_confirmation_cancel_button = 2131953566;

        public static int unregister_confirmation_confirm_button = 2131953567;

        public static int unregister_confirmation_message = 2131953568;

        public static int unregister_confirmation_title = 2131953569;

    }

}
