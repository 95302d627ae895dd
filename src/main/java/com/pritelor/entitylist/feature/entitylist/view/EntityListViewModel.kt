/*
 * Loads one type's entities and its category filters into state flows for the list, the filters
 * screen and the banners. Every entity stays in memory, and the list shows those kept by the
 * applied category ids. The filters screen edits a separate set of ids, and that set replaces the
 * applied one only on ApplyFilters. Each load and each intent rebuilds the filters state,
 * including how many entities the edited selection would keep.
 */
package com.pritelor.entitylist.feature.entitylist.view

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pritelor.adbanners.presentation.model.Banner
import com.pritelor.entitylist.data.local.EntityListLocalDataSource
import com.pritelor.entitylist.data.model.EntityChildCategoryFilterDTO
import com.pritelor.entitylist.data.model.EntityDTO
import com.pritelor.entitylist.data.model.EntityParentCategoryFilterDTO
import com.pritelor.entitylist.feature.entitylist.viewstate.EntityListUiState
import com.pritelor.entitylist.feature.model.Entity
import com.pritelor.entitylist.feature.model.EntityCategory
import com.pritelor.entitylist.feature.model.EntityList
import com.pritelor.filters.data.model.ChildCategoryFilterDTO
import com.pritelor.filters.data.model.ParentCategoryFilterDTO
import com.pritelor.filters.intent.FiltersViewIntent
import com.pritelor.filters.presentation.model.MultiSelectedFilterValue
import com.pritelor.filters.presentation.model.ToggleFilterValue
import com.pritelor.filters.viewstate.FilterCategoryUiState
import com.pritelor.filters.viewstate.FilterChipUi
import com.pritelor.filters.viewstate.FiltersUiState
import com.pritelor.filters.viewstate.GroupedChipsFilterCategory
import com.pritelor.filters.viewstate.ToggleFilterCategory
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * The entities of one display type (event_type.details_display_type) from the schedule database,
 * each with the categories it is filed under.
 */
