package com.app.quiz.ui.dialog

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.RatingBar
import android.widget.TextView
import com.logo.quiz.funny.cool.R

/**
 * A screen shown as a dialog: a message (formatted with the Int extra "coin" where it has a
 * placeholder) and OK, which closes it with RESULT_OK and [result]. Closing it otherwise gives no OK.
 */
open class MessageDialog(private val message: Int) : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_message)
        findViewById<TextView>(R.id.messageTv).text = getString(message, intent.getIntExtra("coin", 0))
        findViewById<View>(R.id.okBtn).setOnClickListener { close(result()) }
    }

    open fun result() = Intent()

    fun close(data: Intent) {
        setResult(RESULT_OK, data)
        finish()
    }
}

class AdUnavailableDialog : MessageDialog(R.string.dialog_ad_unavailable)
class FeedbackDialog : MessageDialog(R.string.dialog_feedback)
class GiftDialog : MessageDialog(R.string.dialog_gift)
class IncorrectDialog : MessageDialog(R.string.dialog_incorrect)
class RemindDialog : MessageDialog(R.string.dialog_remind)
class RevealDialog : MessageDialog(R.string.dialog_reveal)
class RewardDialog : MessageDialog(R.string.dialog_reward)

/** OK becomes Next (action "next"); a second button gives action "ad". */
class CorrectDialog : MessageDialog(R.string.dialog_correct) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<Button>(R.id.okBtn).setText(R.string.next)
        findViewById<View>(R.id.adBtn).visibility = View.VISIBLE
        findViewById<View>(R.id.adBtn).setOnClickListener { close(Intent().putExtra("action", "ad")) }
    }

    override fun result() = Intent().putExtra("action", "next")
}

/** The player picks 1 to 5 stars; OK gives them as the Int extra "count". */
class RateDialog : MessageDialog(R.string.dialog_rate) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<View>(R.id.rateBar).visibility = View.VISIBLE
    }

    override fun result() = Intent().putExtra("count", findViewById<RatingBar>(R.id.rateBar).rating.toInt())
}
