/*
 * Schedule section identified by one character; equal characters yield equal ids.
 */
package com.pritelor.library.feature.schedule.view.model

data class AlphaSectionViewModel(
    val firstChar: Char,
) : ScheduleSectionViewModel {
    override val id: Any = firstChar
}
