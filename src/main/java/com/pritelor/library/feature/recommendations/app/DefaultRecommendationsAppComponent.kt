/*
 * Wires the recommendations data layer. A registry of remote APIs and a local store over the user
 * database feed one repository. The recommendations, filtered recommendations and sync use cases
 * read from that repository. Each piece is built lazily on first access and shared afterwards, so
 * the use cases see the same repository and config.
 */
package com.pritelor.library.feature.recommendations.app

import android.content.Context
import com.pritelor.core.model.Product
import com.pritelor.library.feature.recommendations.app.data.DefaultRecommendationsRepository
import com.pritelor.library.feature.recommendations.app.data.RecommendationsRepository
import com.pritelor.library.feature.recommendations.app.data.local.DatabaseRecommendationsLocalStore
import com.pritelor.library.feature.recommendations.app.data.local.RecommendationTable
import com.pritelor.library.feature.recommendations.app.data.remote.DefaultRecommendationsApiRegistry
import com.pritelor.library.feature.recommendations.app.data.remote.RecommendationsApiRegistry
import com.pritelor.library.feature.recommendations.app.domain.DefaultFilteredRecommendationsUseCase
import com.pritelor.library.feature.recommendations.app.domain.DefaultRecommendationsUseCase
import com.pritelor.library.feature.recommendations.app.domain.DefaultSyncRecommendationsUseCase
import com.pritelor.library.feature.recommendations.app.domain.FilteredRecommendationsUseCase
import com.pritelor.library.feature.recommendations.app.domain.RecommendationDTOTransformer
import com.pritelor.library.feature.recommendations.app.domain.RecommendationsUseCase
import com.pritelor.library.feature.recommendations.app.domain.SyncRecommendationsUseCase
import com.pritelor.library.feature.discover.data.local.sql.DiscoverDatabaseSource
import net.zetetic.database.sqlcipher.SQLiteDatabase

open class DefaultRecommendationsAppComponent(
    protected open val context: Context,
    protected open val product: Product
) : RecommendationsAppComponent {

    /**
     * The user database, re-emitted when it is refreshed or the attendee logs out.
     */
    protected open val userDatabaseObservable: io.reactivex.Observable<SQLiteDatabase> by lazy {
        // replay(1).refCount() shares one subscription to the database source. Late subscribers
        // get the latest database at once, and after all of them unsubscribe, the next subscriber
        // starts a new subscription.
        io.reactivex.Observable.create<SQLiteDatabase> { emitter ->
            val disposable = DiscoverDatabaseSource()
                .doOnNext { it.createTable(RecommendationTable) }
                .map { it.getdb() }
                .subscribe { emitter.onNext(it) }
            // When the last downstream subscriber leaves, this also disposes the subscription to
            // the database source.
            emitter.setCancellable { disposable.dispose() }
        }.replay(1).refCount()
    }

    override val recommendationsConfig: RecommendationsConfig by lazy { RecommendationsConfig() }

    override val recommendationsApiRegistry: RecommendationsApiRegistry by lazy { DefaultRecommendationsApiRegistry() }

    /**
     * The local store gets the shared database stream rather than one database, so it follows each
     * database emitted.
     */
    override val recommendationsRepository: RecommendationsRepository by lazy {
        DefaultRecommendationsRepository(
            recommendationsApiRegistry = recommendationsApiRegistry,
            recommendationsLocalStore = DatabaseRecommendationsLocalStore(userDatabaseObservable)
        )
    }

    override val recommendationsUseCase: RecommendationsUseCase by lazy {
        DefaultRecommendationsUseCase(recommendationsConfig, recommendationsRepository, RecommendationDTOTransformer())
    }

    /**
     * Wraps the same recommendationsUseCase instance exposed above.
     */
    override val filteredRecommendationsUseCase: FilteredRecommendationsUseCase by lazy {
        DefaultFilteredRecommendationsUseCase(recommendationsUseCase)
    }

    override val syncRecommendationsUseCase: SyncRecommendationsUseCase by lazy {
        DefaultSyncRecommendationsUseCase(recommendationsConfig, recommendationsRepository)
    }

    /**
     * Nothing to set up here; every member is built on first access.
     */
    override fun init() {
    }
}
