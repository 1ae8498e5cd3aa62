/*
 * Keeps the saved-card list for a payment screen and works out how many cards fit, whether a
 * view-more toggle shows, and what is left after a deletion. The screen height flows through
 * updateVisibleCards and filterCards into visibleCards. Delete callbacks trim savedCards by
 * selectedCardToken, which must be set before the delete finishes. copyCards keeps cardsCopy in
 * step with savedCards minus a leading SODEXO entry.
 */
package com.payu.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.payu.base.listeners.OnDeleteSavedOptionListener
import com.payu.base.models.ErrorResponse
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentType
import com.payu.base.models.SavedCardOption
import com.payu.ui.R
import kotlin.math.roundToInt

class SavedCardsViewModel(application: Application,mParam: Map<String, Any?>) : AndroidViewModel(application),
    OnDeleteSavedOptionListener {

    var progressDialogVisible = MutableLiveData<Boolean>()
    var noSavedCards = MutableLiveData<Boolean>()
    var deleteError = MutableLiveData<ErrorResponse>()
    var refreshRequired = MutableLiveData<Boolean>()
    var viewMoreVisible = MutableLiveData<Boolean>()
    var showMoreButton = MutableLiveData<Boolean>()
    var listTitle = MutableLiveData<String>()
    val appContext = application

    /**
     * The map must hold an ArrayList under this key, or construction throws.
     */
    var savedCards: ArrayList<PaymentMode> =
        mParam["PayUSavedCards"] as ArrayList<PaymentMode>

    val visibleCards = MutableLiveData<ArrayList<PaymentMode>>()
    var visibleCount: Int? = null
    var cardsCopy: ArrayList<PaymentMode> = ArrayList()
    var scrollPosition: Int? = null
    val selectedCardLabel = MutableLiveData<String>()

    var selectedCardToken: String? = null
    var selectedCard: SavedCardOption? = null

    var showViewMore = MutableLiveData<Boolean>()
    var emptyMessage = MutableLiveData<String>()
    var toggleLabel = MutableLiveData<String>()
    var isExpanded     = MutableLiveData<Boolean>()

    var showEmptyState = MutableLiveData<Boolean>()
    var showDeleteAll = MutableLiveData<Boolean>()
    var showSaveCard = MutableLiveData<Boolean>()
    var showDeleteIcon = MutableLiveData<Boolean>()
    var showListWithDeleteIcon = MutableLiveData<Boolean>()


    /**
     * Converts both heights to dp and integer-divides them: with xdpi 320 (density 2), a 200 px
     * item and 650 px remaining give 100 dp and 325 dp, so 3 cards fit.
     */
    fun updateVisibleCards(remainingHeight: Int, initiatedFrom: String) {
        val totalCardHeight = appContext.resources.getDimension(R.dimen.payu_saved_card_item_height).toInt().pxToDp()
        val maxVisibleCards = remainingHeight.pxToDp() / totalCardHeight
        visibleCount = maxVisibleCards
        visibleCards.value = maxVisibleCards?.let { filterCards(it,savedCards,initiatedFrom) }
    }

    /**
     * Takes density as horizontal dpi over 160 and rounds the result to the nearest whole dp.
     */
    fun Int.pxToDp(): Int {
        val density = appContext.resources.displayMetrics.xdpi / 160
        return (this / density).roundToInt()
    }

    /**
     * Removes the first non-SODEXO card whose first option token matches selectedCardToken;
     * optionDetail must be non-null and start with a SavedCardOption, or this throws.
     */
    override fun onDeletedSuccessfully() {
        if (savedCards.isNotEmpty()) {
            for (paymentMode in savedCards) {
                if (paymentMode.type == PaymentType.SODEXO) continue

                val savedOption = paymentMode.optionDetail!![0]
                if ((savedOption as SavedCardOption).cardToken ==
                    selectedCardToken) {
                    savedCards.remove(paymentMode)
                    // Stopping right after the removal keeps the loop from stepping an iterator
                    // over the list it just changed.
                    break
                }
            }
            if (savedCards.isEmpty()) noSavedCards.value = true
            val visible = visibleCards.value
            // If the shown list's size differs from the cards left, the screen is asked to
            // recompute; if the sizes match, view-more is hidden only when they equal the fitted
            // count.
            if (visible == null || visible.size != savedCards.size) {
                refreshRequired.value = true
            } else if (savedCards.size == visibleCount) {
                showViewMore.value = false
            }
            visibleCards.value = savedCards
            copyCards()
            showListWithDeleteIcon.value = true
        } else {
            noSavedCards.value = true
        }
    }

    override fun onError(errorResponse: ErrorResponse) {
        deleteError.value = errorResponse
    }

    override fun showProgressDialog(showDialog: Boolean) {
        progressDialogVisible.value = showDialog
    }
    /**
     * height is a card count: with 5 eligible cards and height 3, the first 3 are returned and
     * showViewMore becomes true; with 2 cards, all are returned and it becomes false.
     */
    fun filterCards(height: Int,list: ArrayList<PaymentMode>,initiatedFrom: String):  ArrayList<PaymentMode> {
        copyCards()
        val cards = if (showListWithDeleteIcon.value == true || initiatedFrom == "Cards") cardsCopy else list
        return if (cards.size > height) {
            showViewMore.value = true
            ArrayList(cards.take(height))
        } else {
            showViewMore.value = false
            ArrayList(cards)
        }
    }
    /**
     * Only an exact match with the view-more string expands to every saved card; any other label
     * resets the flags but leaves visibleCards unchanged.
     */
    fun toggleViewMore(label: String?) {
        if (label == appContext.getString(R.string.payu_view_more_cards)) {
            toggleLabel.value = appContext.getString(R.string.payu_view_less_cards)
            isExpanded.value = true
            visibleCards.value = savedCards
        } else {
            isExpanded.value = false
            toggleLabel.value = appContext.getString(R.string.payu_view_more_cards)
        }
    }
    fun updateViewMoreVisibility(scrollY: Int) {
        // Compares the scroll offset against one item height in raw pixels, not dp, and stores
        // that offset.
        if (scrollY > 0 && scrollY > appContext.resources.getDimension(R.dimen.payu_saved_card_item_height).toInt()) {
            scrollPosition = scrollY
            viewMoreVisible.value = true
        } else {
            viewMoreVisible.value = false
        }
        toggleLabel.value=appContext.getString(R.string.payu_view_more_cards)
    }

    fun copyCards() {
        cardsCopy.clear()
        cardsCopy= ArrayList(savedCards)
        // Drops a SODEXO entry only at index 0; one anywhere else stays in cardsCopy.
        if(savedCards.isNotEmpty() && savedCards[0].type==PaymentType.SODEXO){
            cardsCopy.removeAt(0)
        }
    }
}
