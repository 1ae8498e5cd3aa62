/*
 * Configured with chained setters that each return this tooltip, then shown with show. show wraps
 * the custom view in a coloured, rounded frame and places the frame's bottom just above the
 * anchor. The companion keeps the one popup on screen: show first hides any tooltip already
 * showing, and hide dismisses whichever is current.
 */
package com.payu.ui.model.widgets

import android.app.Activity
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.PopupWindow

/**
 * A tooltip shown in a popup window above an anchor view. Only one is shown at a time.
 */
class ViewToolTip private constructor(private val activity: Activity, private val rootView: View?, private val anchor: View) {

    enum class Position { TOP }

    private var customView: View? = null
    private var color = 0
    private var marginLeft = 0
    private var marginRight = 0
    private var corner = 0
    private var arrowHeight = 0
    private var distance = 0
    private var autoHide = false
    private var duration = 0L

    fun customView(view: View) = apply { customView = view }
    fun color(color: Int) = apply { this.color = color }
    fun margin(left: Int, top: Int, right: Int, bottom: Int) = apply { marginLeft = left; marginRight = right }
    fun corner(corner: Int) = apply { this.corner = corner }
    fun arrowHeight(height: Int) = apply { arrowHeight = height }
    fun arrowWidth(width: Int) = this
    fun distanceWithView(distance: Int) = apply { this.distance = distance }
    fun autoHide(autoHide: Boolean, duration: Long) = apply { this.autoHide = autoHide; this.duration = duration }
    fun position(position: Position) = this

    fun show() {
        hide()
        // Without a custom view nothing is shown, though any earlier tooltip has already been
        // hidden.
        val content = customView ?: return
        val frame = FrameLayout(activity).apply {
            background = GradientDrawable().apply { setColor(color); cornerRadius = corner.toFloat() }
            setPadding(marginLeft, 0, marginRight, arrowHeight)
            (content.parent as? ViewGroup)?.removeView(content)
            addView(content)
        }
        val popup = PopupWindow(frame, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Measured before placement so its height is known. Example: an anchor top of 400, a frame
        // height of 120 and a distance of 10 put the popup at y 270.
        frame.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val location = IntArray(2)
        anchor.getLocationInWindow(location)
        popup.showAtLocation(rootView ?: anchor.rootView, Gravity.NO_GRAVITY, location[0], location[1] - frame.measuredHeight - distance)
        current = popup
        // The delayed hide first checks that this popup is still current, so an earlier timer
        // never dismisses a later tooltip.
        if (autoHide) anchor.postDelayed({ if (current === popup) hide() }, duration)
    }

    companion object {
        private var current: PopupWindow? = null

        fun on(activity: Activity, anchor: View) = ViewToolTip(activity, null, anchor)
        fun on(activity: Activity, rootView: View, anchor: View) = ViewToolTip(activity, rootView, anchor)

        fun hide() {
            current?.dismiss()
            current = null
        }
    }
}
