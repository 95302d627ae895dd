package com.pritelor.entitylist.feature.entitylist.view

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pritelor.adbanners.presentation.model.Banner
import com.pritelor.entitylist.data.local.EntityListLocalDataSource
import com.pritelor.entitylist.data.model.EntityDTO
import com.pritelor.entitylist.feature.entitylist.viewstate.EntityListUiState
import com.pritelor.entitylist.feature.model.Entity
import com.pritelor.entitylist.feature.model.EntityCategory
import com.pritelor.entitylist.feature.model.EntityList
import com.pritelor.filters.data.model.ChildCategoryFilterDTO
import com.pritelor.filters.data.model.ParentCategoryFilterDTO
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

    private val mutableState = MutableStateFlow<EntityListUiState>(EntityListUiState.Uninitialized)
    val state: StateFlow<EntityListUiState> = mutableState.asStateFlow()

    private val mutableBanners = MutableStateFlow<List<Banner>>(emptyList())

    /** The advertising banners shown above the list. */
    val banners: StateFlow<List<Banner>> = mutableBanners.asStateFlow()

    init {
        load()
    }

    /** Reads the list again, e.g. after the schedule database was updated. */
    fun load() {
        mutableState.value = EntityListUiState.Loading
        viewModelScope.launch {
            val list = localDataSource.getEntities(entityType)
            if (list == null) {
                mutableState.value = EntityListUiState.Error()
                return@launch
            }
            val categoryMap = localDataSource.getEntityCategoryMapByType(entityType)
            val entities = list.entities.map { it.toEntity(categoryMap[it.identifier.id].orEmpty()) }
            mutableState.value =
                if (entities.isEmpty()) EntityListUiState.Empty
                else EntityListUiState.Success(entityType, EntityList(list.listSn, list.type, entities))
        }
    }

    fun onBanners(banners: List<Banner>) {
        mutableBanners.value = banners
    }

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
