/*
 * A ConstraintLayout that switches between a search icon and a search field, and turns typing into
 * delayed search calls on a SearchEventListener. Every constructor inflates search_area and wires
 * the clicks and text watcher; the attribute constructors then restyle icons, backgrounds and
 * hint. Each text change restarts a Timer and, once the delay passes, calls doSearch or
 * onTextFieldCleaned on the UI thread. The host then reports state back through the public show
 * and hide methods and fills getRecyclerView. The timer is cancelled when the view is detached.
 */
package com.velbevex.mapsearchview.view

import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.velbevex.mapsearchview.R
import java.util.Timer
import java.util.TimerTask

class SearchView : ConstraintLayout {

    private var searchEventListener: SearchEventListener? = null
    /**
     * Replaced on every text change, because a cancelled java.util.Timer cannot schedule again.
     */
    private var mTimer: Timer = Timer()

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
        // setAttributes looks up child views, so it must run after init has inflated them.
        setAttributes(context, attrs)

    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
        setAttributes(context, attrs)

    }

    fun getRecyclerView() = findViewById(R.id.recyclerViewSearchResult) as RecyclerView

    fun isSearchContainerVisible() = findViewById<ConstraintLayout>(R.id.searchContainer).visibility == View.VISIBLE

    fun focusToTextField() = findViewById<EditText>(R.id.editTextSearch).requestFocus()

    /**
     * The children of search_area are inflated straight into this view, so every later
     * findViewById on this view finds them.
     */
    private fun init() {
        inflate(context, R.layout.search_area, this)

        findViewById<ImageView>(R.id.imageViewSearchAddress).setOnClickListener {
            onSearchIconClicked()
        }

        // Property initializers, including textWatcher, run before any secondary constructor body,
        // so textWatcher is already set when init reads it.
        findViewById<EditText>(R.id.editTextSearch).addTextChangedListener(textWatcher)

        findViewById<ImageView>(R.id.imageViewClean).setOnClickListener {
            clearIconClicked()
        }


        findViewById<ImageView>(R.id.imageViewBack).setOnClickListener {
            closeIconClicked()
        }
    }

    /**
     * Drops any pending delayed task, so nothing is posted to the Activity once the view has left
     * the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mTimer.cancel()
    }

    fun setSearchEventListener(searchEventListener: SearchEventListener) {
        this.searchEventListener = searchEventListener
    }

    private val textWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            // Any non-empty text, even one character, shows the clear button; empty text hides it.
            if (!(s?.isEmpty())!!) {
                showClearButton()
            } else {
                hideClearButton()
            }

            // Debounce: only the last change within 600 ms triggers a search
            mTimer.cancel()
            // A fresh Timer replaces the cancelled one; the 600 ms delay counts from this change.
            mTimer = Timer()
            mTimer.schedule(object : TimerTask() {
                override fun run() {
                    (context as Activity).runOnUiThread(object : Runnable {
                        override fun run() {
                            // Empty text, for example after resetSearchArea, reports
                            // onTextFieldCleaned rather than a search for an empty string.
                            if (s.toString().equals("")) {

                                if (searchEventListener != null) {
                                    searchEventListener!!.onTextFieldCleaned()
                                }
                            } else {

                                if (searchEventListener != null) {
                                    searchEventListener!!.doSearch(s.toString())
                                }
                            }
                        }
                    })
                }
            }, 600)

        }
    }

    /**
     * showSearchArea clears the text, which fires the watcher. onTextFieldCleaned therefore
     * follows 600 ms after onEditTextFocused.
     */
    fun onSearchIconClicked() {
        showSearchArea()
        findViewById<EditText>(R.id.editTextSearch).requestFocus();
        if (searchEventListener != null)
            searchEventListener!!.onEditTextFocused()
    }

    /**
     * Only swaps back to the icon; the typed text and any pending delayed call are left as they
     * are.
     */
    fun closeIconClicked() {
        showSearchButton()
    }

    fun clearIconClicked() {
        resetSearchArea()
    }

    interface SearchEventListener {
        fun onTextFieldCleaned()
        fun onEditTextFocused()
        fun doSearch(text: String)
    }

    /**
     * Progress and the no-result text share one place, so showing progress hides the message.
     */
    fun showProgressBar() {
        findViewById<ProgressBar>(R.id.progressBarSearch).visibility = View.VISIBLE
        findViewById<TextView>(R.id.textViewNoResult).visibility = View.GONE
    }

    fun showSearchButton() {
        findViewById<ImageView>(R.id.imageViewSearchAddress).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.searchContainer).visibility = View.GONE
    }

    fun showSearchArea() {
        findViewById<ImageView>(R.id.imageViewSearchAddress).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.searchContainer).visibility = View.VISIBLE
        resetSearchArea()

    }

    /**
     * Setting the text to "" runs textWatcher. This hides the clear button and schedules
     * onTextFieldCleaned.
     */
    fun resetSearchArea() {
        findViewById<ProgressBar>(R.id.progressBarSearch).visibility = View.GONE
        findViewById<TextView>(R.id.textViewNoResult).visibility = View.GONE
        findViewById<EditText>(R.id.editTextSearch).setText("")
    }

    fun showClearButton() {
        findViewById<ImageView>(R.id.imageViewClean).visibility = View.VISIBLE
    }

    fun hideClearButton() {
        findViewById<ImageView>(R.id.imageViewClean).visibility = View.GONE
    }

    fun hideProgressBar() {
        findViewById<ProgressBar>(R.id.progressBarSearch).visibility = View.GONE
    }

    /**
     * The no-result TextView shows whatever message the caller passes, not a fixed text.
     */
    fun showError(message : String){

        findViewById<TextView>(R.id.textViewNoResult).run {
            visibility = View.VISIBLE
            text = message
        }
    }

    fun hideError(){
        findViewById<TextView>(R.id.textViewNoResult).run {
            visibility = View.GONE
            text = ""
        }
    }

    private fun setAttributes(context: Context, attrs: AttributeSet) {
        // Default style attribute and resource are both 0, so only the XML attrs and the theme
        // apply, even when the three-argument constructor received a defStyleAttr.
        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.SearchView, 0, 0)

        try {
            // Attributes are read as resource ids, so both values and defaults are passed straight
            // to setImageResource and setBackgroundResource.
            val searchIconSrc = typedArray.getResourceId(R.styleable.SearchView_searchIconSrc, R.drawable.search)
            val searchAreaClearIcon = typedArray.getResourceId(R.styleable.SearchView_searchAreaClearIcon, R.drawable.clean)
            val searchIconBackground =
                typedArray.getResourceId(R.styleable.SearchView_searchIconBackground, R.drawable.map_search_address_icon_bg)
            val searchFieldBackground =
                typedArray.getResourceId(R.styleable.SearchView_searchFieldBackground, R.drawable.grey_bordered_background)
            // The hint attribute is read as a string resource id and resolved here, with
            // R.string.commonSearch as the fallback.
            val searchHint = context.getString(typedArray.getResourceId(R.styleable.SearchView_searchHint, R.string.commonSearch))
            val resultItemTextColor = typedArray.getInteger(R.styleable.SearchView_resultItemTextColor, 0)
            val resultItemTextSize = typedArray.getInteger(R.styleable.SearchView_resultItemTextSize, 0)
            val resultItemIconSrc = typedArray.getResourceId(R.styleable.SearchView_resultItemIconSrc, R.drawable.pin_icon_line)

            findViewById<ImageView>(R.id.imageViewClean).setImageResource(searchAreaClearIcon)
            findViewById<ImageView>(R.id.imageViewSearchAddress).setImageResource(searchIconSrc)
            findViewById<ImageView>(R.id.imageViewSearchAddress).setBackgroundResource(searchIconBackground)
            findViewById<LinearLayout>(R.id.searchAreaBg).setBackgroundResource(searchFieldBackground)
            findViewById<EditText>(R.id.editTextSearch).hint = searchHint


        } finally {
            // Runs in finally, so the TypedArray is released even if a lookup above throws.
            typedArray.recycle()
        }
    }


}
