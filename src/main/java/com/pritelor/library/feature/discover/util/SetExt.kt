package com.pritelor.library.feature.discover.util

/**
 * Quotes each element, so {"a", "b"} gives 'a','b'. Quotes inside values are not escaped, and an
 * empty set gives "".
 */
internal fun Set<String>.toCsv() = joinToString(",") { "'$it'" }
