package com.pritelor.mvi.view

import androidx.recyclerview.widget.RecyclerView

/**
 * A list adapter over generic list rows.
 */
abstract class GenericListAdapter<T> : RecyclerView.Adapter<RecyclerView.ViewHolder>()
