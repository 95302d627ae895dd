/*
 * Turns schedule domain data into the view models the schedule screens render, either as Rx stream
 * transformers or through direct calls. Each session group becomes a section view model, and each
 * of its items goes to an item transformer looked up by class in a registry that is filled at
 * construction and can be extended or overridden through registerItemTransformer. transformPage
 * builds, for each page, a map from id to view model plus two maps linking ids and list positions,
 * and adds empty-day placeholders for groups with no visible items. Items that are
 * FilteredScheduleItem are skipped throughout, and a schedule page whose items are all filtered is
 * emptied and may be flagged for a special state.
 */
package com.pritelor.library.feature.schedule.view

import com.pritelor.actions.api.model.ActionCloneable
import com.pritelor.library.feature.schedule.api.domain.model.FilteredScheduleItem
import com.pritelor.library.feature.schedule.api.domain.model.FilteredScheduleItemDelegate
import com.pritelor.library.feature.schedule.api.domain.model.Page
import com.pritelor.library.feature.schedule.api.domain.model.PageType
import com.pritelor.library.feature.schedule.api.domain.model.ScheduleItem
import com.pritelor.library.feature.schedule.api.domain.model.SessionGroup
import com.pritelor.library.feature.schedule.config.ScheduleConfig
import com.pritelor.library.feature.schedule.domain.model.AlphaSessionGroup
import com.pritelor.library.feature.schedule.domain.model.DaySessionGroup
import com.pritelor.library.feature.schedule.domain.model.DefaultScheduleSessionItem
import com.pritelor.library.feature.schedule.domain.model.DiscoverEntityItem
import com.pritelor.library.feature.schedule.domain.model.EventDay
import com.pritelor.library.feature.schedule.domain.model.IndividualSessionGroup
import com.pritelor.library.feature.schedule.semantics.ScheduleSemantics
import com.pritelor.library.feature.schedule.view.model.AlphaSectionViewModel
import com.pritelor.library.feature.schedule.view.model.DaySectionViewModel
import com.pritelor.library.feature.schedule.view.model.DefaultEntityViewModel
import com.pritelor.library.feature.schedule.view.model.DefaultEventDayViewModel
import com.pritelor.library.feature.schedule.view.model.DefaultScheduleEmptyDayViewModel
import com.pritelor.library.feature.schedule.view.model.EntityViewModel
import com.pritelor.library.feature.schedule.view.model.EventDayViewModel
import com.pritelor.library.feature.schedule.view.model.IndividualSectionViewModel
import com.pritelor.library.feature.schedule.view.model.ScheduleEmptyDayViewModel
import com.pritelor.library.feature.schedule.view.model.SchedulePageViewModel
import com.pritelor.library.feature.schedule.view.model.ScheduleSectionViewModel
import com.pritelor.library.feature.schedule.view.model.ScheduleViewModel
import com.pritelor.library.feature.schedule.view.model.TbaSectionViewModel
import com.pritelor.library.feature.sponsorship.view.SponsorshipViewModelTransformer
import com.selbero.azimov.model.Index

import io.reactivex.rxjava3.core.ObservableTransformer

open class ScheduleViewModelTransformer(protected val semantics: ScheduleSemantics, protected open val config: ScheduleConfig) {
    /**
     * Keyed by the exact runtime class of the item, so a lookup never falls back to a superclass's
     * transformer.
     */
    private val transformerMap: MutableMap<Class<out ScheduleItem>, ScheduleItemViewModelTransformer<*, *>> = mutableMapOf()

    /**
     * The defaults are registered before any outside call can run, so a later
     * registerItemTransformer call for the same item class replaces the default converter.
     */
    init {
        registerItemTransformer(SessionViewModelTransformer())
        registerItemTransformer(SponsorshipViewModelTransformer())
        registerItemTransformer(GapViewModelTransformer())
        registerItemTransformer(PrivateSessionViewModelTransformer())
        registerItemTransformer(LockedSessionViewModelTransformer())
    }

    fun registerItemTransformer(transformer: ScheduleItemViewModelTransformer<*, *>): Unit {
        transformerMap[transformer.scheduleItemClass.java] = transformer
    }

