package com.app.quiz.ui.game

import adnet.AdNetwork
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import billing.Billing
import com.logo.quiz.funny.cool.R
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

const val BANNER = "452af3889a3048e0bf3f938944010ff7"
const val REWARDED = "60b87d59549f4f4dbd4985959a4ee18a"
const val CORRECT_AD = "dc2fa8bef1cf4bc3a424bb9b55bb4fe2"
const val WRONG_AD = "397d0374adcd4e1aae31e8fba485447f"
const val INTERSTITIAL = "995166977e9e411a9a815c1239453548"
const val NEXT_INTERSTITIAL = "09d12fe7f13543d8a3dbe86e3ec8cfb0"

/** Test helpers that drive GameActivity the way a player does. */
fun resetOutsideServices() {
    AdNetwork.fill = true
    AdNetwork.ready.clear()
    AdNetwork.banners.clear()
    AdNetwork.shown.clear()
    Billing.purchased = emptySet()
}

fun prefs() = RuntimeEnvironment.getApplication().getSharedPreferences("prefs", 0)

/** Level [id] as the level list starts it; any [page] skips the first-run gift. */
fun launch(id: Int, page: String? = "level") = Robolectric.buildActivity(
    GameActivity::class.java,
    Intent(RuntimeEnvironment.getApplication(), GameActivity::class.java).putExtra("id", id).apply { page?.let { putExtra("page", it) } }
).setup().also { idle() }

fun open(id: Int, page: String? = "level"): GameActivity = launch(id, page).get()

fun idle(millis: Long = 50) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

fun GameActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

fun GameActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

/** The slots' letters, "_" for an empty slot. */
val GameActivity.slots
    get() = findViewById<ViewGroup>(R.id.answerWll).let { w -> (0 until w.childCount).joinToString("") { (w.getChildAt(it) as TextView).text.ifEmpty { "_" } } }

val GameActivity.tiles get() = (findViewById<RecyclerView>(R.id.optionRecyclerView).adapter as AnswerAdapter).getData().toList()

fun GameActivity.tapAt(position: Int) {
    findViewById<RecyclerView>(R.id.optionRecyclerView).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    idle()
}

fun GameActivity.type(word: String) = word.forEach { tapAt(tiles.indexOf(it.toString())) }

fun GameActivity.click(id: Int) {
    findViewById<View>(id).performClick()
    idle()
}

/** The next screen this one opened for a result, waiting up to [tries] times for work started off the main thread. */
fun GameActivity.nextForResult(tries: Int = 100): Pair<String?, Int>? {
    repeat(tries) {
        generateSequence { shadowOf(this).nextStartedActivityForResult }.firstOrNull { it.requestCode >= 0 }
            ?.let { return it.intent.component?.className?.substringAfterLast('.') to it.requestCode }
        Thread.sleep(10)
        idle()
    }
    return null
}

/** The next screen this one opened without asking for a result. */
fun GameActivity.nextStarted() = shadowOf(this).nextStartedActivity?.component?.className?.substringAfterLast('.')

/** [screen], opened for a result before, closes with [code] and [data]. */
fun GameActivity.result(screen: Class<*>, code: Int, data: Intent? = null) {
    shadowOf(this).receiveResult(Intent(this, screen), code, data)
    idle()
}
