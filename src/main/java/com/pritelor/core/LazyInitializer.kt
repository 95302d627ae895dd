package com.pritelor.core

/**
 * Work done on a component after it has been registered. The product hands the component over
 * with [setComponent] and then runs this initializer (on a worker thread for app components).
 */
abstract class LazyInitializer<T> : Runnable {

    private var component: T? = null

    fun setComponent(component: T) {
        this.component = component
    }

    override fun run() {
        component?.let { run(it) }
    }

    abstract fun run(component: T)
}
