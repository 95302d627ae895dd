/*
 * Shows the favorites and notes list through an MVI fragment. onAttach reads the note types and
 * table from the arguments and picks the adapter from Product. onResume sends a LoadNotes intent
 * to a view model obtained through the screen component's factory. Scroll positions are forwarded
 * as intents. The empty view shows either a login prompt or the empty-list text, depending on the
 * force_login argument. Subscriptions kept in the composite disposable are cleared when the view
 * is destroyed.
 */
package com.selbero.azimov.fragments.notes.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.pritelor.config.SEMANTICS
import com.pritelor.core.model.Product
import com.pritelor.mvi.view.MviListFragment
import com.selbero.azimov.R
import com.selbero.azimov.adapter.UnifiedMviNotesListAdapter
import com.selbero.azimov.fragments.notes.view.intent.FavoritesNotesListIntent
import com.selbero.azimov.fragments.notes.view.model.GenericViewModel
import com.selbero.azimov.fragments.notes.view.model.MviFavoritesNotesListViewModel
import com.selbero.azimov.fragments.notes.view.state.GenericListViewState
import com.selbero.azimov.fragments.notes.view.state.PartialGenericListViewState
import com.selbero.azimov.model.Theme
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.util.Util
import com.selbero.azimov.view.emptyview.EmptyView
import io.reactivex.rxjava3.disposables.CompositeDisposable

/**
 * Favorite/notes list fragment, using MVI
 */
