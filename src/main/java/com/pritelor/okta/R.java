package com.pritelor.okta;

public final class R {

    public static final class string {
        public static int AUTH_oauth_access_token_endpoint = 2131951623;
        public static int AUTH_oauth_authorize_endpoint = 2131951624;
        public static int AUTH_oauth_response_type = 2131951625;
        public static int AUTH_oauth_scope = 2131951626;
        public static int SEMANTICS_okta_invalid_login_message = 2131951888;
        public static int SEMANTICS_okta_invalid_login_title = 2131951889;
        public static int external_browser_redirect_host = 2131952465;
        public static int okta_version = 2131952992;

        private string() {
        }
    }

    private R() {
    }
}
