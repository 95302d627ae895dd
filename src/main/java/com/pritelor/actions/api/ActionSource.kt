package com.pritelor.actions.api

import com.pritelor.core.model.ObjectIdentifier
import io.reactivex.rxjava3.core.Observable

/**
 * Where the actions of one type come from and are stored.
 */
interface ActionSource<T : ActionModel> {

    fun getActions(objectIdentifiers: List<ObjectIdentifier>): Observable<List<T>>

    fun getAction(objectIdentifier: ObjectIdentifier): T

    fun getDefaultAction(objectIdentifier: ObjectIdentifier): T

    fun setAction(updatedAction: T): T

    fun getUpdates(): Observable<T>
}
