package com.brabevel.core.map.models.error

/**
 * Extra text logged with an error category and cause, for events that are not failures (a user's
 * answer to a settings prompt, for example).
 */
data class ErrorInfo(val infoMessage: String)