open class FavoritesNotesListFragmentMvi : MviListFragment<
        GenericViewModel,
        FavoritesNotesListIntent,
        GenericListViewState,
        PartialGenericListViewState
        >() {

    /**
     * The note types
     */
    private var types = arrayOf<String>()

    /**
     * The table
     */
    private lateinit var table: String

    /**
     * Composite disposable
     */
    private var disposables: CompositeDisposable = CompositeDisposable()

    /**
     * Unified list adapter
     */
    private lateinit var unifiedAdapter: UnifiedMviNotesListAdapter

    /**
     * The notes screen component
     */
    private val screenComponent: NotesScreenComponent = Product.getInstance()
        .getScreenComponent(NotesScreenComponent::class.java) as NotesScreenComponent

    /**
     * The view model
     */
    override val viewModel: MviFavoritesNotesListViewModel by lazy {
        // ViewModelProvider reuses an existing MviFavoritesNotesListViewModel for this fragment
        // and only calls the factory when none exists. The factory needs the component's init() to
        // have run first.
        ViewModelProvider(
            this,
            screenComponent.notesViewModelFactory
        )[MviFavoritesNotesListViewModel::class.java]
    }

    override fun getDisposables(): CompositeDisposable {
        return disposables
    }

    override fun setDisposables(disposables: CompositeDisposable) {
        this.disposables = disposables
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Missing arguments or keys leave types as an empty array and table as an empty string.
        // Both values go unchanged into the LoadNotes intent in onResume.
        types = arguments?.getStringArray("type") ?: arrayOf<String>()
        table = arguments?.getString("sql_table") ?: ""

        unifiedAdapter =
            Product.getInstance().getCustomUnifiedNotesAdapter(requireActivity())

        // Setting listViewAdapter here, before any view exists, makes it available to onResume and
        // to the login listener callbacks.
        listViewAdapter = unifiedAdapter
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_notes_list, container, false)
    }

    override fun getRecyclerView(inflatedView: View): RecyclerView {
        // The !! throws if the inflated layout has no view with this id.
        return inflatedView.findViewById(R.id.rv_notes_list)!!
    }

    override fun getEmptyView(inflatedView: View): EmptyView? {
        val emptyView = inflatedView.findViewById<EmptyView>(R.id.ev_notes_list)!!
        emptyView.setBackgroundColor(Theme.getColor(context, R.color.empty_table_bg_color))

        // The login prompt replaces the empty-list text only when the force_login argument is
        // true.
        if (isLoginRequired()) {
            EmptyView.Builder.with(emptyView)
                .title(getLoginTitle())
                .subtitle(getLoginSubtitle())
                .picture(getLoginPictureDrawable())
                .loginEnabled(activity, getLoginButtonText(), getOnLoginListener())
                .build();
        } else {
            EmptyView.Builder.with(emptyView)
                .title(getEmptyTitle())
                .subtitle(getEmptySubtitle())
                .picture(getEmptyPictureDrawable())
                .build();
        }
        // This separate pass sets the state on the already configured empty view, whichever branch
        // ran above.
        EmptyView.Builder.with(emptyView)
            .state(-1)
            .build();
        return emptyView;
    }

    override fun updateListPosition(position: Int) {
        viewModel.onIntent(FavoritesNotesListIntent.UpdateListPosition(position))
    }

    override fun clearListPosition() {
        // Passing null instead of a position tells the view model to drop any stored position.
        viewModel.onIntent(FavoritesNotesListIntent.UpdateListPosition(null))
    }

    /**
     * Trigger data load on resume
     */
    override fun onResume() {
        super.onResume()
        // The load runs on every resume, so returning to the screen requests the same types and
        // table again.
        viewModel.onIntent(FavoritesNotesListIntent.LoadNotes(types.toList(), table))

        // Notify the adapter in any case on resume
        listViewAdapter.notifyDataSetChanged()
    }

    /**
     * Clear the disposables when the view is destroyed
     */
    override fun onDestroyView() {
        super.onDestroyView()

        // clear() disposes the current subscriptions but leaves the container usable, so views
        // created later can add to it again.
        getDisposables().clear()
    }

    /**
     * Is attendee API ready
     */
    fun isAttendeeApiReady(): Boolean {
        return with(AttendeeApi.getInstance()) {
            // True only when the attendee API is activated and also has the attendee list
            // permission.
            isActivated && hasAttendeeListPermission()
        }
    }

    open fun isLoginRequired(): Boolean {
        // Returns false when there are no arguments or the force_login key is absent, since
        // getBoolean then defaults to false.
        return arguments != null && arguments!!.getBoolean("force_login")
    }

    /**
     * Gets the title.
     *
     * @return the title
     */
    override fun getTitle(): CharSequence {
        return ""
    }

    /**
     * The message in case the list is empty
     */
    open fun getEmptyTitle(): String {
        return SEMANTICS.getNoNotesEmptyTitle()
    }

    open fun getEmptySubtitle(): String {
        return SEMANTICS.getNoNotesEmptySubtitle()
    }

    /**
     * The title in case login is required
     */
    open fun getLoginTitle(): String {
        return SEMANTICS.favoritesLoginTitle()
    }

    open fun getLoginSubtitle(): String {
        return SEMANTICS.favoritesLoginSubtitle()
    }

    open fun getLoginPictureDrawable(): Drawable? {
        // With no override, this falls back to getEmptyPictureDrawable, which returns null.
        return getEmptyPictureDrawable();
    }

    open fun getLoginButtonText(): String {
        return getString(R.string.login)
    }

    open fun getOnLoginListener(): AttendeeApi.OnAttendeeActivatedListener {
        // Success, failure and cancel all do the same thing: they refresh the adapter through
        // Util.runOnUiThread and send no new load intent.
        return object : AttendeeApi.OnAttendeeActivatedListener {

            override fun onAttendeeActivated(newProfile: Boolean) {
                Util.runOnUiThread(Runnable { listViewAdapter.notifyDataSetChanged() })
            }

            override fun onFail() {
                Util.runOnUiThread(Runnable { listViewAdapter.notifyDataSetChanged() })
            }

            override fun onCancel() {
                Util.runOnUiThread(Runnable { listViewAdapter.notifyDataSetChanged() })
            }
        }
    }

    /**
     * The drawable in case the list is empty
     */
    open fun getEmptyPictureDrawable(): Drawable? {
        return null
    }

}
