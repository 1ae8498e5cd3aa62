/*
 * Gathers the UI helpers used by the checkout screens: tooltips, soft-keyboard control, colour
 * theming from hex strings with resource fallbacks, a shared progress dialog and snackbar, toolbar
 * model building, and device and network information strings. Most colour helpers check a hex
 * string with HexColorValidator.validate before Color.parseColor, and fall back to a colour
 * resource or leave the view unchanged when the check fails. The progress dialog and the snackbar,
 * with its text and icon views, are held in fields of the single object, so they are shared by
 * every caller and every activity. showSnackBar must build a snackbar before later calls can
 * update it in place, and dismissSnackBar or hideProgressDialog clears the held references.
 */
package com.payu.ui.model.utils

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.telephony.TelephonyManager
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.LinearLayout
import android.widget.FrameLayout
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.appcompat.widget.SwitchCompat
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.widget.ImageViewCompat

import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.snackbar.Snackbar
import com.payu.base.models.PaymentType
import com.payu.base.models.PayuToolbar
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.models.ToolTipModel
import com.payu.ui.model.widgets.ViewToolTip

import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * A Kotlin object has one instance per process, so every field below is shared state across all
 * callers and activities.
 */
object ViewUtils {

    /**
     * Holds the dialog between showProgressDialog and hideProgressDialog, and is null when no
     * dialog is held.
     */
    private var progressDialog: ProgressDialog? = null

    /**
     * The snackbar and the text and icon views inside its custom layout are set together in
     * showSnackBar and cleared together in dismissSnackBar. This lets updateSnackBarContent reach
     * the views while the snackbar is shown.
     */
    private var snackbar: Snackbar? = null
    private var snackBarText: TextView? = null
    private var snackBarIcon: ImageView? = null
    /**
     * Public mutable values that start at 0 and are shared through the single object with any code
     * that sets them.
     */
    var savedCardHeightWithAddCard: Int = 0
    var savedCardHeight: Int = 0

