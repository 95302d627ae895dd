package com.pritelor.ui.theming.view

import org.json.JSONObject

/**
 * The look the app is built with: the event sets nothing.
 */
class BuildViewTheme : ViewTheme(JSONObject())
