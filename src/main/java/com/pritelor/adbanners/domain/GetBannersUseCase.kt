/*
 * Reads a page's banners through AdController on the io scheduler and hands them to the callback
 * on the main thread. An invalid page gets an empty list at once, on the calling thread.
 */
package com.pritelor.adbanners.domain

import com.pritelor.adbanners.presentation.callback.GetBannersCallback
import com.pritelor.adbanners.presentation.model.Banner
import com.selbero.azimov.controllers.AdController
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.util.Log
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * The banners of a page from the event's database (advertising_banners linked to the page by
 * advertising_links, as AdController reads them), read off the main thread.
 */
open class GetBannersUseCase {

    open fun getBanners(page: String, callback: GetBannersCallback) {
        if (!AdController.pageIsValid(page)) {
            callback.onResult(emptyList())
            return
        }
        // On failure the error is only logged and the callback is never called.
        Single.fromCallable {
            // Each banner's id is the serial when the ad is a DataObject, else its picture URL, or
            // empty when that is null.
            AdController.getBannersForPage(page).map { ad ->
                Banner(
                    id = (ad as? DataObject)?.serial()?.toString() ?: ad.pictureUrl().orEmpty(),
                    imageUrl = ad.pictureUrl(),
                    linkUrl = ad.url_link(),
                    contentDescription = ad.altText()
                )
            }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { banners -> callback.onResult(banners) },
                { error -> Log.d("GetBannersUseCase", error.message) }
            )
    }
}