    /**
     * Inflates the tooltip layout with no parent, so its size must be set explicitly. The root
     * gets 75% of the screen width and the image a third of that. For example, a 1080 px screen
     * gives an 810 px root and a 270 px image.
     */
    private fun prepareCustomView(
        title: String,
        message: String,
        activity: Activity,
        showImage: Boolean,
        imageId: Int?,
    ): View {
        val customView =
            activity.layoutInflater.inflate(R.layout.custom_image_tooltip, null)
        val containerLinearLayout = customView.findViewById<LinearLayout>(R.id.llToolTip)
        val titleTextView = customView.findViewById<TextView>(R.id.tvToolTiptitle)
        val messageTextView = customView.findViewById<TextView>(R.id.tvToolTipContent)
        val toolTipRootContainer = customView.findViewById<RelativeLayout>(R.id.rlToolTip)

        val widthInPx = getToolTipWidth(activity)
        // WRAP_CONTENT is the shared ViewGroup.LayoutParams constant, so its value does not depend
        // on which layout class is named.
        val params = FrameLayout.LayoutParams(
            widthInPx,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        toolTipRootContainer.layoutParams = params

        titleTextView.text = title
        messageTextView.text = message

        // Both text colours and the container background come from fixed resources, not from the
        // hex theming used elsewhere in this object.
        titleTextView.setTextColor(
            ContextCompat.getColor(
                activity.applicationContext,
                R.color.payu_tooltip_text
            )
        )
        messageTextView.setTextColor(
            ContextCompat.getColor(
                activity.applicationContext,
                R.color.payu_tooltip_text
            )
        )
        containerLinearLayout.setBackgroundColor(
            ContextCompat.getColor(
                activity.applicationContext,
                R.color.payu_tooltip_color
            )
        )
        val imageView = customView.findViewById<ImageView>(R.id.ivToolTipImage)
        imageView.requestLayout()
        // Changes the width in place on the layout params that come from the inflated XML.
        imageView.layoutParams.width = (widthInPx / 3)

        // The image is shown only when both the flag is set and an id is present. Otherwise it is
        // GONE, so it takes no space in the tooltip.
        if (showImage && imageId != null) {
            imageView.setImageResource(imageId)
            imageView.visibility = View.VISIBLE
        } else {
            imageView.visibility = View.GONE
        }

        return customView
    }

    /**
     * The width is in pixels and is truncated by toInt. For example, 1081 px × 0.75 = 810.75 gives
     * 810.
     */
    private fun getToolTipWidth(activity: Activity): Int {
        val displayMetrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
        val percentageOfScreenWidth = 0.75
        return (displayMetrics.widthPixels * percentageOfScreenWidth).toInt()
    }

    /**
     * Builds and shows a tooltip above the anchor with no gap. Because autoHide is false, the
     * tooltip stays until hideToolTip is called. Margins, corner and arrow sizes come from
     * dimension resources converted to pixels.
     */
    private fun showToolTip(activity: Activity, anchorView: View, rootView: View?, customView: View) {
        // With no root view, the two-argument builder is used. Otherwise the tooltip is built
        // against the given root view.
        val builder = when (rootView) {
            null -> ViewToolTip.on(activity, anchorView)
            else -> ViewToolTip.on(activity, rootView, anchorView)
        }
        builder
            .customView(customView)
            .color(
                ContextCompat.getColor(
                    activity.applicationContext,
                    R.color.payu_tooltip_color,
                ),
            )
            .margin(
                activity.resources.getDimension(R.dimen.payu_ck_left_padding).toInt(),
                0,
                activity.resources.getDimension(R.dimen.payu_ck_right_padding).toInt(),
                0,
            )
            .corner(activity.resources.getDimension(R.dimen.payu_dimen_20dp).toInt())
            .arrowHeight(
                activity.resources.getDimension(R.dimen.payu_dimen_10dp).toInt(),
            )
            .arrowWidth(activity.resources.getDimension(R.dimen.payu_dimen_7dp).toInt())
            .distanceWithView(0)
            .autoHide(false, 1000)
            .position(ViewToolTip.Position.TOP)
            .show()
    }

    /**
     * Returns early for a finishing or destroyed activity, so no window work happens on a dead
     * activity. The text variant always hides the image.
     */
    fun showTextToolTip(activity: Activity, anchorView: View, rootView: View?, toolTipModel: ToolTipModel) {
        if (activity.isFinishing || activity.isDestroyed) return
        showToolTip(
            activity = activity,
            anchorView = anchorView,
            rootView = rootView,
            customView = prepareCustomView(
                title = toolTipModel.title,
                message = toolTipModel.description,
                activity = activity,
                showImage = false,
                imageId = null,
            ),
        )
    }

    /**
     * Same as showTextToolTip but asks for the image. A null imageId in the model still ends with
     * the image hidden.
     */
    fun showImageToolTip(activity: Activity, anchorView: View, rootView: View?, toolTipModel: ToolTipModel) {
        if (activity.isFinishing || activity.isDestroyed) return
        showToolTip(
            activity = activity,
            anchorView = anchorView,
            rootView = rootView,
            customView = prepareCustomView(
                title = toolTipModel.title,
                message = toolTipModel.description,
                activity = activity,
                showImage = true,
                imageId = toolTipModel.imageId,
            ),
        )
    }

    fun hideToolTip() {
        ViewToolTip.hide()
    }

    /**
     * Hides the keyboard for the window of the given view rather than the activity's current
     * focus.
     */
    fun hideSoftKeyboardFromToken(activity: Activity, token: View?) {
        if (activity.isFinishing || activity.isDestroyed) return
        val inputMethodManager: InputMethodManager =
            activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(token?.windowToken, 0)
    }

    /**
     * Moves focus away from the search text field to the rlSearchView container, and only when the
     * field has focus and the container can take focus. If either view is missing from the
     * activity, nothing changes.
     */
    fun clearFocusFromSearchView(activity: Activity) {
        if (activity.isFinishing || activity.isDestroyed) return
        val editText = activity.findViewById<EditText>(R.id.search_src_text)
        if (editText != null && editText.hasFocus()) {
            val rlSearchView = activity.findViewById<RelativeLayout>(R.id.rlSearchView)
            if (rlSearchView != null && rlSearchView.isFocusable) {
                rlSearchView.requestFocus()
            }
        }
    }

    /**
     * Focus is requested first so the keyboard has a target. toggleSoftInput flips the current
     * keyboard state rather than only opening it, so the result depends on whether the keyboard is
     * already showing.
     */
    internal fun showSoftKeyboard(view: View) {
        view.requestFocus()
        (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).toggleSoftInput(
            InputMethodManager.SHOW_FORCED,
            InputMethodManager.SHOW_IMPLICIT,
        )
    }

    /**
     * Focus is cleared before hiding, so the view does not keep the cursor once the keyboard is
     * gone.
     */
    fun hideSoftKeyboard(view: View) {
        view.clearFocus()

        (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
            view.windowToken,
            0,
        )
    }

    /**
     * Unlike the View overload, this one requests no focus. A missing input service is skipped
     * through the nullable cast.
     */
    fun showSoftKeyboard(activity: Activity) {
        if (activity.isFinishing || activity.isDestroyed) return
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)?.toggleSoftInput(
            InputMethodManager.SHOW_FORCED,
            InputMethodManager.SHOW_IMPLICIT,
        )
    }

