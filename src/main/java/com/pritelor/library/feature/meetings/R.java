package com.pritelor.library.feature.meetings;

/**
 * Convenience class to expose resources as constants.
 */
public final class R {

    private R() {}

    public static final class color {

        private color() {}

        public static int meetings_item_background_color = 2131100790;

        public static int meetings_item_state_text_color = 2131100792;

        public static int meetings_item_subtitle_text_color = 2131100793;

        public static int meetings_item_title_text_color = 2131100794;

    }

    public static final class dimen {

        private dimen() {}

        public static int meetings_item_elevation = 2131166067;

        public static int meetings_item_padding = 2131166068;

        public static int meetings_item_spacing = 2131166069;

        public static int meetings_primary_text_size = 2131166070;

        public static int meetings_secondary_text_size = 2131166071;

        public static int meetings_subtitle_item_text_size = 2131166072;

        public static int meetings_title_item_text_size = 2131166073;

    }

    public static final class drawable {

        private drawable() {}

        public static int ic_location = 2131231228;

    }

    public static final class id {

        private id() {}

        public static int cl_meeting = 2131362049;

        public static int guideline_bottom = 2131362443;

        public static int guideline_end = 2131362444;

        public static int guideline_start = 2131362445;

        public static int guideline_top = 2131362446;

        public static int iv_location = 2131362523;

        public static int tv_meeting_day = 2131363361;

        public static int tv_meeting_label = 2131363362;

        public static int tv_meeting_location = 2131363363;

        public static int tv_meeting_time = 2131363364;

        public static int tv_meeting_title = 2131363365;

    }

    public static final class layout {

        private layout() {}

        public static int meeting_row = 2131558678;

    }

    public static final class string {

        private string() {}

        public static int SEMANTICS_meetings_top_right_text = 2131951861;

        public static int meetings_version = 2131952830;

    }

    public static final class style {

        private style() {}

        public static int Meetings = 2132017579;

        public static int Meetings_MeetingItem = 2132017580;

        public static int Meetings_MeetingItem_Cell = 2132017581;

        public static int Meetings_MeetingItem_Text = 2132017582;

        public static int Meetings_MeetingItem_Text_Subtitle = 2132017583;

        public static int Meetings_MeetingItem_Text_Title = 2132017584;

    }

}
