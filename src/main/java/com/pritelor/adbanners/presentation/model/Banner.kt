package com.pritelor.adbanners.presentation.model

/**
 * An advertising banner as the screens show it: its picture, the link a tap opens and the text
 * read out for it.
 */
data class Banner(
    val id: String,
    val imageUrl: String?,
    val linkUrl: String?,
    val contentDescription: String?
)
