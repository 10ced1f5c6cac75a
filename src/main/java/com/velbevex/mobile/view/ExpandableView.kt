/*
 * Provides a base for collapsible LinearLayout sections: a subclass supplies root, a category
 * title and a way to fill in device values, then calls init to bind the child views found in root
 * by id. Tapping the title container starts the arrow animation and switches the detail area
 * between VISIBLE and GONE. Each switch is reported to expandableViewListener.
 */
package com.velbevex.mobile.view

import android.animation.LayoutTransition
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.velbevex.mobile.R
import com.velbevex.world.ArvDevice

abstract class ExpandableView : LinearLayout, View.OnClickListener {

    constructor(context: Context) : super(context) {}
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
    }

    protected lateinit var root: ViewGroup

    protected lateinit var expandableArea: ViewGroup
    protected lateinit var titleContainer: View
    protected lateinit var textViewTitle: TextView
    protected lateinit var imageViewArrow: ImageView
    protected lateinit var viewDeviceStatus: ImageView

    protected var device: ArvDevice? = null

    /**
     * root must be assigned before this runs, or the lateinit access throws. The CHANGING
     * transition animates the size change when the detail area appears or disappears. Toggling
     * before init fails because the arrow animation is only loaded here.
     */
    open fun init() {
        root.layoutTransition = LayoutTransition()
        root.layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
        expandableArea = root.findViewById(R.id.containerDetail) as ViewGroup
        titleContainer = root.findViewById(R.id.titleContainer)
        textViewTitle = root.findViewById(R.id.textViewDetailTitle) as TextView
        imageViewArrow = root.findViewById(R.id.imageViewExpandArrow) as ImageView
        viewDeviceStatus = root.findViewById(R.id.viewDeviceStatus) as ImageView
        textViewTitle.text = categoryTitle
        titleContainer.setOnClickListener(this)
        rotateArrowAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_expandable_arrow_anim)
        rotateArrowAnimation.fillAfter = true
    }

    protected fun setTitle(title: String) {
        textViewTitle.text = title
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.titleContainer -> toggle()
        }
    }

    private fun toggle() {
        imageViewArrow.startAnimation(rotateArrowAnimation)
        // Only VISIBLE and GONE are handled. If the area is INVISIBLE, the arrow animation still
        // starts but nothing expands or collapses.
        when (expandableArea.visibility) {
            View.VISIBLE -> collapse()
            View.GONE -> expand()
        }
    }

    fun expand() {
        expandableArea!!.visibility = View.VISIBLE
        // Expanding leaves the arrow at ROTATE_COLLAPSE (270 degrees), and collapsing leaves it at
        // ROTATE_EXPAND (90 degrees).
        imageViewArrow!!.rotation = ROTATE_COLLAPSE
        expandableViewListener.onExpanded()
    }

    fun collapse() {
        expandableArea!!.visibility = View.GONE
        imageViewArrow!!.rotation = ROTATE_EXPAND
        expandableViewListener.onCollapsed()
    }

    abstract val categoryTitle: String

    interface ExpandableViewListener {
        fun onExpanded()
        fun onCollapsed()
    }

    /**
     * This must be assigned before the first expand or collapse, because both call it
     * unconditionally.
     */
    lateinit var expandableViewListener: ExpandableViewListener
    private lateinit var rotateArrowAnimation: Animation

    companion object {
        const val ROTATE_EXPAND = 90f
        const val ROTATE_COLLAPSE = 270f
    }

    abstract fun assignValues(device: ArvDevice)
}
