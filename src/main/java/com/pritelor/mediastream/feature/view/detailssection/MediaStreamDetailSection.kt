/*
 * Shows a media stream row in a details screen and decides whether that row is shown. initView
 * inflates the layout, keeps the title TextView and sends clicks to the navigate use case. onStart
 * then asks the availability use case about the data object when it is an Event, stores the result
 * and sets a matching title, before calling toggleVisibilityFromStatus. getStatus combines that
 * stored availability with a data extension value and a config flag, so its answer depends on what
 * onStart last stored.
 */
package com.pritelor.mediastream.feature.view.detailssection

import android.database.Cursor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.pritelor.mediastream.R
import com.pritelor.mediastream.component.MediaStreamAppComponent
import com.pritelor.mediastream.feature.config.MediaStreamConfig
import com.pritelor.mediastream.feature.domain.usecase.MediaItemAvailability
import com.pritelor.mediastream.feature.domain.usecase.MediaStreamNavigationSource
import com.pritelor.mediastream.feature.semantics.MediaStreamSemantics
import com.selbero.azimov.interfaces.DetailsSection
import com.selbero.azimov.interfaces.DetailsView
import com.selbero.azimov.interfaces.LifeCycleObserver
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.Event
import com.selbero.azimov.model.Theme
import com.selbero.azimov.pojo.sections.DetailsSectionImpl

open class MediaStreamDetailSection(
    sectionInfo: Cursor,
    view: DetailsView?,
    dataObject: DataObject,
    protected val appComponent: MediaStreamAppComponent,
) : DetailsSectionImpl(sectionInfo, view, dataObject), LifeCycleObserver {

    /**
     * Stays null until initView runs; text updates use safe calls, so an onStart before initView
     * changes only availability.
     */
    protected var statusText: TextView? = null
    /**
     * Starts as NONE, so before any onStart getStatus hides the section whenever the
     * hide-after-end flag is set.
     */
    protected var availability: MediaItemAvailability = MediaItemAvailability.NONE

    /**
     * Resolved on first access and then reused for the life of the section.
     */
    protected val config: MediaStreamConfig by lazy {
        appComponent.config
    }
    protected val semantics: MediaStreamSemantics by lazy {
        appComponent.semantics
    }

    override fun initView(parent: ViewGroup): View {

        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.details_section_media_stream, parent, false)
        // The !! throws if the layout lacks this id; the unavailable title shows until onStart
        // sets another one.
        val textView = view.findViewById<TextView>(R.id.title)!!
        textView.text = semantics.detailsSectionTitleUnavailable()
        statusText = textView

        val tintColor = Theme.getColor(
            view.context,
            R.color.media_stream_details_section_tint_color
        )
        val imageView = view.findViewById<ImageView>(R.id.thumbnail)!!
        imageView.visibility = View.VISIBLE
        imageView.setImageResource(R.drawable.ic_media_stream)
        imageView.setColorFilter(tintColor)

        view.isClickable = true
        view.setOnClickListener {
            appComponent
                .navigateUseCase()
                .invoke(MediaStreamNavigationSource.DETAILS_SECTION)
        }

        return view
    }

    /**
     * Data that is not an Event resets availability to NONE, so a value from an earlier start is
     * not kept.
     */
    override fun onStart() {
        when (val dataObject = getDataObject()) {
            is Event -> {
                loadSession(dataObject)
            }

            else -> {
                availability = MediaItemAvailability.NONE
                statusText?.text = semantics.detailsSectionTitleUnavailable()
            }
        }
        // Runs after availability has been updated in both branches.
        toggleVisibilityFromStatus()
    }

    private fun loadSession(event: Event) {
        availability = appComponent
            .availabilityUseCase()
            .invoke(event)

        // Availability is stored even with no view, and the when covers all four values, so each
        // one gets its own title.
        statusText?.let {
            when (availability) {
                MediaItemAvailability.NONE -> it.text = semantics
                    .detailsSectionTitleUnavailable()

                MediaItemAvailability.FUTURE -> it.text = semantics
                    .detailsSectionTitleBeforeSession()

                MediaItemAvailability.AVAILABLE -> it.text = semantics
                    .detailsSectionTitleDuringSession()

                MediaItemAvailability.PAST -> it.text = semantics
                    .detailsSectionTitleAfterSession()
            }
        }
    }

    private fun getDataExtensionKey(): String {
        return config.dataExtensionKey
    }

    private fun getDataExtensionValue(): String? {
        val key = getDataExtensionKey()
        return getDataObject().getDataExtensionByKey(key)
    }

    /**
     * A missing extension value always hides the section. With a value and the flag off it is
     * always visible. With the flag on, FUTURE or AVAILABLE show it while NONE or PAST hide it:
     * for example, an ended session gives PAST and so HIDDEN.
     */
    override fun getStatus(): DetailsSection.Status {
        return if (getDataExtensionValue() != null) {
            if (config.hideDetailsSectionAfterSessionEnd()) {
                when (availability) {
                    MediaItemAvailability.NONE -> DetailsSection.Status.HIDDEN
                    MediaItemAvailability.FUTURE -> DetailsSection.Status.VISIBLE
                    MediaItemAvailability.AVAILABLE -> DetailsSection.Status.VISIBLE
                    MediaItemAvailability.PAST -> DetailsSection.Status.HIDDEN
                }
            } else DetailsSection.Status.VISIBLE
        } else {
            DetailsSection.Status.HIDDEN
        }
    }

    override fun hasHeader(): Boolean {
        return true
    }

    companion object {
        const val STYLE = "mediastream_info"
    }

}