class EntityListViewModel(
    private val entityType: String,
    private val localDataSource: EntityListLocalDataSource,
) : ViewModel() {

    /**
     * Starts as Uninitialized, but init sets Loading before the constructor returns.
     */
    private val mutableState = MutableStateFlow<EntityListUiState>(EntityListUiState.Uninitialized)
    val state: StateFlow<EntityListUiState> = mutableState.asStateFlow()

    /**
     * onBanners replaces this list wholesale, and it starts empty.
     */
    private val mutableBanners = MutableStateFlow<List<Banner>>(emptyList())

    /** The advertising banners shown above the list. */
    val banners: StateFlow<List<Banner>> = mutableBanners.asStateFlow()

    /**
     * Holds no categories until load has finished and updateFilters has run.
     */
    private val mutableFiltersState = MutableStateFlow(FiltersUiState())

    /** The filters screen: the type's categories with the selection being edited. */
    val filtersState: StateFlow<FiltersUiState> = mutableFiltersState.asStateFlow()

    /** Every entity of the type, before the filters. */
    private var allEntities: EntityList? = null
    /**
     * Parent categories in the data source's order, each mapped to its children. A parent with no
     * children becomes a single toggle.
     */
    private var filterCategories: Map<ParentCategoryFilterDTO, List<ChildCategoryFilterDTO>> = emptyMap()
    /** The category ids the list is filtered by, and those the filters screen has selected. */
    private var appliedIds: Set<String> = emptySet()
    /**
     * editFilters copies appliedIds into this set, and ApplyFilters copies it back. The sets are
     * immutable, so the two assignments share nothing that can change.
     */
    private var editedIds: Set<String> = emptySet()

    init {
        // Loading starts as soon as the view model exists, so callers need no separate first call.
        load()
    }

    /** Reads the list again, e.g. after the schedule database was updated. */
    fun load() {
        // Set before launching, so a reload shows Loading even while the old list is still in
        // memory.
        mutableState.value = EntityListUiState.Loading
        viewModelScope.launch {
            // A null list leaves allEntities, the filter categories and the filters state as they
            // were before.
            val list = localDataSource.getEntities(entityType)
            if (list == null) {
                mutableState.value = EntityListUiState.Error()
                return@launch
            }
            // Keyed by entity id. An entity with no entry gets an empty map.
            val categoryMap = localDataSource.getEntityCategoryMapByType(entityType)
            val entities = list.entities.map { it.toEntity(categoryMap[it.identifier.id].orEmpty()) }
            filterCategories = localDataSource.getFiltersAndKeepOrder()
            allEntities = EntityList(list.listSn, list.type, entities)
            // With no entities at all the list shows Empty. When the filters leave none, Success
            // carries an empty list with its filtered flag set.
            mutableState.value =
                if (entities.isEmpty()) EntityListUiState.Empty
                else showFiltered()
            // Rebuilt after each successful load, so the category chips and the count follow the
            // new entities.
            updateFilters()
        }
    }

    /** Starts editing the filters from the selection the list is filtered by. */
    fun editFilters() {
        // Discards unapplied edits. Example: with applied {a}, the user edits to {a, b} and goes
        // back; the next editFilters starts again from {a}.
        editedIds = appliedIds
        updateFilters()
    }

    fun onFiltersIntent(intent: FiltersViewIntent) {
        // Switches and chips toggle ids in the same set, so parent ids and child ids sit side by
        // side in it.
        when (intent) {
            is FiltersViewIntent.ToggleSwitch -> editedIds = editedIds.flip(intent.categoryId)
            is FiltersViewIntent.ToggleChip -> editedIds = editedIds.flip(intent.chipId)
            // Clears only the edited set. The list itself changes on ApplyFilters.
            FiltersViewIntent.ClearAll -> editedIds = emptySet()
            FiltersViewIntent.ApplyFilters -> {
                appliedIds = editedIds
                // Only a list already shown is refiltered. While the state is Loading, Empty or
                // Error, the applied ids wait for the next load, which filters by them.
                if (mutableState.value is EntityListUiState.Success) mutableState.value = showFiltered()
            }
        }
        // Runs after every intent, Apply included, so the chips and the count match the edited
        // set.
        updateFilters()
    }

    /**
     * Example: {a, b}.flip(b) gives {a}, and {a}.flip(c) gives {a, c}.
     */
    private fun Set<String>.flip(id: String) = if (id in this) this - id else this + id

    /** The entities kept by [ids]: all when nothing is selected, else those filed under a selected category. */
    private fun filtered(ids: Set<String>): List<Entity> =
        allEntities?.entities.orEmpty().filter { ids.isEmpty() || it.categoryIds().any { id -> id in ids } }

    /**
     * Example: with e1 under {x} and e2 under {y}, applied {x} keeps only e1, and applied {} keeps
     * both.
     */
    private fun showFiltered(): EntityListUiState.Success {
        // allEntities must already be set. load assigns it just before calling this, and Apply
        // calls this only in Success, which load sets after that assignment.
        val list = allEntities!!
        // The filtered flag is true whenever any id is applied, even one that matches every
        // entity.
        return EntityListUiState.Success(entityType, list.copy(entities = filtered(appliedIds)), appliedIds.isNotEmpty())
    }

    /** A category without children is one toggle; a parent's children are its chips. */
    private fun updateFilters() {
        // A linked map keeps the order of filterCategories, so the screen lists the categories in
        // the data source's order.
        val categories = linkedMapOf<String, FilterCategoryUiState<*, *>>()
        for ((parent, children) in filterCategories) {
            val id = parent.filterId
            // Only EntityParentCategoryFilterDTO carries a name, so any other parent type gets an
            // empty title.
            val title = (parent as? EntityParentCategoryFilterDTO)?.name.orEmpty()
            // A childless parent is selected when its own id is in the edited set.
            categories[id] = if (children.isEmpty()) {
                FilterCategoryUiState(id, title, ToggleFilterValue(id, id in editedIds),
                    ToggleFilterCategory(id, title, id in editedIds))
            } else {
                // Chips keep the children's order and are marked selected by child id.
                val chips = children.map { child ->
                    FilterChipUi(child.id, (child as? EntityChildCategoryFilterDTO)?.name.orEmpty(), child.id in editedIds)
                }
                // The value holds the selected chip ids of this parent only.
                FilterCategoryUiState(id, title,
                    MultiSelectedFilterValue(chips.filter { it.selected }.mapTo(mutableSetOf()) { it.id }),
                    GroupedChipsFilterCategory(id, title, chips))
            }
        }
        // The count is how many entities the edited selection would keep, before it is applied.
        mutableFiltersState.value = FiltersUiState(categories, filtered(editedIds).size)
    }

    fun onBanners(banners: List<Banner>) {
        // The fragment calls this from its banner callback, and each call replaces the previous
        // banners.
        mutableBanners.value = banners
    }

    /**
     * Maps a database row to the UI model. An empty picture URL becomes null, so the entity has no
     * thumbnail URL. The favourite and pending flags start false, and the data source's category
     * map is carried along.
     */
    private fun EntityDTO.toEntity(
        categories: Map<ParentCategoryFilterDTO, List<ChildCategoryFilterDTO>>,
    ) = Entity(
        identifier = identifier,
        originalSerial = originalId,
        title = name,
        subtitle = subtitle,
        thumbnailURL = pictureUrl.ifEmpty { null },
        categories = this.categories.map { EntityCategory(it.serial, it.name, it.parentRef) },
        favorited = false,
        isPending = false,
        categoryMap = categories,
    )
}
