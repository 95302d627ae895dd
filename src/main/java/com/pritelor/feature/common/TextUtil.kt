package com.pritelor.feature.common

/** [text] with its first letter in upper case, as names are shown on the Connect screens. */
fun capitalize(text: String): String = text.replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }
