package com.pritelor.library.feature.schedule.view

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import com.google.android.material.button.MaterialButton
import com.pritelor.core.model.Product
import com.pritelor.core.util.get
import com.pritelor.library.feature.filters.FiltersAppComponent
import com.pritelor.library.feature.filters.domain.ScheduleEasyFiltersUseCase
import com.pritelor.library.feature.filters.view.theme.DefaultFilterTheme
import com.pritelor.library.feature.schedule.ScheduleAppComponent
import com.pritelor.library.feature.schedule.filters.SessionFiltersUseCase
import java.util.concurrent.TimeUnit

/**
 * My Agenda's public/private selector: shows the option applied (all, public sessions, private
 * meetings, as the config's "show all" order names them) and applies the one chosen as the
 * agenda filter's easy-filter value.
 */
class PublicPrivateSelectorButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : MaterialButton(context, attrs) {

    /** The option applied now (its name), once known. */
    var appliedOption: String? = null
        private set

    private val appComponent: ScheduleAppComponent
        get() = Product.getInstance().get(ScheduleAppComponent::class)

    private val options: List<ScheduleEasyFiltersUseCase.FilterIdAndName>
        get() = appComponent.scheduleEasyFiltersUseCase.jsonToFilterNameAndIds(appComponent.config.scheduleMyAgendaShowAllOrder())

    fun allString(): String = appComponent.semantics.getEasyFiltersAllText()

    fun isChanged(selectedOption: String): Boolean = selectedOption != appliedOption

    /** Applies the option of id [url] (none: all) to the easy filters of [filterId]. */
    fun updatePublicPrivate(filterId: String, url: String) {
        val useCase = Product.getInstance().get(FiltersAppComponent::class).registry.getUseCase(filterId) ?: return
        val index = easyFiltersIndex(filterId)
        if (index < 0) return
        val optionIds = options.map { it.id }.toSet()
        val values = useCase.values().blockingFirst()
        val kept = (values.getOrNull(index) as? List<*>).orEmpty().filterNot { it in optionIds }
        val chosen = if (url.isEmpty()) kept else kept + url
        useCase.apply(values.mapIndexed { i, value -> if (i == index) chosen else value })
    }

    fun refreshSelectedOption(selectedOption: String) {
        appliedOption = selectedOption
        text = selectedOption
    }

    /** Draws the selector "on" while an option other than all is applied. */
    fun themePublicPrivateSelector(active: Boolean) {
        val theme = DefaultFilterTheme(context)
        backgroundTintList = ColorStateList.valueOf(
            if (active) theme.filterButtonActiveColor else theme.filterButtonBackgroundColor
        )
        setTextColor(if (active) theme.filterButtonActiveTextColor else theme.filterButtonTextColor)
        strokeColor = ColorStateList.valueOf(
            if (active) theme.filterButtonActiveColor else theme.filterButtonStrokeColor
        )
    }

    /** Shows the option [filterId] has applied and reports it to [onOptionSelected]. */
    fun initPublicPrivateSelectorText(filterId: String, onOptionSelected: (String) -> Unit) {
        val useCase = Product.getInstance().get(FiltersAppComponent::class).registry.getUseCase(filterId)
        val index = easyFiltersIndex(filterId)
        val applied = if (useCase == null || index < 0) emptyList()
        else (useCase.values().blockingFirst().getOrNull(index) as? List<*>).orEmpty()
        val option = options.firstOrNull { it.id in applied }?.name ?: allString()
        refreshSelectedOption(option)
        themePublicPrivateSelector(option != allString())
        onOptionSelected(option)
    }

    private fun easyFiltersIndex(filterId: String): Int {
        val useCase = Product.getInstance().get(FiltersAppComponent::class).registry.getUseCase(filterId) ?: return -1
        return useCase.getFilters().take(1).timeout(2, TimeUnit.SECONDS).onErrorComplete().blockingFirst(emptyList())
            .indexOfFirst { it.name == SessionFiltersUseCase.EASY_FILTERS }
    }
}
