package com.pritelor.core.interfaces

/**
 * A view of the MVP loading-content-error pattern showing a model of type [M]; the presenter hands it
 * the error that kept the content from loading.
 */
interface IMvpLceView<M> {

    fun showError(throwable: Throwable)
}
