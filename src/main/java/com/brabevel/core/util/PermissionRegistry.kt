package com.brabevel.core.util

import android.content.Context
import android.content.pm.PackageManager
import androidx.collection.ArrayMap
import androidx.core.content.ContextCompat
import com.brabevel.core.nativecore.wrappers.Plog
import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * Keeps track of the components that requested permissions. Starts checking whether a particular permission has
 * been granted or not and notifies the listeners once it is granted.
 */
open class PermissionRegistry constructor(private val context: Context) {
    private val declaredPermissions: List<String>

    init {
        val pkgManager = context.packageManager
        // GET_PERMISSIONS is needed or requestedPermissions is not filled in.
        val applicationInfo = pkgManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)

        // Permissions requested in the manifest; only these are checked periodically.
        declaredPermissions = applicationInfo.requestedPermissions?.asList() ?: emptyList()
    }

    /**
     * Permission listener to be invoked when a permission or permission group is granted.
     */
    interface Listener {
        /**
         * Invoked when a permission or permission group is granted.
         */
        fun onPermissionGranted(grantedPermissions: List<String>)
    }

    companion object {
        /**
         * Period to be used when checking whether a particular permission has been granted.
         */
        const val CHECK_PERIOD_IN_MILLIS: Long = 300
    }

    /**
     * Map of registered listeners. Where "key" denotes the combination of the permissions to be unique for the group
     * and "value" corresponds to the set of listeners interested in the changes for the given permissions.
     */
    protected val listeners: MutableMap<String, MutableSet<WeakReference<Listener>>> = HashMap()

    /**
     * Map containing the [ScheduledExecutorService] each instance on which check for the permission regularly and
     * notify the listeners when the expected permission has been granted.
     */
    private val scheduledCheckers: MutableMap<String, ScheduledExecutorService> = ArrayMap()

    /**
     * Returns whether the given permissions has been granted.
     *
     * @param permissions list of permissions to be checked.
     * @return true, if all [permissions] are granted, false otherwise.
     */
    @Suppress("BooleanMethodIsAlwaysInverted")
    private fun checkHasPermissions(context: Context, permissions: List<String>): Boolean {
        // Returns true only when no permission fails the check, so an empty list counts as
        // granted.
        return permissions.find {
            ContextCompat.checkSelfPermission(
                context,
                it
            ) != PackageManager.PERMISSION_GRANTED
        } == null
    }

    /**
     * Creates a comma-separated string key for the given list.
     *
     * @param items list of the [String] items and each item should be unique.
     * @return comma separated string key.
     */
    private fun createKey(items: List<String>): String {
        // Sorting makes the key independent of input order, so ["B","A"] and ["A","B"] both give
        // "B, A".
        return items
            .sortedDescending()
            .joinToString()
    }

    /**
     * Creates an instance of [ScheduledExecutorService] associated with given permission in [permissions] and adds
     * it into the [scheduledCheckers].
     * @return created schedule checker.
     */
    private fun createScheduledChecker(permissions: List<String>): ScheduledExecutorService {
        val checker = Executors.newSingleThreadScheduledExecutor()

        synchronized(scheduledCheckers) {
            scheduledCheckers[createKey(permissions)] = checker
        }

        return checker
    }

    /**
     * Invokes all the registered listeners for the specified [permission].
     */
    private fun notifyListenersForPermission(permission: String, key: List<String>) {
        // Locks are taken in the order scheduledCheckers then listeners, matching
        // notifyListenersForPermissions.
        synchronized(scheduledCheckers) {
            synchronized(listeners) {
                listeners[createKey(key)]
                    ?.forEach { it.get()?.onPermissionGranted(listOf(permission)) }
            }
        }
    }

    /**
     * Invokes all the registered listeners for the specified [permissions] group.
     */
    private fun notifyListenersForPermissions(permissions: List<String>) {
        synchronized(scheduledCheckers) {
            synchronized(listeners) {
                listeners[createKey(permissions)]?.forEach { it.get()?.onPermissionGranted(permissions) }
            }
        }
    }

    /**
     * Starts checking for the given [permissions] for every [checkPeriodInMillis] and notifies the listeners
     * once the given [permissions] are granted.
     *
     * @param permissions list of [String] value of permissions to be checked whether they has been granted or not.
     * @param checkPeriodInMillis period of time in which granted permission should be checked.
     * @param checkPermissionsSeparately informs the check mechanism whether each permission in [permissions] would be
     * checked periodically. By default, permission group will be checked once until it is granted. However, if a single
     * permission can be satisfied with one the permission in [permissions], then this flag should be true.
     */
    private fun startCheckerForPermissions(
        permissions: List<String>,
        checkPeriodInMillis: Long,
        checkPermissionsSeparately: Boolean
    ) {
        if (checkPermissionsSeparately) {
            // start checking whether the specified permissions has been granted individually
            // (satisfying one of the given permission is enough)
            val checker = createScheduledChecker(permissions)
            // The scheduled task mutates this private copy, so the caller's list and the
            // notification key built from permissions stay intact while granted entries drop out.
            val permissionsToCheck = permissions.toMutableList()
            checker.scheduleWithFixedDelay({
                val grantedPermissions: MutableList<String> = mutableListOf()
                for (permission in permissionsToCheck) {
                    // Each permission is tested on its own, so any single grant notifies listeners
                    // even while others are still denied.
                    if (checkHasPermissions(context, listOf(permission))) {
                        // notify related listeners about specific permission granted for the specified permission
                        notifyListenersForPermission(permission, permissions)

                        grantedPermissions.add(permission)
                    }
                }

                // Granted permissions are removed after the loop, since removing inside the for
                // loop would throw ConcurrentModificationException.
                permissionsToCheck.removeAll(grantedPermissions)
                // The checker stops only once every permission has been reported; its entry stays
                // in scheduledCheckers after shutdown.
                if (permissionsToCheck.isEmpty()) checker.shutdown()
            }, 0, checkPeriodInMillis, TimeUnit.MILLISECONDS)
        } else {
            // start checking whether the specified permissions [group] has been granted
            // (all of the given permissions [group] is required)
            val checker = createScheduledChecker(permissions)
            checker.scheduleWithFixedDelay({
                // All permissions must be granted at once; with an empty list this is true on the
                // first run and listeners fire immediately.
                if (checkHasPermissions(context, permissions)) {
                    // notify related listeners about specific permission granted for the specific permission group
                    notifyListenersForPermissions(permissions)

                    // Shutting down from inside the task lets the current run finish and prevents
                    // any further scheduled runs.
                    checker.shutdown()
                }
            }, 0, checkPeriodInMillis, TimeUnit.MILLISECONDS)
        }
    }

    /**
     * Checks whether the given [permissions] has been granted, and if so, returns true, otherwise; starts checking
     * every [checkPeriodInMillis] until they are granted and notifies [listener]
     * when they are granted. Also, it does not allow you to start checking the same permission [group].
     *
     * @param permissions list of [String] value of permissions to be checked whether they has been granted or not.
     * @param listener listener to be notified for the status of the permissions (permission group) in [permissions],
     * will be invoked only when the permissions are not granted at first place, if they are concluded at first place,
     * it will return true without notifying the [listener].
     * @param checkPeriodInMillis period of time as [Long] in which granted permission should be checked.
     * @param checkPermissionsSeparately informs the check mechanism whether each permission in [permissions] would be
     * checked periodically. By default, permission group will be checked once until it is granted. However, if a single
     * permission can be satisfied with one the permission in [permissions], then this flag should be true.
     */
    @Suppress("SameParameterValue")
    fun checkPermissionsOrStartChecking(
        permissions: List<String>,
        listener: Listener,
        checkPeriodInMillis: Long = CHECK_PERIOD_IN_MILLIS,
        checkPermissionsSeparately: Boolean = false
    ): Boolean {
        // An already granted set returns before any listener is stored, so the listener is never
        // invoked in that case.
        if (checkHasPermissions(context, permissions)) return true

        val permissionsGroup = ArrayList<String>()

        // Only manifest-declared permissions enter the group, so the key and the checked set can
        // differ from the caller's list.
        for (permission in permissions) {
            if (declaredPermissions.contains(permission)) {
                permissionsGroup.add(permission)
            }
        }

        // The key is built from the filtered group, so removeListener must be given the same
        // filtered list to find the listener.
        val permissionsKey = createKey(permissionsGroup)
        val permissionListener = WeakReference(listener)
        // Locks are taken in the order scheduledCheckers then listeners, matching the notify methods.
        synchronized(scheduledCheckers) {
            synchronized(listeners) {
                // check whether there exists an ongoing check checking for the given permissions
                val permissionListeners = listeners[permissionsKey]
                val checkerRunning = scheduledCheckers[permissionsKey]?.isShutdown == false

                // A new checker starts for the first listener of a key or when the previous check has
                // ended; later listeners join the running check.
                if (permissionListeners == null || !checkerRunning) {
                    listeners[permissionsKey] = mutableSetOf(permissionListener)
                    startCheckerForPermissions(permissionsGroup, checkPeriodInMillis, checkPermissionsSeparately)
                } else {
                    permissionListeners.add(permissionListener)
                }
            }
        }

        return false
    }

    /**
     * Removes the given [listener] from the registry if any.
     *
     * @param permissions list of permissions considered while registering the [listener],
     * it simply identifies listeners by a key built from the list of given permissions.
     */
    @Suppress("unused")
    fun removeListener(permissions: List<String>, listener: Listener) {
        // look up the listeners registered for the given permissions
        val key = createKey(permissions)
        val permissionListeners = synchronized(listeners) { listeners[key] } ?: run {
            Plog.v("There are no listeners for given permissions[$key]")
            return
        }

        val weakListenerRef = synchronized(listeners) { permissionListeners.toList() }.let { clonedListeners ->
            var removedRef: WeakReference<Listener>? = null
            // Stops at the first listener whose referent equals the given one, so only one
            // matching reference is removed.
            for (idx in 0 until clonedListeners.size) {
                if (removedRef != null) break

                // Cleared weak references return null here and never match a non-null listener.
                if (clonedListeners[idx].get() == listener) removedRef = clonedListeners[idx]
            }

            removedRef
        }

        if (weakListenerRef != null) {
            Plog.v("Removing listener")
            synchronized(listeners) { permissionListeners.remove(weakListenerRef) }
        }
    }

    /**
     * Stops and destroys all the ongoing checks.
     */
    fun stop() {
        synchronized(scheduledCheckers) {
            // shutdownNow interrupts running checks and drops queued runs, but entries are kept,
            // so getOngoingCheckerCount still counts them.
            for ((_, checker) in scheduledCheckers) {
                checker.shutdownNow()
            }
        }
    }

    /**
     * Returns the number of the permission group being checked and whose status is expected to be informed to listener.
     */
    @Suppress("unused")
    internal fun getOngoingCheckerCount(): Int {
        // Includes checkers that already shut down after notifying, since none are ever removed
        // from the map.
        return scheduledCheckers.size
    }
}
