package com.brabevel.core.map.views.level_selector

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.brabevel.RowLevelSelectorBinding
import com.brabevel.core.map.viewmodels.level_selector.LevelViewModel

/**
 * The expanded level selector's list: one [LevelView] row per level model. The adapter works on
 * the list it is given (the selector replaces that list's contents in place) and reports a tap
 * on a row to [listener].
 */
internal class LevelAdapter(
    private val levels: MutableList<LevelViewModel>,
    private val listener: LevelClickListener
) : RecyclerView.Adapter<LevelAdapter.LevelViewHolder>() {

    interface LevelClickListener {
        fun onLevelClicked(levelViewModel: LevelViewModel)
    }

    class LevelViewHolder(val binding: RowLevelSelectorBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LevelViewHolder =
        LevelViewHolder(RowLevelSelectorBinding.inflate(LayoutInflater.from(parent.context)))

    override fun onBindViewHolder(holder: LevelViewHolder, position: Int) {
        val model = levels[position]
        holder.binding.rowLevelView.setModel(model)
        holder.binding.root.setOnClickListener { listener.onLevelClicked(model) }
    }

    override fun getItemCount(): Int = levels.size

    /** The models that match [predicate], in list order. */
    fun getItems(predicate: (LevelViewModel) -> Boolean): List<LevelViewModel> = levels.filter(predicate)

    /** Replaces the rows with [items]; the list the selector shares with this adapter is kept. */
    fun setItems(items: List<LevelViewModel>) {
        if (items === levels) {
            return
        }
        val copy = ArrayList(items)
        levels.clear()
        levels.addAll(copy)
        notifyDataSetChanged()
    }
}
