/*
 * Supplies the user-facing text for the filter screens, including titles, button labels,
 * accessibility descriptions and error-state text. Each string property is a getter that calls
 * requireString with a settings key and a resource id, so the value is looked up again on every
 * read rather than stored. The three count-based functions skip requireString and read Android
 * plural resources through the context returned by Controller.getContext(). Every member is open,
 * so a subclass can replace single texts and keep the rest. The close description takes its
 * resource id from the azimov library's R, while all other ids come from this module's R.
 */
package com.pritelor.library.feature.filters.view.semantics

import com.pritelor.library.feature.schedule.R
import com.selbero.azimov.Controller
import com.selbero.azimov.Settings.requireString

/**
 * Semantics helper class for the filter views.
 */
public open class FilterSemantics {
  /**
   * Action bar title.
   */
  public open val actionBarTitle: String
    get() = requireString("SEMANTICS_filters_title", R.string.SEMANTICS_filters_title)

  /**
   * Reset button text.
   */
  public open val resetButton: String
    get() = requireString("SEMANTICS_filters_reset", R.string.SEMANTICS_filters_reset)

  /**
   * Menu item text for no filters applied.
   */
  @Deprecated("Unused - will be removed in the next major")
  public open val menuItemTextNotApplied: String
    get() = requireString(
      "SEMANTICS_filters_menu_item_text_not_applied",
      R.string.SEMANTICS_filters_menu_item_text_not_applied
    )

  /**
   * Menu item text for filters applied.
   */
  @Deprecated("Unused - will be removed in the next major")
  public open val menuItemTextApplied: String
    get() = requireString(
      "SEMANTICS_filters_menu_item_text_applied",
      R.string.SEMANTICS_filters_menu_item_text_applied
    )

  /**
   * Apply button text.
   */
  public open fun applyButtonText(quantity: Int): String {
    // The quantity is passed twice: the first selects the plural form for the current locale and
    // the second fills the format argument. For example, in English 1 selects the "one" form and 3
    // selects the "other" form, and each number is then written into the text. Because this path
    // never calls requireString, a settings key cannot change the text. The only way to change it
    // is to override the function. Controller.getContext() must already return a usable context
    // when this is called.
    return Controller.getContext().resources.getQuantityString(
      R.plurals.SEMANTICS_filters_apply_button_text,
      quantity,
      quantity
    )
  }

  /**
   * Apply button text for select all filters.
   */
  public open val applyButtonAllText: String
    get() = requireString("SEMANTICS_filters_apply_button_text_all", R.string.SEMANTICS_filters_apply_button_text_all)

  /**
   * Apply button text for no filters.
   */
  public open val applyButtonNoneText: String
    get() = requireString(
      "SEMANTICS_filters_apply_button_text_none",
      R.string.SEMANTICS_filters_apply_button_text_none
    )

  /**
   * Filters view states error state title.
   */
  public open val errorStateTitle: String
    get() = requireString(
      "SEMANTICS_filters_empty_view_error_title",
      R.string.SEMANTICS_filters_empty_view_error_title
    )


  /**
   * Filters view states error state subtitle.
   */
  public open val errorStateSubtitle: String
    get() = requireString(
      "SEMANTICS_filters_view_error_subtitle",
      R.string.SEMANTICS_filters_view_error_subtitle
    )

  /**
   * Temporal filter subtitle.
   */
  public open val temporalFilterSubTitle: String
      get() = requireString(
          "SEMANTICS_filters_temporal_filter_subtitle",
          R.string.SEMANTICS_filters_temporal_filter_subtitle
      )

  /**
   * Temporal filter timezone text.
   */
  public open val temporalFilterTimezone: String
      get() = requireString(
          "SEMANTICS_filters_temporal_filter_timezone",
          R.string.SEMANTICS_filters_temporal_filter_timezone
      )

  /**
   * Selected subcount text.
   */
  public open fun selectedSubCountText(quantity: Int): String {
    // Same plural lookup as the apply button. This one uses the resource for the short
    // selected-count text shown with a group, such as 2 picked items giving the "other" form
    // filled with 2.
    return Controller.getContext().resources.getQuantityString(
      R.plurals.SEMANTICS_filters_selected_subcount_text,
      quantity,
      quantity
    )
  }

  /**
   * Selected subcount description.
   */
  public open fun selectedSubCountDescription(quantity: Int): String {
    // Uses the longer plural description resource for the same count. selectedSubCountText covers
    // the shorter visible label for that count. Both functions take the same quantity, so they
    // stay in the same plural form.
    return Controller.getContext().resources.getQuantityString(
      R.plurals.SEMANTICS_filters_selected_subcount_description,
      quantity,
      quantity
    )
  }

  /**
   * Expanded description.
   */
  @Deprecated("Unused - will be removed in the next major")
  public open val expandedDescription: String
    get() = requireString("SEMANTICS_filters_expanded_description", R.string.SEMANTICS_filters_expanded_description)

  /**
   * Collapsed description.
   */
  @Deprecated("Unused - will be removed in the next major")
  public open val collapsedDescription: String
    get() = requireString("SEMANTICS_filters_collapsed_description", R.string.SEMANTICS_filters_collapsed_description)

  /**
   * Expand description.
   */
  public open val expandDescription: String
    get() = requireString("SEMANTICS_filters_expand_description", R.string.SEMANTICS_filters_expand_description)

  /**
   * Collapse description.
   */
  public open val collapseDescription: String
    get() = requireString("SEMANTICS_filters_collapse_description", R.string.SEMANTICS_filters_collapse_description)

  /**
   * Close description.
   */
  public open val closeDescription: String
    get() = requireString(
      "SEMANTICS_close_button_content_description",
      com.selbero.azimov.R.string.SEMANTICS_close_button_content_description
    )

  /**
   * Select all title.
   */
  public open val selectAllTitle: String
    get() = requireString(
      "SEMANTICS_schedulev2_filters_select_all_title",
      R.string.SEMANTICS_schedulev2_filters_select_all_title
    )

  /**
   * Filter button content description.
   */
  public open val filterButton: String
    get() = requireString(
      "SEMANTICS_schedule_filters_title",
      R.string.SEMANTICS_schedule_filters_title
    )
}
