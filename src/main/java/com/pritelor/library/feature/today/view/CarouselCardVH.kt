package com.pritelor.library.feature.today.view

import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

/**
 * Base [RecyclerView.ViewHolder] for carousel cards.
 */
abstract class CarouselCardVH<VB : ViewBinding, T : CarouselCardVM>(
    protected val binding: VB,
) : RecyclerView.ViewHolder(binding.root) {
    /**
     * Rebinds [T] (as [CarouselCardVM]) to [binding].
     */
    fun onBind(item: CarouselCardVM) {
        // The adapter pairs each view type with its holder, so item is expected to be T; a wrong
        // pairing only fails inside onBind, as a ClassCastException.
        @Suppress("UNCHECKED_CAST")
        binding.onBind(item as T)
    }

    /**
     * Binds [item] to this binding.
     */
    abstract fun VB.onBind(item: T)
}
