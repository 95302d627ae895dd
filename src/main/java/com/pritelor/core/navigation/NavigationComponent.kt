/*
 * Keeps a current NavigationUseCase and rebuilds it whenever an attendee logs in or out on the
 * Otto bus, or when the Model reports a finished database update; init must run for those
 * listeners to be registered. Each rebuild cancels the previous coroutine job, then on the IO
 * dispatcher assembles a use case from the scheduled database, the user-data role database, the
 * attendee API and the beacon delegate manager. The result is pushed into a BehaviorSubject, so
 * subscribers to navigationUseCase get the latest use case at once and then each newer one.
 */
package com.pritelor.core.navigation

import android.content.Context
import com.pritelor.beacon.BeaconComponent
import com.pritelor.core.AppComponent
import com.pritelor.core.model.Product
import com.pritelor.core.navigation.data.DefaultNavigationStore
import com.pritelor.core.navigation.domain.NavigationUseCase
import com.pritelor.core.navigation.view.DrawerMenuTheme
import com.pritelor.core.navigation.view.item.MenuItemViewFactory
import com.pritelor.core.navigation.view.viewholder.MenuItemViewHolderFactory
import com.pritelor.core.user.DefaultRoleStore
import com.pritelor.core.util.get
import com.pritelor.database.DatabaseComponent
import com.squareup.otto.Subscribe
import com.selbero.azimov.model.Model
import com.selbero.azimov.model.otto.BusProvider
import com.selbero.azimov.model.userData.UserData
import com.selbero.azimov.services.AttendeeApi
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.subjects.BehaviorSubject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import net.zetetic.database.sqlcipher.SQLiteDatabase

open class NavigationComponent : AppComponent, Model.OnDatabaseUpdateCompleteListener {

    /**
     * Cleared at the start of every rebuild.
     */
    private val disposable = CompositeDisposable()

    /**
     * Job of the rebuild in flight, kept so that a newer rebuild can cancel it before it
     * publishes.
     */
    private var rebuildJob: Job? = null

    /**
     * Lazily created instance of [MenuItemViewFactory]
     */
    val menuItemViewFactory: MenuItemViewFactory by lazy {
        MenuItemViewFactory()
    }

    /**
     * Lazily created instance of [MenuItemViewHolderFactory]
     */
    val menuItemViewHolderFactory: MenuItemViewHolderFactory by lazy {
        MenuItemViewHolderFactory()
    }

    /**
     * Holds no value until the first rebuild finishes, then replays the latest use case to each
     * new subscriber.
     */
    private val navigationSubject: BehaviorSubject<NavigationUseCase> = BehaviorSubject.create()

    override fun init() {
        // Without these registrations, the only rebuild is the one triggered by the first access
        // of navigationUseCase.
        BusProvider.register(this)

        Model.registerOnDatabaseUpdateCompleteListener(this)
    }

    open fun getTheme(context: Context): DrawerMenuTheme {
        return DrawerMenuTheme(context)
    }

    @Subscribe
    fun onAttendeeLogin(onAttendeeLogin: AttendeeApi.OnAttendeeLogin) {
        rebuildUseCase()
    }

    @Subscribe
    fun onAttendeeLogout(onAttendeeLogout: AttendeeApi.OnAttendeeLogout) {
        rebuildUseCase()
    }

    override fun onDatabaseUpdateComplete() {
        rebuildUseCase()
    }

    /**
     * SupervisorJob keeps one failed rebuild from cancelling the scope, so later rebuilds can
     * still launch; IO suits the database reads.
     */
    private val componentScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Emits the current [NavigationUseCase], rebuilt on attendee login, logout and database updates
     */
    val navigationUseCase: Observable<NavigationUseCase> by lazy {
        // Runs once, on first access, so the first subscriber starts the initial build and
        // receives its result when ready.
        rebuildUseCase()
        navigationSubject
    }

    /**
     * The lock is shared with the synchronized block below. A login starts job A; a database
     * update then cancels A and starts B; if A finishes building afterwards, its isActive check
     * under the lock is false, so only B's use case is emitted.
     */
    @Synchronized
    protected fun rebuildUseCase() {
        disposable.clear()
        rebuildJob?.cancel()

        rebuildJob = componentScope.launch {
            // Null when there is no current database or its raw handle is not an SQLiteDatabase;
            // the store then yields empty streams.
            val database = get(
                com.pritelor.core.util.Product(),
                DatabaseComponent::class
            ).scheduleDatabaseUseCase().currentDatabase()?.raw() as? SQLiteDatabase
            val roleDatabase = UserData.getInstance().getdb()
            val beaconDelegateManager = Product.getInstance()
                .getAppComponent(BeaconComponent::class.java).beaconDelegateManager

            val navigationStore = DefaultNavigationStore(database)
            val roleStore = DefaultRoleStore(roleDatabase)
            val attendeeApi = AttendeeApi.getInstance()
            val navigationUseCase = NavigationUseCase(
                navigationStore,
                roleStore,
                attendeeApi,
                beaconDelegateManager
            )
            synchronized(this@NavigationComponent) {
                if (isActive) navigationSubject.onNext(navigationUseCase)
            }
        }
    }
}
