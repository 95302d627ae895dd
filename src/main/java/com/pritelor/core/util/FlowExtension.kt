@file:JvmName("FlowExtensionKt")

package com.pritelor.core.util

import io.reactivex.rxjava3.core.Observable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.rx3.asObservable
import java.util.Optional

/**
 * The flow as an Observable, for Java callers.
 */
fun <T : Any> observable(flow: Flow<T>): Observable<T> = flow.asObservable()

/**
 * The flow as an Observable of Optionals (RxJava carries no nulls), for Java callers.
 */
fun <T : Any> observableOfOptional(flow: Flow<T?>): Observable<Optional<T>> =
    flow.map { Optional.ofNullable(it) }.asObservable()
