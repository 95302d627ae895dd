/*
 * Pairs a tab name with its deep-link string; both must be given.
 */
package com.pritelor.entitylist.feature.model

data class EntityListTab
(
        val tabName:String,
        val tabDeepLink:String
)
