/*
 * Shows a loading screen whose background, spinner tint and text color come from the shared map
 * widget theme, but only once that configuration is ready. The view binding is valid only between
 * onViewCreated and onDestroyView.
 */
package com.brabevel.core.map.views

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.brabevel.LoadingBinding
import com.brabevel.core.R
import com.brabevel.core.map.helpers.extensions.ptrString

class ProgressFragment : Fragment(R.layout.progress_fragment) {

    companion object {
        fun newInstance() = ProgressFragment()
    }

    private var _binding: LoadingBinding? = null
    /**
     * Throws if read before onViewCreated or after onDestroyView, because _binding is null then.
     */
    val binding get() = _binding!!

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        _binding = LoadingBinding.bind(view)

        // When the configuration isn't ready, the layout keeps its own colors and text.
        if (PTRMapWidgetFragment.isConfigurationReady) {
            binding.rootLayout.setBackgroundColor(PTRMapWidgetFragment.theme.themeColor.baseColor)
            binding.progressBar.indeterminateTintList = ColorStateList.valueOf(PTRMapWidgetFragment.theme.themeColor.v0)
            binding.loadingText.setTextColor(PTRMapWidgetFragment.theme.themeColor.v0)
            binding.loadingText.text = context?.ptrString(R.string.loading) ?: ""
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