    open fun transformSection(sessionGroup: SessionGroup): ScheduleSectionViewModel {
        // Any group type not matched above, including types defined elsewhere, is shown under the
        // single TBA section object.
        return when(sessionGroup) {
            is DaySessionGroup -> DaySectionViewModel(sessionGroup.day)
            is AlphaSessionGroup -> AlphaSectionViewModel(sessionGroup.firstChar)
            is IndividualSessionGroup -> IndividualSectionViewModel(sessionGroup)
            else -> TbaSectionViewModel
        }
    }

    @Suppress("UNCHECKED_CAST")
    open fun transformItem(scheduleItem: ScheduleItem, sectionViewModel: ScheduleSectionViewModel): ScheduleViewModel? {
        // Items that are not ActionCloneable pass null actions on to their item transformer.
        val actions = (scheduleItem as? ActionCloneable)?.actions

        // Returns null when no transformer is registered for the item's exact class, and callers
        // then drop the item. The unchecked cast holds as long as each transformer is stored under
        // its own scheduleItemClass.
        return (transformerMap.get(scheduleItem::class.java) as? ScheduleItemViewModelTransformer<ScheduleItem, ScheduleViewModel>)
            ?.transform(scheduleItem, sectionViewModel, actions)
    }

    open fun transformPages(): ObservableTransformer<List<Page>, List<SchedulePageViewModel>> {
        return ObservableTransformer{ stream ->
            stream.map{ transformPages(it) }
        }
    }

    open fun transformPages(pageList: List<Page>): List<SchedulePageViewModel> {

        // When no page has any items the result is an empty list; otherwise every page is
        // transformed, including the empty ones.
        return if(pageList.any{page ->
                page.items.isNotEmpty()
            }){
            pageList.map{
                transformPage(it)
            }
        } else
            emptyList()
    }

    open fun transformPage(page: Page): SchedulePageViewModel {
        // Maps an id to its view model, an id to its list position, and a position back to its id.
        // If two view models share an id, the first two maps keep only the later one, while the
        // position map keeps both positions.
        val scheduleItemsMap = mutableMapOf<Any, ScheduleViewModel>()
        val scheduleItemsPositionMap = mutableMapOf<Any, Int>()
        val idsPositionMap = mutableMapOf<Int, Any>()

        // Worked trace: a group with two visible items puts its section at 0 and its items at 1
        // and 2, then the bump at the end of the group gives 3. A following schedule group with
        // only filtered items puts its section at 3 and its empty-day placeholder at 4, and the
        // next group starts at 5.
        var position = 0;
        var allItemsAreFiltered = true

        page.items.onEach { (sessionGroup, rawItems) ->
            var needsEmptyDayViewModel = true
            var sectionViewModel: ScheduleSectionViewModel? = null

            rawItems.onEach { item ->
                val itemIsFiltered = item is FilteredScheduleItem
                if(!itemIsFiltered){
                    // The section is created on the first unfiltered item, so a group whose items
                    // are all filtered gets its header only in the empty-day branch below.
                    if(sectionViewModel == null) {
                        sectionViewModel = transformSection(sessionGroup)
                        scheduleItemsMap[sectionViewModel!!.id] = sectionViewModel!!
                        scheduleItemsPositionMap[sectionViewModel!!.id] = position
                        idsPositionMap[position] = sectionViewModel!!.id
                    }
                    val itemViewModel = transformItem(item, sectionViewModel!!)
                    // An item with no transformer does not advance the position, but it still
                    // counts as visible, so its group gets no empty-day placeholder.
                    if(itemViewModel != null){
                        scheduleItemsMap[itemViewModel.id] = itemViewModel
                        position++
                        scheduleItemsPositionMap[itemViewModel.id] = position
                        idsPositionMap[position] = itemViewModel.id
                    }
                    needsEmptyDayViewModel = false
                    allItemsAreFiltered = false
                }
            }
            // This branch runs for groups that are empty or whose items are all filtered.
            if(needsEmptyDayViewModel){
                if(sectionViewModel == null) {
                    sectionViewModel = transformSection(sessionGroup)
                    scheduleItemsMap[sectionViewModel!!.id] = sectionViewModel!!
                    scheduleItemsPositionMap[sectionViewModel!!.id] = position
                    idsPositionMap[position] = sectionViewModel!!.id
                }
                // Page types other than MY_AGENDA and SCHEDULE get null here, so such a group
                // shows only its section header.
                getEmptyDayViewModel(page.pageType, sectionViewModel!!)?.also{vm ->
                    scheduleItemsMap[vm.id] = vm
                    position++
                    scheduleItemsPositionMap[vm.id] = position
                    idsPositionMap[position] = vm.id
                }

            }
            // Moves past the group's last entry so that the next section starts at a new index.
            position++
        }

        var needsToShowTURSpecialState = false

        // This is also true for a schedule page with no groups at all. There the search below
        // finds nothing and the special-state flag becomes true.
        if(allItemsAreFiltered && page.pageType == PageType.Defaults.SCHEDULE){
            // A fully filtered schedule gets the special state unless a filtered-out session is featured.
            val tursTodayHasItems = page.items.any{
                it.value.any{
                    item ->
                    item is FilteredScheduleItemDelegate &&
                            item.getScheduleItem() is DefaultScheduleSessionItem &&
                            (item.getScheduleItem() as DefaultScheduleSessionItem).extraData?.containsKey("featured")?: false
                }
            }
            needsToShowTURSpecialState = !tursTodayHasItems
            // The maps are cleared whatever the flag's value, so a fully filtered schedule page
            // carries no entries.
            scheduleItemsMap.clear()
            scheduleItemsPositionMap.clear()
            idsPositionMap.clear()
        }

        return SchedulePageViewModel(name = page.name, scheduleMap = scheduleItemsMap, scheduleIdIndexMap = scheduleItemsPositionMap, scheduleIndexIdMap = idsPositionMap, pageType = page.pageType, filterId = page.filterId, authState = page.authState, hasLoaded = allItemsAreFiltered && page.items.isNotEmpty(), isTURSFullyFiltered = needsToShowTURSpecialState)
    }


