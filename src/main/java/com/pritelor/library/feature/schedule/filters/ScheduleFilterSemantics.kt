package com.pritelor.library.feature.schedule.filters

import com.pritelor.library.feature.filters.view.semantics.FilterSemantics

/**
 * The filter screen texts of the schedule lists.
 */
open class ScheduleFilterSemantics : FilterSemantics()
