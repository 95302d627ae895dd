package com.brabevel.core.management.models

import androidx.annotation.IntDef

/**
 * Marked as flags, but the values are sequential integers rather than single bits, so treat each
 * as a distinct state and never combine them with bitwise OR.
 */
@IntDef(flag = true, value = [
	AppState.UNKNOWN,
	AppState.LAUNCHING,
	AppState.ACTIVE,
	AppState.INACTIVE,
	AppState.ENTERING_ACTIVE,
	AppState.LEAVING_ACTIVE,
	AppState.WILL_TERMINATE,
	AppState.APP_VISIBLE_BEFORE_FOCUS,
	AppState.APP_VISIBLE_LOST_FOCUS
])
@Retention(AnnotationRetention.SOURCE)
internal annotation class AppState {
	companion object {
		/** The application is in its default state **/
		const val UNKNOWN = 0

		/** In Android: onCreate() has been called for the first activity **/
		const val LAUNCHING = 1

		/** The Activity has been launched in foreground **/
		const val ACTIVE = 2

		/** The Activity has been launched in background **/
		const val INACTIVE = 3

		/** The first Activity is launched in Foreground. Therefore this state occurs at the app launch **/
		const val ENTERING_ACTIVE = 5

		/** Going to background **/
		const val LEAVING_ACTIVE = 4

		/** Application not launched, or destroyed. onDestroy() has been called **/
		const val WILL_TERMINATE = 6

		/** onPause() has been called, onResume() has not been called yet **/
		const val APP_VISIBLE_BEFORE_FOCUS = 7

		/** Transition state between onResume() and onPause() **/
		const val APP_VISIBLE_LOST_FOCUS = 8
	}
}
