/*
 * Supplies the row views of the matches list. A shared vertical layout with three text lines has
 * subclasses that fill it from a cell, tile or tag model, and a further view hides itself. Each
 * subclass casts the model to the class that matches its MatchType, so MatchViewFactory must pair
 * each type with the right view.
 */
package com.pritelor.library.feature.recommendations.screen.view.cells

import android.app.Activity
import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.widget.TextView
import com.pritelor.library.feature.recommendations.screen.view.model.MatchCellViewModel
import com.pritelor.library.feature.recommendations.screen.view.model.MatchTagViewModel
import com.pritelor.library.feature.recommendations.screen.view.model.MatchTileViewModel
import com.pritelor.library.feature.recommendations.screen.view.model.MatchViewModel
import com.selbero.azimov.model.DataObject

/**
 * A match with its name, a second line and a third; a tap opens the object's details.
 */
abstract class TextMatchView(context: Context) : MatchView(context) {

    /**
     * The title is 16sp; the other lines keep the default text size.
     */
    protected val title = TextView(context).apply { setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f) }
    protected val subtitle = TextView(context)
    protected val detail = TextView(context)

    init {
        orientation = VERTICAL
        // Uses 16dp in pixels at the sides and half of that above and below; at density 3 this is
        // 48 px and 24 px.
        val padding = (16 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding / 2, padding, padding / 2)
        // The order of the addView calls sets the order of the lines: name, second line, third
        // line.
        addView(title)
        addView(subtitle)
        addView(detail)
    }

    /**
     * A null data object gives an empty name and a click that does nothing. The listener is set
     * again on every call, so a reused view opens the current match.
     */
    protected fun show(dataObject: DataObject?, second: String?, third: String?) {
        title.text = dataObject?.name().orEmpty()
        line(subtitle, second)
        line(detail, third)
        setOnClickListener { dataObject?.openDetails() }
    }

    /**
     * Null or blank text hides the line with GONE so it takes no space. A later call with text
     * makes it visible again.
     */
    private fun line(view: TextView, text: String?) {
        view.text = text.orEmpty()
        view.visibility = if (text.isNullOrBlank()) GONE else VISIBLE
    }
}

/** A list row: name, subtitle and the recommendation's phrase. */
class MatchCellView(context: Context) : TextMatchView(context) {
    override fun setMatch(activity: Activity, match: MatchViewModel) {
        // A ClassCastException here means the view was bound to a model of another match type.
        val cell = match as MatchCellViewModel
        show(cell.dataObject, cell.dataObject.subtitle(), cell.phrase)
    }
}

/** A centred tile: name and the recommendation's phrase. */
class MatchTileView(context: Context) : TextMatchView(context) {
    init {
        // Centres the lines horizontally inside the tile.
        gravity = Gravity.CENTER_HORIZONTAL
    }

    override fun setMatch(activity: Activity, match: MatchViewModel) {
        val tile = match as MatchTileViewModel
        // Tiles show only two lines; passing null hides the third.
        show(tile.dataObject, tile.phrase, null)
    }
}

/** Name and the names of the tags it was matched on. */
class MatchTagView(context: Context) : TextMatchView(context) {
    override fun setMatch(activity: Activity, match: MatchViewModel) {
        val tagged = match as MatchTagViewModel
        // Each tag is parsed as a Long. A tag is dropped when it is not numeric, its object does
        // not exist or its name is null. For example, the tags "12" and "x" give at most one name.
        val tags = tagged.tags.mapNotNull { serial ->
            serial.toLongOrNull()?.let { DataObject.getObjectShort("et", it) }?.takeIf { it.exist() }?.name()
        }
        // The names are joined with ", ". An empty list gives blank text, which hides the line.
        show(tagged.dataObject, tagged.dataObject?.subtitle(), tags.joinToString(", "))
    }
}

/** A match nothing here shows: takes no room. */
class MatchEmptyView(context: Context) : MatchView(context) {
    override fun setMatch(activity: Activity, match: MatchViewModel) {
        // Nothing here sets the view back to VISIBLE, so it keeps taking no room.
        visibility = GONE
    }
}
