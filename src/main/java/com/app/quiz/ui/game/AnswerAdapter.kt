/*
 * Backs the grid of letter tiles. The owner passes in its own mutable list through setData and
 * reads that same list back through getData, so edits it makes there appear after it calls a
 * notify method. Each tile is a TextView showing one string, and a tap reaches onItemClickListener
 * with the tile's current adapter position.
 */
package com.app.quiz.ui.game

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.logo.quiz.funny.cool.R

/** The letter tiles. It shows the very list given to [setData], so changes to that list show after a notify. */
class AnswerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    interface OnItemClickListener {
        fun onItemClick(holder: RecyclerView.ViewHolder?, view: View?, position: Int)
    }

    var onItemClickListener: OnItemClickListener? = null
    private var letters = mutableListOf<String>()

    fun setData(data: MutableList<String>) {
        letters = data
    }

    fun getData() = letters

    override fun getItemCount() = letters.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_answer, parent, false)
        return object : RecyclerView.ViewHolder(view) {}.apply {
            view.setOnClickListener {
                // Drops taps on a tile that was removed or whose position is being recomputed, so
                // the listener never receives NO_POSITION (-1).
                if (bindingAdapterPosition != RecyclerView.NO_POSITION) {
                    onItemClickListener?.onItemClick(this, it, bindingAdapterPosition)
                }
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as TextView).text = letters[position]
    }
}
