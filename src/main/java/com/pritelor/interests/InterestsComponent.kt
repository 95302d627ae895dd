/*
 * Builds the interests feature's objects and hands them out: the action provider gets this
 * component, the use case wraps the repository, and the repository joins an empty API with the
 * legacy favourites source. Every member is an open lazy property, so each is built once on first
 * access and a subclass can replace any of them; init itself does no work.
 */
package com.pritelor.interests

import android.content.Context
import com.pritelor.core.AppComponent
import com.pritelor.core.bus.BusAppComponent
import com.pritelor.core.favorite.FavoriteManager
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.Product
import com.pritelor.core.util.get
import com.pritelor.interests.action.InterestActionProvider
import com.pritelor.interests.action.domain.InterestActionConfig
import com.pritelor.interests.feature.data.InterestsApi
import com.pritelor.interests.feature.data.InterestsRepository
import com.pritelor.interests.feature.data.LegacyInterestsSource
import com.pritelor.interests.feature.domain.InterestUseCase
import com.pritelor.reminders.feature.data.local.ScheduleDatabaseSource
import com.selbero.azimov.model.json.FavConfig
import com.selbero.azimov.model.userData.UserAccessDatabaseSource
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.rx2.asObservable
import kotlinx.coroutines.rx3.asFlow

/**
 * The interests (favourites) feature: its repository over the legacy favourites and its action.
 */
open class InterestsComponent(
    private val context: Context,
    private val product: Product
) : AppComponent {

    override fun init() {
    }

    open val interestActionConfig: InterestActionConfig by lazy { InterestActionConfig() }

    /**
     * replay(1).refCount() lets subscribers share one upstream subscription and gives a late
     * subscriber the latest value; the user-access stream is moved to the IO scheduler and turned
     * from RxJava 3 through a Flow into an RxJava 2 observable.
     */
    internal open val interestsRepository: InterestsRepository by lazy {
        // The repository gets its own IO coroutine scope with a plain Job, which nothing here
        // cancels, so it lasts as long as this lazy value.
        InterestsRepository(
            object : InterestsApi {},
            LegacyInterestsSource(
                context,
                { FavConfig() },
                { FavoriteManager() },
                product.get(AppInfoProvider::class),
                UserAccessDatabaseSource().observeOn(Schedulers.io()).replay(1).refCount().asFlow().asObservable(),
                ScheduleDatabaseSource().replay(1).refCount(),
            ),
            CoroutineScope(Dispatchers.IO + Job()),
            product.get(BusAppComponent::class).getEventBus()
        )
    }

    internal open val interestUseCase: InterestUseCase by lazy { InterestUseCase(interestsRepository) }

    internal open val interestActionProvider: InterestActionProvider by lazy { InterestActionProvider(context, this) }
}
