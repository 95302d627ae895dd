package com.pritelor.library.feature.surveys.util

import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.FlowableEmitter

/** SQLite stores booleans as 0/1. */
fun Int.asBoolean(): Boolean = this != 0

fun Boolean.asInt(): Int = if (this) 1 else 0

/**
 * A Flowable that runs [block] for each subscriber, when it subscribes; values are buffered.
 */
fun <T : Any> deferCreate(block: (FlowableEmitter<T>) -> Unit): Flowable<T> =
    Flowable.defer { Flowable.create<T>({ block(it) }, BackpressureStrategy.BUFFER) }

/** An indented multi-line SQL text on one line: trimmed, with its line breaks as spaces. */
fun String.trimIndentNewline(): String = trimIndent().replace("\n", " ")
