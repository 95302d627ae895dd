/*
 * Shows the multi-event guide's events in a plain ListView and, on a tap, selects that event
 * through the component's selection use case. The adapter is built in onCreateView and then filled
 * by a flow that onViewCreated collects for the view's lifetime, so the adapter exists before any
 * emission arrives. Each selection is a single RxJava subscription held in selection. A new tap
 * disposes the previous subscription, and onDestroy disposes the last one. A Complete result signs
 * in to the app's current event and restarts the app on the Loader in a fresh task; any other
 * result, or an error, shows an alert instead.
 */
package com.pritelor.multievent.view

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.util.Product
import com.pritelor.core.util.get
import com.pritelor.multievent.MEGComponent
import com.pritelor.multievent.data.EventDTO
import com.pritelor.multievent.domain.EventSelectionResult
import com.selbero.azimov.Loader
import com.selbero.azimov.R
import com.selbero.azimov.multievent.MultiEventMode
import com.selbero.azimov.multievent.MultiEventSelectedListener
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch

/**
 * The multi-event guide's event picker (/event_guide): the cluster's events as the app keeps them;
 * choosing one selects it and starts the app again on it (the Loader), a refused one shows why.
 */
class MEGFragment : Fragment() {

    private lateinit var adapter: ArrayAdapter<EventViewModel>
    private var selection: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MultiEventMode.enterMultieventMode()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        // super.getView inflates simple_list_item_2, or reuses convertView, and writes the item's
        // toString into text1. The override then overwrites both text views, so the row shows the
        // title and the date range.
        adapter = object : ArrayAdapter<EventViewModel>(context, android.R.layout.simple_list_item_2, android.R.id.text1) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent)
                val event = getItem(position)!!
                // An event without a title shows its id on the first line instead.
                view.findViewById<TextView>(android.R.id.text1)!!.text = event.title ?: event.id
                view.findViewById<TextView>(android.R.id.text2)!!.text = event.subtitle
                return view
            }
        }
        return ListView(context).apply {
            id = R.id.event_guide_list
            // Inside apply, the bare name adapter refers to the ListView's own property, so the
            // fragment's field has to be qualified with this@MEGFragment.
            adapter = this@MEGFragment.adapter
            setOnItemClickListener { _, _, position, _ -> select(this@MEGFragment.adapter.getItem(position)!!) }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewLifecycleOwner.lifecycleScope.launch {
            // flowOn(Dispatchers.IO) moves only the upstream onto IO; the collector stays on the
            // main thread, where touching the adapter is allowed. Collection is cancelled when the
            // view's lifecycle ends.
            Product().get<MEGComponent>().getEventRepository().events().flowOn(Dispatchers.IO).collect { events ->
                adapter.clear()
                // Each emission replaces the whole list. A null emission clears the list through
                // orEmpty.
                adapter.addAll(events.orEmpty().map { it.toViewModel() })
            }
        }
    }

    override fun onDestroy() {
        selection?.dispose()
        super.onDestroy()
    }

    private fun select(event: EventViewModel) {
        val activity = requireActivity()
        val useCase = Product().get<MEGComponent>().getEventSelectionUseCase()
        // Dropping the earlier subscription means only the latest tap's result can restart the app
        // or show an alert.
        selection?.dispose()
        // The selection runs on the IO scheduler, and its result is delivered on the main thread
        // because it starts activities and shows dialogs.
        selection = useCase.selectEvent(event.id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result == EventSelectionResult.Complete) {
                    // Signed in to the chosen event, the app starts again on it (its schedule database, ...).
                    MultiEventSelectedListener.login(Product().get<AppInfoProvider>().getAppInfo().event!!, activity) {
                        // NEW_TASK combined with CLEAR_TASK removes the existing task's
                        // activities, so the Loader starts in an empty task; the current activity
                        // is then finished as well.
                        activity.startActivity(
                            Intent(activity, Loader.getLoaderClass())
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        )
                        activity.finish()
                    }
                } else {
                    MEGEventSelectedErrorAlerts(activity).showEventSelectionErrorAlert(result, null)
                }
            }, {
                // Any thrown error is reported to the user as ErrorInvalidEvent.
                MEGEventSelectedErrorAlerts(activity).showEventSelectionErrorAlert(EventSelectionResult.ErrorInvalidEvent, null)
            })
    }

    /**
     * Start and end are converted to the event's own time zone before formatting. An instant near
     * midnight UTC therefore shows the day it falls on where the event takes place. Image strings
     * are parsed into Uris only when present.
     */
    private fun EventDTO.toViewModel() = EventViewModel(
        id = id,
        title = title,
        subtitle = DATES.format(startDateTime.withZoneSameInstant(timeZone)) + " – " +
            DATES.format(endDateTime.withZoneSameInstant(timeZone)),
        startDate = startDateTime,
        endDate = endDateTime,
        timeZone = timeZone,
        thumbImage = thumbImage?.let(android.net.Uri::parse),
        backgroundImage = backgroundImage?.let(android.net.Uri::parse),
        isActive = isActive,
        isLoginRequired = isLoginRequired
    )

    private companion object {
        // A date-only formatter in the localized MEDIUM style, built once and then shared by every
        // row.
        val DATES: DateTimeFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)
    }
}
