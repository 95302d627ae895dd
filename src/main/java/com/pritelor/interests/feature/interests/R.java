package com.pritelor.interests.feature.interests;

/**
 * Convenience class to expose resources as constants.
 */
public final class R {

    private R() {}

    public static final class drawable {

        private drawable() {}

        public static int ic_interest_interest = 2131231217;

        public static int ic_interest_locked = 2131231218;

        public static int ic_interest_not_interested = 2131231219;

    }

    public static final class string {

        private string() {}

        public static int interest_cannot_be_interested = 2131952574;

        public static int interest_loading = 2131952575;

        public static int interest_locked = 2131952576;

        public static int interest_remove = 2131952577;

        public static int interest_save = 2131952578;

        public static int interests_version = 2131952579;

    }

}
