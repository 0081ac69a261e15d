package com.app.quiz.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import com.app.quiz.util.dp

/** Lays its children out left to right in rows, starting a new row where the next child does not fit. */
class WrapLinearLayout(context: Context, attrs: AttributeSet?) : ViewGroup(context, attrs) {
    private val gap = dp(4f)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        setMeasuredDimension(width, arrange(width, false))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        arrange(r - l, true)
    }

    /** Walks the rows within [width], placing each child when [place]; returns the height they take. */
    private fun arrange(width: Int, place: Boolean): Int {
        var x = 0
        var y = 0
        var rowHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            if (x > 0 && x + child.measuredWidth > width) {
                x = 0
                y += rowHeight + gap
                rowHeight = 0
            }
            if (place) child.layout(x, y, x + child.measuredWidth, y + child.measuredHeight)
            x += child.measuredWidth + gap
            rowHeight = maxOf(rowHeight, child.measuredHeight)
        }
        return y + rowHeight
    }
}