    open fun transformSessions(): ObservableTransformer<Map<SessionGroup, List<ScheduleItem>>, List<ScheduleViewModel>> {
        return ObservableTransformer{ stream ->
            stream.map{ transformSessionsList(it) }
        }
    }

    open fun transformSessionsList(groupedSessions: Map<SessionGroup, List<ScheduleItem>>): List<ScheduleViewModel> {

        val viewModels: MutableList<ScheduleViewModel> = mutableListOf()
        // Unlike transformPage, this tracks no positions and adds no empty-day placeholders, and
        // the section header is added even when every item in the group is filtered. forEach
        // returns Unit, so run hands back the collected list.
        return groupedSessions.forEach { (sessionGroup: SessionGroup, rawItems: List<ScheduleItem>) ->
            val sectionViewModel = transformSection(sessionGroup)
            viewModels.add(sectionViewModel)
            rawItems.forEach { item ->
                if(item !is FilteredScheduleItem) {
                    transformItem(item, sectionViewModel)?.also{
                        viewModels.add(it)
                    }
                }
            }
        }.run { viewModels }
    }

    open fun transformEntitiesList(entities: List<DiscoverEntityItem>): List<EntityViewModel> {
        return entities.map {
            // Each entity gets its own Index. The favorite flag is read once when the view model
            // is built, and the callback later writes through that same captured Index.
            var index = Index(it.id.id.toLong())
            DefaultEntityViewModel(title = it.title, pictureUrl = it.pictureUrl, subtitle = it.subtitle, id = it.id, favorite = index.isFavorite, onFavoriteChanged = {context, isFavorite ->
                if(isFavorite)
                    index.setFavorite(context)
                else
                    index.removeFavorite(context)
            })
        }
    }

    /**
     * The placeholder takes its day from the section it is placed under.
     */
    open fun getEmptyDayViewModel(pageType: PageType, sectionViewModel: ScheduleSectionViewModel): ScheduleEmptyDayViewModel? =
        if(pageType == PageType.Defaults.MY_AGENDA)
            DefaultScheduleEmptyDayViewModel(semantics.getMyAgendaEmptyDayTitle(), semantics.getMyAgendaEmptyDaySubtitle(), sectionViewModel.day)
        else if(pageType == PageType.Defaults.SCHEDULE)
            DefaultScheduleEmptyDayViewModel(semantics.getScheduleEmptyDayTitle(), semantics.getScheduleEmptyDaySubtitle(), sectionViewModel.day)
        else
            null


    open fun transformEventDay(eventDay: EventDay): EventDayViewModel {
        return DefaultEventDayViewModel(eventDay.day, eventDay.hasSessions)
    }
}
