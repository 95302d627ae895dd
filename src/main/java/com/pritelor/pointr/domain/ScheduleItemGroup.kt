/*
 * Sealed group key for schedule items: per venue or TBA.
 */
package com.pritelor.pointr.domain

sealed interface ScheduleItemGroup
