package com.pritelor.library.feature.discover.util

/**
 * Quotes each element, so {"a", "b"} gives 'a','b'. Quotes inside values are not escaped, and an
 * empty set gives "".
 */
internal fun Set<String>.toCsv() = joinToString(",") { "'$it'" }

/** Whether the table has the column. */
internal fun com.selbero.azimov.util.SqliteDB.columnExists(table: String, column: String): Boolean =
    com.selbero.azimov.util.SqliteDB.fieldExists(this, table, column)

/** An indented multi-line SQL text on one line: trimmed, with its line breaks as spaces. */
internal fun String.trimIndentNewline(): String = trimIndent().replace("\n", " ")
