/*
 * Shows one tag label, inflated from its binding into this frame, and sets the label text through
 * a posted runnable.
 */
package com.brabevel.core.map.views.helper_views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import com.brabevel.PoiDetailTagLayoutBinding

class PoiDetailTagView(context: Context, attributeSet: AttributeSet?) : FrameLayout(context, attributeSet) {

    private var _binding: PoiDetailTagLayoutBinding? = PoiDetailTagLayoutBinding.inflate(LayoutInflater.from(context), this)
    private val binding get() = _binding!!

    fun setTagName(tagName: String) {
        binding.run {
            // Posting queues the text assignment on the UI thread, so the new text appears only
            // after this call has returned.
            root.post {
                poiDetailTagTextView.text = tagName
            }
        }
    }
}
