package com.pritelor.core.permissions

/**
 * The microphone permission: asked with [requestCode], [warning] shown when refused.
 */
open class MicrophonePermissionHelper(val requestCode: Int, val warning: String)