    /**
     * When nothing has focus, a new detached View is used, and its window token is null because it
     * is not attached.
     */
    fun hideSoftKeyboard(activity: Activity?) {
        if (activity == null) return
        if (activity.isFinishing || activity.isDestroyed) return
        val inputMethodManager: InputMethodManager =
            activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val focusedView = activity.currentFocus ?: View(activity)
        inputMethodManager.hideSoftInputFromWindow(
            focusedView.windowToken,
            0,
        )
    }

    /**
     * Applies the colour only when the button exists, has non-empty text and the hex passes
     * validation. Otherwise the colour is left as it was; there is no fallback.
     */
    fun updateButtonTextColor(button: Button?, hexColor: String?) {
        if (hexColor.isNullOrEmpty() || button == null) return

        val buttonText = button.text?.toString()

        if (buttonText.isNullOrEmpty()) return

        if (HexColorValidator.validate(hexColor)) {
            button.setTextColor(
                Color.parseColor(
                    hexColor,
                ),
            )
        }
    }

    /**
     * A null textView makes both branches do nothing. An empty or invalid hex uses the fallback
     * resource.
     */
    fun updateTextColor(
        context: Context,
        textView: TextView?,
        hexColor: String?,
        @ColorRes fallbackColor: Int,
    ) {
        if (hexColor.isNullOrEmpty() || !HexColorValidator.validate(hexColor)) {
            textView?.setTextColor(
                ContextCompat.getColor(
                    context,
                    fallbackColor,
                ),
            )
        } else {
            textView?.setTextColor(
                Color.parseColor(
                    hexColor,
                ),
            )
        }
    }

    /**
     * The color argument is passed to getColor as a resource id. The hex colour is used only when
     * it is valid and the view has a background. Otherwise the fallback resource tints the
     * background if there is one.
     */
    fun updateBackgroundColor(
        context: Context,
        view: View?,
        hexColor: String?,
        color: Int,
    ) {
        if (hexColor.isNullOrEmpty() ||
            !HexColorValidator.validate(hexColor) ||
            view == null ||
            view.background == null
        ) {
            // This branch is also reached when the view or its background is null, and this inner
            // check then skips tinting.
            if (view?.background != null) {
                DrawableCompat.wrap(view.background).apply {
                    // mutate lets this drawable take its own tint without changing other drawables
                    // loaded from the same resource.
                    mutate()
                    DrawableCompat.setTint(
                        this,
                        context.resources.getColor(
                            color,
                        ),
                    )
                }
            }
        } else {
            // The non-null assertion holds because this branch is reached only after the null
            // checks above failed.
            DrawableCompat.wrap(view.background!!).apply {
                mutate()
                DrawableCompat.setTint(
                    this,
                    Color.parseColor(
                        hexColor,
                    ),
                )
            }
        }
    }

    /**
     * SRC_IN keeps the drawable's alpha shape and replaces its colours with the chosen colour.
     */
    fun updateSVGColor(context: Context, view: Drawable, hexColor: String?, @ColorRes fallbackColor: Int) {
        if (hexColor.isNullOrEmpty() || !HexColorValidator.validate(hexColor)) {
            view.colorFilter = PorterDuffColorFilter(
                context.resources.getColor(
                    fallbackColor,
                ),
                PorterDuff.Mode.SRC_IN,
            )
        } else {
            view.colorFilter = PorterDuffColorFilter(
                Color.parseColor(hexColor),
                PorterDuff.Mode.SRC_IN,
            )
        }
    }

