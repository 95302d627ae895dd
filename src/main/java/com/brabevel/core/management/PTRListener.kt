package com.brabevel.core.management

/**
 * Marker for every listener the SDK's managers hand to the native core.
 */
interface PTRListener
