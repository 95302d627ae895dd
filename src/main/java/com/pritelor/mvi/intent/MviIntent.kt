package com.pritelor.mvi.intent

/**
 * What a user (or the screen itself) asks an MVI screen's view model to do.
 */
interface MviIntent