    /**
     * The fallback sets SRC_IN explicitly. The hex branch uses the single-argument
     * ImageView.setColorFilter, which applies SRC_ATOP, so the two branches blend differently.
     */
    fun updateSVGColor(
        context: Context,
        view: ImageView,
        hexColor: String?,
        @ColorRes
        color: Int,
    ) {
        if (hexColor.isNullOrEmpty() || !HexColorValidator.validate(hexColor)) {
            view.setColorFilter(
                context.resources.getColor(
                    color,
                ),
                PorterDuff.Mode.SRC_IN,
            )
        } else {
            view.setColorFilter(Color.parseColor(hexColor))
        }
    }

    /**
     * There is no fallback here. An invalid hex, a null view or a missing content scrim leaves the
     * toolbar unchanged.
     */
    fun updateContentScrimColor(view: CollapsingToolbarLayout?, hexColor: String?) {
        if (hexColor.isNullOrEmpty() || !HexColorValidator.validate(hexColor)) return

        if (view == null || view.contentScrim == null) return
        DrawableCompat.wrap(view.contentScrim!!).apply {
            mutate()
            DrawableCompat.setTint(this, Color.parseColor(hexColor))
        }
    }

    /**
     * The background must be a GradientDrawable, or the cast throws. The stroke width is 3 px.
     * With an invalid or empty hex, the stroke falls back to the caller's colour resource.
     */
    fun updateStrokeColor(context: Context, view: View?, hexColor: String?, @ColorRes color: Int) {
        if (!hexColor.isNullOrEmpty() &&
            view != null &&
            view.background != null &&
            HexColorValidator.validate(hexColor)
        ) {
            (view.background as GradientDrawable).apply {
                mutate()
                setStroke(3, Color.parseColor(hexColor))
            }
        } else if (view != null && view.background != null) {
            updateStrokeColor(context, view, color)
        }
    }

    /**
     * Has the same GradientDrawable precondition. The default resource is used when no colour is
     * passed.
     */
    fun updateStrokeColor(context: Context, view: View?, @ColorRes color: Int = R.color.payu_color_338f9dbd) {
        if (view != null && view.background != null) {
            (view.background as GradientDrawable).apply {
                mutate()
                setStroke(3, ContextCompat.getColor(context, color))
            }
        }
    }

    /**
     * Moves the view 25 px to the right and back. With 3 repeats in REVERSE mode, it makes four 80
     * ms passes (out, back, out, back), about 320 ms in total, and ends at its starting place.
     */
    fun shakeAnimationInView(view: View?) {
        val translation = TranslateAnimation(0f, 25f, 0f, 0f)
        translation.apply {
            duration = 80
            repeatCount = 3
            repeatMode = Animation.REVERSE
        }
        view?.startAnimation(translation)
    }

    internal fun getDrawable(context: Context, resID: Int): Drawable? {
        // Resolves the drawable against the context's theme, so themed attributes inside the
        // drawable take effect.
        return ResourcesCompat.getDrawable(context.resources, resID, context.theme)
    }

    fun isDarkColor(color: Int): Boolean {
        // The threshold is 0.5 luminance. Black (0.0) counts as dark and white (1.0) as light.
        // Pure red, at about 0.21, counts as dark.
        return ColorUtils.calculateLuminance(color) < 0.5
    }

    fun getComputedColor(context: Context, colorResId: Int): Int {
        return ContextCompat.getColor(
            context,
            colorResId,
        )
    }

    /**
     * Does nothing unless both the listener and the parent are present. Callers pass the value
     * returned by attachViewTreeListener.
     */
    fun removeViewTreeListener(
        viewTreeListener: ViewTreeObserver.OnGlobalLayoutListener?,
        parent: ViewGroup?,
    ) {
        viewTreeListener?.let {
            parent?.viewTreeObserver?.removeOnGlobalLayoutListener(it)
        }
    }

