/*
 * Building-picker bottom sheet. It binds its layout to the container during construction and
 * themes the background, title and close button. It shows buildings through a list adapter.
 * setOnSelectedListener and render only forward to that adapter, and the close button runs the
 * base class close listener through onCloseClicked.
 */
package com.pritelor.pointr.presentation.bottomsheet

import android.view.View

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.pritelor.pointr.R
import com.pritelor.pointr.config.PointrConfig
import com.pritelor.pointr.databinding.PointrBottomSheetBuildingListBinding
import com.pritelor.pointr.presentation.BuildingListAdapter
import com.pritelor.pointr.presentation.util.changeDrawableBackgroundColor
import com.brabevel.core.management.models.Building
import com.selbero.azimov.model.Theme

open class PointrBuildingsBottomSheet(
    val view: View,
    val config: PointrConfig,
    val fragment: Fragment,
) : PointrBottomSheet(view) {
    /**
     * Set once in bindView. It stays null only if binding never completes, which turns the adapter
     * calls below into no-ops.
     */
    private var buildingAdapter: BuildingListAdapter? = null

    private var binding: PointrBottomSheetBuildingListBinding? = null

    /**
     * Runs during construction and calls requireContext, which throws if the fragment is not
     * attached yet.
     */
    init {
        bindView(view)
    }

    private fun bindView(view: View) {
        // The binding throws if the container lacks the expected child views, so the view must use
        // the building-list layout.
        binding = PointrBottomSheetBuildingListBinding.bind(view)

        binding?.let { binding ->
            changeDrawableBackgroundColor(
                binding.root.background,
                Theme.getColor(
                    fragment.requireContext(),
                    R.color.pointr_venue_info_view_background_color
                )
            )
            buildingAdapter = BuildingListAdapter()

            with(binding.rvBuildings) {
                layoutManager = LinearLayoutManager(fragment.requireContext())
                adapter = buildingAdapter
            }

            binding.tvBottomSheetTitle.apply {
                text = config.buildingListTitleText()
                // The content description repeats the title text so screen readers announce the
                // same label.
                contentDescription = config.buildingListTitleText()
                setTextColor(
                    Theme.getColor(
                        fragment.requireContext(),
                        com.selbero.azimov.R.color.row_title_textColor
                    )
                )
            }

            binding.btnClose.apply {
                setColorFilter(
                    Theme.getColor(fragment.requireContext(), R.color.pointr_close_button_color)
                )

                setOnClickListener {
                    onCloseClicked()
                }
            }
        }
    }

    fun setOnSelectedListener(onSelected: (Building) -> Unit) {
        // Replaces any earlier selection callback on the adapter.
        buildingAdapter?.onItemClick = onSelected
    }

    fun render(buildings: List<Building>) {
        // Hands the whole list to the adapter, replacing what it showed before.
        buildingAdapter?.submitList(buildings)
    }
}
