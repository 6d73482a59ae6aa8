package org.elmeno.elmeno.util.extention

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs

/**
 * Holds a sideways-scrolling view (a ViewPager2 or a RecyclerView) that sits on a page of another
 * ViewPager2. A sideways drag stays with the held view while it can still move that way, and goes
 * to the outer pager once the held view is at its end.
 */
class NestedScrollableHost @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = e.x
                downY = e.y
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = e.x - downX
                val dy = e.y - downY
                if (abs(dx) > touchSlop && abs(dx) > abs(dy)) {
                    // Dragging to the left moves the held view forward (direction 1).
                    val child = if (childCount > 0) getChildAt(0) else null
                    val canMove = child?.canScrollHorizontally(if (dx < 0) 1 else -1) ?: false
                    parent?.requestDisallowInterceptTouchEvent(canMove)
                }
            }
        }
        return super.onInterceptTouchEvent(e)
    }
}