    /**
     * On every layout pass, copies the parent's measured size onto transparentView until the
     * listener is removed. If parent is null, the safe call skips registration entirely, the
     * listener is never created, and null is returned.
     */
    fun attachViewTreeListener(
        parent: ViewGroup?,
        transparentView: View?,
    ): ViewTreeObserver.OnGlobalLayoutListener? {
        // The listener that is added is also returned, so the caller can remove it later
        var viewTreeListener: ViewTreeObserver.OnGlobalLayoutListener? = null
        parent?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // parent is known to be non-null here because the listener is only registered
                // through a non-null parent.
                var w = parent.measuredWidth
                var h = parent.measuredHeight
                val params = RelativeLayout.LayoutParams(w, h)
                transparentView?.layoutParams = params
            }
        }.also { viewTreeListener = it })
        return viewTreeListener
    }

    /**
     * Called with a null context, it does nothing. The dialog is not cancelable, so it stays until
     * hideProgressDialog dismisses it.
     */
    fun showProgressDialog(context: Context?) {
        if (context == null) return
        // Only one dialog is held. A held dialog keeps the context it was created with, so a call
        // from another context makes a new dialog in place of the old one.
        progressDialog.let {
            // The dialog keeps the given context wrapped in a ContextWrapper. Its base context is
            // therefore compared with the incoming one to decide whether the held dialog can be
            // reused.
            if (it == null || (it.context as? ContextWrapper)?.baseContext != context) {
                progressDialog = ProgressDialog(context)
                progressDialog?.let { progressDialog ->
                    progressDialog.setMessage(
                        context.getString(
                            R.string.payu_please_wait,
                        ),
                    )
                    progressDialog.setCancelable(false)
                    progressDialog.show()
                }
            } else {
                it.show()
            }
        }
    }

    /**
     * Acts on the dialog passed in, not on the held one. The progress view must already exist in
     * that dialog, since it is read into a non-null ProgressBar.
     */
    fun changeProgressDialog(progressDialog: ProgressDialog, hexColor: String?) {
        if (hexColor.isNullOrEmpty() || !HexColorValidator.validate(hexColor)) return
        val mProgressBar: ProgressBar = progressDialog.findViewById(android.R.id.progress)
        mProgressBar.indeterminateDrawable.setColorFilter(
            Color.parseColor(hexColor),
            PorterDuff.Mode.SRC_IN,
        )
    }

    /**
     * The field is cleared only after a showing dialog is dismissed. A held dialog that is not
     * showing is kept, and can be shown again by showProgressDialog with the same context.
     */
    fun hideProgressDialog() {
        progressDialog.let {
            if (it?.isShowing == true) {
                it.dismiss()
                progressDialog = null
            }
        }
    }

    /**
     * Tints only the indeterminate drawable. An invalid or empty hex leaves the bar unchanged, and
     * a null bar is skipped.
     */
    fun changeProgressBarColor(progressBar: ProgressBar?, hexColor: String?) {
        if (hexColor.isNullOrEmpty() || !HexColorValidator.validate(hexColor)) return
        progressBar?.apply {
            indeterminateTintList = ColorStateList.valueOf(Color.parseColor(hexColor))
        }
    }

    fun changeSwitchTrackAndThumbColor(
        context: Context,
        switchCompat: SwitchCompat,
        hexColor: String?,
        @ColorRes defaultColorRes: Int,
    ) {
        // Starts from the default resource and replaces it only with a valid hex. Either way, the
        // checked colour is known before the lists are built.
        var activeColor = ContextCompat.getColor(context, defaultColorRes)
        if (!hexColor.isNullOrEmpty() && HexColorValidator.validate(hexColor)) {
            activeColor = Color.parseColor(hexColor)
        }
        val inactiveColor = Color.GRAY
        val trackInactiveTrackGrey = Color.GRAY

        // Alpha 77 of 255 makes both track colours translucent. The thumb colours stay fully
        // opaque.
        val trackColors = intArrayOf(
            ColorUtils.setAlphaComponent(activeColor, 77),
            ColorUtils.setAlphaComponent(trackInactiveTrackGrey, 77),
        )
        val thumbColors = intArrayOf(
            activeColor,
            inactiveColor,
        )
        // ColorStateList takes the first matching state set, so the empty set must come last to
        // act as the unchecked default.
        val states = arrayOf(
            intArrayOf(android.R.attr.state_checked),
            intArrayOf(),
        )
        val trackColorStateList = ColorStateList(states, trackColors)
        val thumbColorStateList = ColorStateList(states, thumbColors)

        val wrappedTrackDrawable = DrawableCompat.wrap(switchCompat.trackDrawable)
        DrawableCompat.setTintList(wrappedTrackDrawable, trackColorStateList)
        val wrappedThumbDrawable = DrawableCompat.wrap(switchCompat.thumbDrawable)
        DrawableCompat.setTintList(wrappedThumbDrawable, thumbColorStateList)
    }

    /**
     * Half alpha gives a visual cue alongside the disabled state, and enableView undoes both
     * changes.
     */
    fun disableView(view: View?) {
        view?.alpha = 0.5f
        view?.isEnabled = false
    }

    fun enableView(view: View?) {
        view?.alpha = 1.0f
        view?.isEnabled = true
    }

    /**
     * Takes text and background colours from the config with resource fallbacks. The title is
     * "<merchant> <amount>", with the merchant name cut to 20 characters. For eNACH payments, the
     * amount is always "0.0".
     */
    fun getToolbar(
        context: Context,
        additionalCharge: Double?,
        paymentType: PaymentType? = null,
    ): PayuToolbar {
        val payuToolbar = PayuToolbar()

        if (SdkUiInitializer.apiLayer?.config?.baseTextColor.isNullOrEmpty() ||
            !HexColorValidator.validate(SdkUiInitializer.apiLayer?.config?.baseTextColor)
        ) {
            payuToolbar.textColor = ContextCompat.getColor(context, R.color.one_payu_baseTextColor)
        } else {
            payuToolbar.textColor = Color.parseColor(SdkUiInitializer.apiLayer?.config?.baseTextColor)
        }

        if (SdkUiInitializer.apiLayer?.config?.primaryColor.isNullOrEmpty() ||
            !HexColorValidator.validate(SdkUiInitializer.apiLayer?.config?.primaryColor)
        ) {
            payuToolbar.bgColor = ContextCompat.getColor(context, R.color.one_payu_colorPrimary)
        } else {
            payuToolbar.bgColor = Color.parseColor(SdkUiInitializer.apiLayer?.config?.primaryColor)
        }
        // With a surcharge, the amount string is parsed, the charge is added, and the sum is
        // formatted to two decimals in the default locale. For example, "100" plus 2.5 gives
        // "102.50". Without a surcharge, the raw amount string is shown as given.
        payuToolbar.title = "${
            context.getString(
                R.string.pay_merchant,
                SdkUiInitializer.apiLayer?.config?.merchantName?.take(20),
            )
        } ${
            if (Utils.isEnachPayment(paymentType)) {
                context.getString(
                    R.string.amount_with_rupee_symbol,
                    "0.0",
                )
            } else {
                if (additionalCharge != null) {
                    context.getString(
                        R.string.amount_with_rupee_symbol,
                        String.format(
                            "%.2f",
                            SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDouble()?.plus(additionalCharge),
                        ),
                    )
                } else {
                    context.getString(
                        R.string.amount_with_rupee_symbol,
                        SdkUiInitializer.apiLayer?.payUPaymentParams?.amount,
                    )
                }
            }
        }"

        return payuToolbar
    }

    /**
     * Returns "?" for a null context, for no active network, for unlisted mobile types, for
     * transports other than Wi-Fi and mobile, and when any exception is thrown.
     */
    fun getNetworkStatus(context: Context?): String {
        var unknownType = "?"
        context ?: return unknownType
        try {
            val cm =
                context.getSystemService(Activity.CONNECTIVITY_SERVICE) as ConnectivityManager
            val netInfo = cm.activeNetworkInfo ?: return unknownType
            if (netInfo.type == ConnectivityManager.TYPE_WIFI) {
                return "Wifi"
            } else if (netInfo.type == ConnectivityManager.TYPE_MOBILE) {
                val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                // Maps mobile subtypes to coarse labels. For example, LTE gives "4G", UMTS gives
                // "HSPA", and 1xRTT gives "2G".
                return when (manager.networkType) {
                    TelephonyManager.NETWORK_TYPE_GPRS -> "GPRS"
                    TelephonyManager.NETWORK_TYPE_EDGE -> "EDGE"
                    TelephonyManager.NETWORK_TYPE_CDMA -> "CDMA"
                    TelephonyManager.NETWORK_TYPE_UMTS,
                    TelephonyManager.NETWORK_TYPE_EVDO_0,
                    TelephonyManager.NETWORK_TYPE_EVDO_A,
                    TelephonyManager.NETWORK_TYPE_HSDPA,
                    TelephonyManager.NETWORK_TYPE_HSUPA,
                    TelephonyManager.NETWORK_TYPE_HSPA -> "HSPA"
                    TelephonyManager.NETWORK_TYPE_EVDO_B,
                    TelephonyManager.NETWORK_TYPE_EHRPD,
                    TelephonyManager.NETWORK_TYPE_HSPAP -> "3G"
                    TelephonyManager.NETWORK_TYPE_1xRTT,
                    TelephonyManager.NETWORK_TYPE_IDEN -> "2G"
                    TelephonyManager.NETWORK_TYPE_LTE -> "4G"
                    else -> unknownType
                }
            }
        } catch (exception: Exception) {
            return unknownType
        }
        // Reached for an active network that is neither Wi-Fi nor mobile, such as Ethernet.
        return unknownType
    }

    /**
     * Returns true only for an active network with a Wi-Fi, cellular or Ethernet transport. Having
     * no active network, no capabilities, or any other transport gives false.
     */
    fun isInternetAvailable(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        val network = connectivityManager.activeNetwork ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
        return when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
            else -> false
        }
    }

    /**
     * Returns false only when a telephony manager exists and reports SIM_STATE_ABSENT. A missing
     * service or any other SIM state gives true.
     */
    fun isSimSupport(context: Context): Boolean {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        return !(telephonyManager != null && telephonyManager.simState == TelephonyManager.SIM_STATE_ABSENT)
    }

    /**
     * Formats in the device's default time zone with a 24-hour clock. If formatting throws, the
     * stack trace is printed and an empty string is returned.
     */
    fun getSystemCurrentTime(): String {
        try {
            val currentDate = Date(System.currentTimeMillis())
            return SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(currentDate)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Returns densityDpi as text, for example "480".
     */
    fun getDeviceDensity(activity: Activity): String {
        val metrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(metrics)
        return "${metrics.densityDpi}"
    }

    /**
     * toSeconds truncates toward zero, so 2999 ms gives "2 seconds". A current time earlier than
     * the call time gives a negative count: -1500 ms gives "-1 seconds".
     */
    fun getTimeDifferenceInSeconds(apiCalledTime: Long, currentTime: Long): String {
        val differenceInMilis = currentTime - apiCalledTime
        val differenceInSeconds = TimeUnit.MILLISECONDS.toSeconds(differenceInMilis)
        return differenceInSeconds.toString() + " seconds"
    }

    fun getCurrentWebViewPackageInfo(): PackageInfo? {
        var packageinfo: PackageInfo? = null
        // On API 26 and above, the public call is used, and it may return null when no WebView
        // package is found.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            packageinfo = WebView.getCurrentWebViewPackage()
        } else {
            // Older platforms only expose the loaded WebView package through the hidden WebViewFactory
            try {
                val webViewFactoryClass = Class.forName("android.webkit.WebViewFactory")
                val getLoadedPackageInfo = webViewFactoryClass.getMethod("getLoadedPackageInfo")
                packageinfo = getLoadedPackageInfo.invoke(null) as PackageInfo?
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return packageinfo
    }

    /**
     * Throws NameNotFoundException as declared if the package lookup fails. Flag 0 asks for no
     * extra package details.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun getAppVersion(context: Context): String {
        val pm = context.packageManager
        val pInfo = pm.getPackageInfo(context.packageName, 0)
        return pInfo.versionName
    }

    /**
     * The fields are cleared only when a shown snackbar is dismissed. A held snackbar that is not
     * shown keeps its references.
     */
    fun dismissSnackBar() {
        snackbar?.let {
            if (it.isShown) {
                it.dismiss()
                snackbar = null
                snackBarText = null
                snackBarIcon = null
            }
        }
    }

    /**
     * Returns early for a missing or closing activity and for an empty message. A snackbar that is
     * already shown is reused and updated in place, so at most one is visible.
     */
    fun showSnackBar(message: String?, icon: Int?, activityContext: Activity?) {
        if (activityContext == null || activityContext.isFinishing || activityContext.isDestroyed) return
        if (message.isNullOrEmpty()) return
        // Check if Snackbar is already visible
        if (snackbar?.isShown == true) {
            // Update text and icon if provided
            updateSnackBarContent(message, icon)
            return
        }

        // The activity must contain clCheckout as a CoordinatorLayout, or the cast throws.
        val contextView = activityContext.findViewById<View>(R.id.clCheckout)
        // Created with empty text and LENGTH_INDEFINITE. The custom view carries the content, and
        // the snackbar stays until dismissSnackBar is called from the close icon or by a caller.
        snackbar = Snackbar.make(
            contextView as CoordinatorLayout,
            "",
            Snackbar.LENGTH_INDEFINITE,
        )
        snackbar?.animationMode = Snackbar.ANIMATION_MODE_FADE
        val snackbarLayout = snackbar?.view as Snackbar.SnackbarLayout
        // A transparent default layout lets only the rounded custom view show.
        snackbarLayout.setBackgroundColor(Color.TRANSPARENT)
        val view = activityContext.layoutInflater.inflate(R.layout.payu_custom_snackbar, null)
        snackBarText = view.findViewById<TextView>(R.id.tvSnackBarMessage)
        snackBarText?.text = message // Set initial message
        snackBarIcon = view.findViewById(R.id.ivSnackBarIcon) // Set initial icon if provided
        icon?.let { snackBarIcon?.setImageResource(it) }
        val closeIcon = view.findViewById<ImageView>(R.id.ivSnackBarClose)
        closeIcon.setOnClickListener { dismissSnackBar() }
        val rlSnackBar = view.findViewById<RelativeLayout>(R.id.rlSnackBar)
        // Picks contrasting colours from the primary colour's luminance. A dark primary gets a
        // light snackbar with dark text, and a light primary gets a dark snackbar with light text.
        if (isDarkColor(
                getComputedColor(
                    activityContext.applicationContext,
                    R.color.one_payu_colorPrimary,
                ),
            )
        ) {
            rlSnackBar.background.setTint(
                getComputedColor(
                    activityContext.applicationContext,
                    R.color.payu_color_ffffff,
                ),
            )
            snackBarText?.setTextColor(
                getComputedColor(
                    activityContext.applicationContext,
                    R.color.payu_color_000000,
                ),
            )
            ImageViewCompat.setImageTintList(
                snackBarIcon!!,
                ColorStateList.valueOf(
                    getComputedColor(activityContext.applicationContext, R.color.payu_color_50000000),
                ),
            )
        } else {
            rlSnackBar.background.setTint(
                getComputedColor(
                    activityContext.applicationContext,
                    R.color.payu_color_000000,
                ),
            )
            snackBarText?.setTextColor(
                getComputedColor(
                    activityContext.applicationContext,
                    R.color.payu_color_ffffff,
                ),
            )
            ImageViewCompat.setImageTintList(
                snackBarIcon!!,
                ColorStateList.valueOf(
                    getComputedColor(activityContext.applicationContext, R.color.payu_color_ffffff),
                ),
            )
            // The close icon is tinted only in the light-primary branch. With a dark primary, it
            // keeps the tint from its layout.
            val closeButtonColor = getComputedColor(
                activityContext.applicationContext,
                R.color.payu_color_ffffff,
            )
            ImageViewCompat.setImageTintList(closeIcon, ColorStateList.valueOf(closeButtonColor))
        }

        // Customize Snackbar layout
        snackbarLayout.setPadding(0, 0, 0, 0)
        // Index 0 puts the custom view before the layout's default content children.
        snackbarLayout.addView(view, 0)
        val layoutParams = snackbarLayout.layoutParams as CoordinatorLayout.LayoutParams
        // Top gravity with a top margin places the snackbar near the top of the CoordinatorLayout
        // instead of the bottom.
        layoutParams.gravity = Gravity.TOP
        layoutParams.topMargin = activityContext.resources.getDimension(R.dimen.payu_dimen_19dp).toInt()
        snackbarLayout.layoutParams = layoutParams
        // Show Snackbar
        snackbar?.show()
    }

    /**
     * Only meaningful after showSnackBar has set the view fields. A null icon keeps the previous
     * icon.
     */
    private fun updateSnackBarContent(message: String?, icon: Int?) {
        // Update text
        snackBarText?.text = message

        // Update icon (if provided)
        icon?.let {
            snackBarIcon?.setImageResource(it)
        }
    }

    /**
     * Appends three spaces and then a two-space string whose first character is replaced by the
     * image. For example, "abc" becomes "abc" + "   " + image + " ".
     */
    fun showSpanView(context: Context, filteredString: String, drawable: Int, view: TextView) {
        val ssb = SpannableStringBuilder()
        val paddedText = "$filteredString   "
        ssb.append(paddedText)
        val imgString = SpannableString("  ")
        val imageSpan = ImageSpan(context, drawable)
        imgString.setSpan(imageSpan, 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        ssb.append(imgString)
        // Clearing the transformation method stops any transformation, such as all-caps or
        // password masking, from replacing the spanned text and dropping the image.
        view.transformationMethod = null
        view.setText(ssb, TextView.BufferType.SPANNABLE)
    }
}
