/*
 * Keeps push notification tags in step with the device, app info, locale and the user's favorites.
 * On construction it registers with the Otto bus on the UI thread and collects favorite-change
 * events from the coroutine event bus. onFavoriteChange turns each change into a deduplicated set
 * of FavChange values and pushes it into a BehaviorSubject. start() subscribes to app info and to
 * that subject, then writes the fixed device, timezone and locale tags, while logout replaces the
 * interest tags.
 */
package com.pritelor.push.messages.tags

import android.os.Build
import com.pritelor.core.model.AppInfo
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.Product
import com.pritelor.core.util.get
import com.squareup.otto.Subscribe
import com.selbero.azimov.model.bus.AppEvent
import com.selbero.azimov.model.bus.EventBus
import com.selbero.azimov.model.canonicalType
import com.selbero.azimov.model.otto.BusProvider
import com.selbero.azimov.pojo.FavoriteChange
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.util.Util
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.subjects.BehaviorSubject
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch

open class PushTagManager (
    private val pushTagService: PushTagService,
    val coroutineScope: CoroutineScope = CoroutineScope(Job() + Dispatchers.IO),
    private val eventBus: EventBus) : TagManager {

    protected companion object {
        const val DEVICE_TAG = "device/android"
        const val MANUFACTURER_PREFIX = "manufacturer"
        const val MODEL_PREFIX = "model"
        const val XOMO_PID_PREFIX = "xomo_pid"
        const val EVENT_CODE_PREFIX = "event_code"
        const val TIMEZONE_PREFIX = "timezone"
        const val INTEREST_PREFIX = "interest"
        const val INTERNAL = "internal"
        const val EXTERNAL = "external"
        const val LOCALE_PREFIX = "locale"
    }

    val disposables = CompositeDisposable()
    /**
     * A BehaviorSubject replays only its latest set to a new subscriber, so a favorite change made
     * before start() still reaches setFavTags, but earlier sets are lost.
     */
    val favChangeSubject = BehaviorSubject.create<Set<FavChange>>()

    init {
        // The Otto registration is what lets onAttendeeLogout receive logout events.
        Util.runOnUiThread { BusProvider.register(this) }
        coroutineScope.launch {
            eventBus.events
                .filter { it is AppEvent.FavChange }
                .collect { onFavoriteChange((it as AppEvent.FavChange).favoriteChange) }
        }
    }

    override fun start() {
        disposables.add(Product.getInstance().get(AppInfoProvider::class).appInfo()
            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.computation())
            .distinctUntilChanged()
            .subscribe {
                setAppInfoTags(it)
            })

        disposables.add(favChangeSubject
            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.trampoline())
            .distinctUntilChanged()
            .subscribe { setFavTags(it) })

        setInitialTags()
    }

    fun setAppInfoTags(appInfo: AppInfo) {
        pushTagService.replaceTag(EVENT_CODE_PREFIX, appInfo.eventCode)
        pushTagService.replaceTag(XOMO_PID_PREFIX, appInfo.eventCode)
    }

    fun setInitialTags() {
        pushTagService.addTags(
            setOf(
                DEVICE_TAG,
                "$MANUFACTURER_PREFIX/${Build.MANUFACTURER}",
                "$MODEL_PREFIX/${Build.MODEL}"
            )
        )
        pushTagService.replaceTag(TIMEZONE_PREFIX, TimeZone.getDefault().id);
        // For example, language "en" and country "US" give the value "en_US"; an empty country
        // yields "en_".
        pushTagService.replaceTag(LOCALE_PREFIX, "${Locale.getDefault().language}_${Locale.getDefault().country}")
    }

    // FAVS

    /**
     * Listens to FavoriteChange events
     * to update the Push Tags based on Favorites
     */
    open fun onFavoriteChange(change: FavoriteChange) {
        coroutineScope.launch {
            val newInfos = mutableListOf<FavChange>()
            change.favoriteInfos.forEach { info ->
                when (val dataObject = info.dataObject) {
                    // Without a data object, the identifiers and status stored on the favorite
                    // info are used directly.
                    null -> newInfos.add(FavChange(info.serial, info.originalSerial, info.canonicalType, info.favoriteStatus))
                    else -> {
                        // The async call is awaited at once, so the infos are still resolved one
                        // after another.
                        val deferredOriginalSerial = async { dataObject.original_serial() }
                        newInfos.add(
                            FavChange(
                                dataObject.serial(),
                                deferredOriginalSerial.await(),
                                canonicalType = dataObject.canonicalType(),
                                isFavorite = dataObject.isFavorite
                            )
                        )
                    }
                }
            }

            // Convert list to set to drop duplicates, then hand it over to sync the tags
            val changedFavorites = newInfos.toSet()
            // An empty result emits nothing, so setFavTags never sees an empty set from here.
            if (changedFavorites.isNotEmpty()) {
                favChangeSubject.onNext(changedFavorites)
            }
        }
    }

    /**
     * Clears all interest tags on logout.
     */
    @Subscribe
    open fun onAttendeeLogout(onAttendeeLogout: AttendeeApi.OnAttendeeLogout) {
        pushTagService.replaceTags(INTEREST_PREFIX, null)
    }

    /**
     * Adds tags for favorites turned on and removes tags for favorites turned off.
     */
    open fun setFavTags(favChanges: Set<FavChange>) {
        val addFavoriteTags = mutableSetOf<String>()
        val removeFavoriteTags = mutableSetOf<String>()

        favChanges.forEach {
            // For example, canonicalType "session", serial 42 and originalSerial "A7" give
            // "interest/session/internal/42" and "interest/session/external/A7"; a null
            // originalSerial gives only the internal tag.
            val internalTag = "$INTEREST_PREFIX/${it.canonicalType}/$INTERNAL/${it.serial}"
            val externalTag = it.originalSerial?.let { originalSerial ->
                "$INTEREST_PREFIX/${it.canonicalType}/$EXTERNAL/$originalSerial"
            }

            if (it.isFavorite) {
                addFavoriteTags.add(internalTag)
                externalTag?.let {
                    addFavoriteTags.add(it)
                }
            } else {
                removeFavoriteTags.add(internalTag)
                externalTag?.let {
                    removeFavoriteTags.add(it)
                }
            }
        }

        // If one set holds the same item both as favorite and as not favorite, its tag lands in
        // both sets, and because removal runs after adding, removal wins.
        if (addFavoriteTags.isNotEmpty()) {
            pushTagService.addTags(addFavoriteTags)
        }

        if (removeFavoriteTags.isNotEmpty()) {
            pushTagService.removeTags(removeFavoriteTags)
        }
    }



    /**
     * All four fields take part in equality, so toSet and distinctUntilChanged treat two changes
     * as duplicates only when serial, originalSerial, canonicalType and isFavorite all match.
     */
    data class FavChange(
        val serial: Long,
        val originalSerial: String? = null,
        val canonicalType: String,
        val isFavorite: Boolean)

}
