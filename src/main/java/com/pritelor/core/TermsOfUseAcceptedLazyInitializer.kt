package com.pritelor.core

/**
 * A [LazyInitializer] the product runs only once the terms of use have been accepted.
 */
abstract class TermsOfUseAcceptedLazyInitializer<T> : LazyInitializer<T>()
