/*
 * Registers the reminders feature with the product. It reports an identifier and a version, hands
 * out a RemindersComponent bundled with a lazy initializer, and adds a details-section factory
 * keyed by the reminder action type's name, but only when an ActionComponent can be found. The
 * action lookup turns the two exception types it catches into null, so a product without actions
 * gets no extra section instead of failing.
 */
package com.pritelor.reminders

import android.content.Context
import android.database.Cursor
import com.pritelor.actions.ActionComponent
import com.pritelor.actions.integration.view.ActionDetailSection
import com.pritelor.core.AppComponent
import com.pritelor.core.ComponentBundle
import com.pritelor.core.Module
import com.pritelor.core.model.Product
import com.pritelor.core.util.get
import com.pritelor.reminders.action.ReminderActionType
import com.selbero.azimov.interfaces.DetailsSection
import com.selbero.azimov.interfaces.DetailsView
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.util.Log

/**
 * The reminders provider module.
 */
class RemindersModule(
    private val context: Context,
    private val product: Product
) : Module {

    /**
     * The features provided by this module.
     */
    override val identifier: String = FEATURE_IDENTIFIER

    /**
     * Get the version number.
     */
    override val version: String = context.getString(R.string.reminders_version)

    /**
     * Get the app components available for this module.
     */
    override fun getAppComponents(): Array<ComponentBundle<out AppComponent>> {
        // Each call builds a new RemindersComponent. The bundle pairs it with its class key and
        // with a RemindersLazyInitializer over the same product.
        return arrayOf(
            ComponentBundle(
                RemindersComponent::class,
                RemindersComponent(context, product),
                RemindersLazyInitializer(product)
            )
        )
    }

    /**
     * Get any additional sections required by this module.
     *
     * Only provided when an [ActionComponent] is available.
     *
     * @see ActionDetailSection
     */
    override fun getDetailSectionProviders(): Map<String, ((Cursor, DetailsView?, DataObject) -> DetailsSection)>? {
        // Looked up on every call. A null result makes the method return null rather than an empty
        // map.
        val actions: ActionComponent? = product.actionComponent()
        return if (actions != null) {
            // The factory does not use actions and creates a fresh ActionDetailSection for each
            // cursor, view and data object it is given.
            mapOf(ReminderActionType.name to {
                    cursor: Cursor, view: DetailsView?, dataObject: DataObject
                ->
                ActionDetailSection(ReminderActionType, cursor, view, dataObject)
            })
        } else {
            null
        }
    }

    companion object {
        private const val FEATURE_IDENTIFIER = "reminders"
        private const val TAG = "RemindersModule"

        /**
         * IllegalArgumentException and ClassNotFoundException are logged as warnings and give
         * null, while any other exception propagates to the caller.
         */
        internal fun Product.actionComponent(): ActionComponent? = try {
            get(ActionComponent::class)
        } catch (e: IllegalArgumentException) {
            Log.w(TAG, "Error getting ActionComponent", e)
            null
        } catch (e: ClassNotFoundException) {
            Log.w(TAG, "Error getting ActionComponent", e)
            null
        }
    }
}
