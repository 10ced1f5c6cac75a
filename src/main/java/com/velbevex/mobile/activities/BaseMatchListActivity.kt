/*
 * Base screen for picking an item from a searchable list. It sets the title, a back button that
 * cancels, a search field and a clear button. Each edit shows or hides the clear icon and restarts
 * a one-second timer. When the timer fires, the subclass's one-argument onTextChanged runs on the
 * UI thread. Subclasses supply the title, the search and the reset.
 */
package com.velbevex.mobile.activities

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.velbevex.mobile.R
import kotlinx.android.synthetic.main.activity_base_match_list.*
import java.util.Timer
import java.util.TimerTask

abstract class BaseMatchListActivity : AppCompatActivity(), TextWatcher {

    /**
     * Holds only the latest pending search; it is replaced on every edit and cancelled on clear
     * and on destroy.
     */
    private var timer: Timer = Timer()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base_match_list)

        title_text.setText(getTitleResId())

        back_button.setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }

        editTextSearch.addTextChangedListener(this)

        imageViewClearSearchArea.setOnClickListener {
            // Clearing the text fires onTextChanged, which schedules a new timer, so the cancel
            // below must come after it; the reset then happens at once through clearSearchResult.
            editTextSearch.setText("")
            clearSearchResult()
            timer.cancel()
        }
    }

    override fun onDestroy() {
        timer.cancel()
        super.onDestroy()
    }

    abstract fun getTitleResId(): Int

    override fun onTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        if (s?.length == 0) {
            imageViewClearSearchArea.visibility = View.INVISIBLE
        } else {
            imageViewClearSearchArea.visibility = View.VISIBLE
        }

        // Debounce: the search runs one second after the last text change
        timer.cancel()
        // A cancelled Timer cannot take new tasks, so each edit needs a fresh one.
        timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                // The task runs on the Timer's own thread, so the handler is posted back to the UI
                // thread before it touches views.
                runOnUiThread { -> onTextChanged(s) }
            }
        }, 1000)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun afterTextChanged(s: Editable?) {

    }

    abstract fun onTextChanged(s: CharSequence?)

    abstract fun clearSearchResult()
}
