/*
 * Plain RecyclerView view holder that only wraps an item view and holds no bound state.
 */
package com.dallelix.insurance.modulebase

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class CommonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
