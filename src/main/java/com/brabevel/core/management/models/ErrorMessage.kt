package com.brabevel.core.management.models

/**
 * An error the core reports with a data load, as code and text.
 */
data class ErrorMessage(val code: Int, val message: String)
