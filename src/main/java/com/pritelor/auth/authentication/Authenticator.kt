package com.pritelor.auth.authentication

/**
 * Signs the user in (AttendeeApi is the app's).
 */
interface Authenticator
