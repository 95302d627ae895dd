/*
 * Builds a control strip for moving a pin: a square joystick on the start side and a row of
 * buttons on the end side that feed GPS coordinates, a site, a building or a level into that
 * joystick. Map state comes from a weakly held MapFocusController, which also answers the
 * joystick's level and rotation queries through the JoystickListener callbacks. Detaching from the
 * window unregisters this view from the joystick and drops the controller reference, after which
 * those queries return null.
 */
package com.brabevel.core.map.views.helper_views.joystick

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout

import androidx.appcompat.app.AlertDialog

import com.brabevel.MapFocusController
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.Site
import com.brabevel.core.map.helpers.UnitUtil
import com.brabevel.core.map.models.JoystickListener
import com.brabevel.core.util.Utils

import java.lang.ref.WeakReference

class PinControlView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) : RelativeLayout(context, attributeSet, defStyle), JoystickListener {

    internal var pinJoystickView: PinJoystickView
    /**
     * Held weakly so this view does not keep the controller alive. While it is unset or cleared,
     * the joystick callbacks return null, the GPS button does nothing and the building and level
     * buttons rely only on the calculated position.
     */
    internal var mapDataWorker: WeakReference<MapFocusController>? = null

    /**
     * Read again on every access. When Pointr or its site manager is absent it yields an empty
     * array, so the site dialog lists nothing.
     */
    private val sites: Array<Site>
        get() = Pointr.getPointr()?.siteManager?.sites?.toTypedArray() ?: arrayOf()

    companion object {

        private const val DEFAULT_FLOOR_CHANGE_BUTTON_SIZE = 52

        private const val DEFAULT_PIN_PANEL_SIZE = 150
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Undoes the registration made in init, so the joystick no longer calls back into a
        // detached view.
        pinJoystickView.removeListener()
        mapDataWorker = null
    }

    override fun onJoystickRequestedDisplayedLevel(): Level? {
        return mapDataWorker?.get()?.getCurrentLevel()
    }

    override fun onJoystickRequestedDisplayedRotation(): Double? {
        // Walks the controller, its fragment reference and the map fragment; any missing link
        // yields null.
        return mapDataWorker?.get()?.getFragmentRef()?.get()?.mapFragment?.rotationalDirection
    }

    init {
        val densityDpi = context.resources.displayMetrics.densityDpi

        pinJoystickView = PinJoystickView(context)
        pinJoystickView.addListener(this)
        pinJoystickView.id = View.generateViewId()
        // The 150 dp panel size is converted to pixels with the screen densityDpi and used for
        // both width and height.
        val size = UnitUtil.convertDpToPixel(DEFAULT_PIN_PANEL_SIZE.toFloat(), densityDpi).toInt()
        val params = LayoutParams(size, size)
        params.addRule(ALIGN_PARENT_START)
        pinJoystickView.layoutParams = params
        addView(pinJoystickView)

        val getGpsInfoButton = Button(context)
        getGpsInfoButton.id = View.generateViewId()
        val buttonParams = LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Passes the map camera's current target as the new coordinates, together with the
        // controller's current site, which may be null. If any link to the camera is missing, the
        // click has no effect.
        getGpsInfoButton.setOnClickListener {
            mapDataWorker?.get()?.getFragmentRef()?.get()?.mapFragment?.mapBoxMap?.get()?.cameraPosition?.target?.let { target ->
                pinJoystickView.changeGps(target.latitude, target.longitude, mapDataWorker?.get()?.getCurrentSite())
            }
        }
        buttonParams.addRule(ALIGN_PARENT_END)
        getGpsInfoButton.layoutParams = buttonParams
        getGpsInfoButton.text = "GPS"
        addView(getGpsInfoButton)

        val selectSiteButton = Button(context)
        selectSiteButton.id = View.generateViewId()
        val selectSiteButtonParams = LayoutParams(
            Utils.dpToPx(DEFAULT_FLOOR_CHANGE_BUTTON_SIZE),
            Utils.dpToPx(DEFAULT_FLOOR_CHANGE_BUTTON_SIZE)
        )
        selectSiteButton.setOnClickListener {

            val alertDialogBuilder = AlertDialog.Builder(context)
            alertDialogBuilder.setTitle("Select site")
            // Titles are listed in site-manager order, and the tapped position indexes sites to
            // pick the Site handed to the joystick.
            alertDialogBuilder.setItems(sites.map { it.title }.toTypedArray()) { _, which ->
                val site = sites[which]
                pinJoystickView.changeSite(site)
            }
            alertDialogBuilder.show()

        }
        // Each button gets a generated id so the next one can be placed START_OF it. This gives
        // the row L, B, S, GPS from start to end against the parent's end edge.
        selectSiteButtonParams.addRule(START_OF, getGpsInfoButton.id)
        selectSiteButton.layoutParams = selectSiteButtonParams
        selectSiteButton.text = "S"
        addView(selectSiteButton)

        val selectBuildingButton = Button(context)
        selectBuildingButton.id = View.generateViewId()
        val selectBuildingButtonParams = LayoutParams(
            Utils.dpToPx(DEFAULT_FLOOR_CHANGE_BUTTON_SIZE),
            Utils.dpToPx(DEFAULT_FLOOR_CHANGE_BUTTON_SIZE)
        )
        selectBuildingButton.setOnClickListener {

            val alertDialogBuilder = AlertDialog.Builder(context)

            // Prefers the site of the currently calculated position and falls back to the map's
            // current site; if neither exists, no dialog is shown.
            val siteToChange = Pointr.getPointr()?.positionManager?.currentCalculatedLocation?.site ?: mapDataWorker?.get()?.getCurrentSite()

            siteToChange?.let { site ->
                val buildings = site.buildings
                alertDialogBuilder.setTitle("Select building")
                alertDialogBuilder.setItems(buildings.map { it.title }.toTypedArray()) { _, which ->
                    val building = buildings[which]
                    pinJoystickView.changeBuilding(building)
                }
                alertDialogBuilder.show()
            }
        }
        selectBuildingButtonParams.addRule(START_OF, selectSiteButton.id)
        selectBuildingButton.layoutParams = selectBuildingButtonParams
        selectBuildingButton.text = "B"
        addView(selectBuildingButton)

        val selectLevelButton = Button(context)
        selectLevelButton.id = View.generateViewId()
        val selectLevelButtonParams = LayoutParams(
            Utils.dpToPx(DEFAULT_FLOOR_CHANGE_BUTTON_SIZE),
            Utils.dpToPx(DEFAULT_FLOOR_CHANGE_BUTTON_SIZE)
        )
        selectLevelButton.setOnClickListener {
            val alertDialogBuilder = AlertDialog.Builder(context)
            // Uses the same fallback as the building button, one level down. Levels are listed by
            // shortTitle, and the chosen one goes to changeLevel.
            val buildingToChange = Pointr.getPointr()?.positionManager?.currentCalculatedLocation?.building ?: mapDataWorker?.get()?.getCurrentBuilding()
            buildingToChange?.let { building ->
                val levels = building.levels
                alertDialogBuilder.setTitle("Select level")
                alertDialogBuilder.setItems(levels.map { it.shortTitle }.toTypedArray()) { _, which ->
                    val level = levels[which]
                    pinJoystickView.changeLevel(level)
                }
                alertDialogBuilder.show()
            }
        }
        selectLevelButtonParams.addRule(START_OF, selectBuildingButton.id)
        selectLevelButton.layoutParams = selectLevelButtonParams
        selectLevelButton.text = "L"
        addView(selectLevelButton)
    }
}
