/*
 * Single shared group key for schedule items without a venue.
 */
package com.pritelor.pointr.domain

object TbaScheduleItemGroup : ScheduleItemGroup
