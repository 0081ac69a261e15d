/*
 * Runs one level of a logo-guessing game. It reads a level number from the intent, observes that
 * quiz through QuizViewModel, and rebuilds the board each time the quiz emits: the uppercased
 * answer's letters are mixed with random filler in a 7-column tile grid, and a tap moves a tile
 * into the first empty answer box. selectedIndices and selectedSlots record every placement in
 * order so clear, delete and box taps can return tiles. checkResult runs after each placement and
 * opens a result dialog, and onActivityResult handles the dialog results by request code: it
 * awards or charges coins, moves to the next level or shows ads. Several ad units are bound and
 * loaded in onCreate and removed in onDestroy, and a Handler timer offers a reminder dialog after
 * three minutes.
 */
package com.app.quiz.ui.game

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.quiz.bean.Quiz
import com.app.quiz.ui.base.BaseActivity
import com.app.quiz.ui.dialog.AdUnavailableDialog
import com.app.quiz.ui.dialog.CorrectDialog
import com.app.quiz.ui.dialog.FeedbackDialog
import com.app.quiz.ui.dialog.GiftDialog
import com.app.quiz.ui.dialog.IncorrectDialog
import com.app.quiz.ui.dialog.RateDialog
import com.app.quiz.ui.dialog.RemindDialog
import com.app.quiz.ui.dialog.RevealDialog
import com.app.quiz.ui.dialog.RewardDialog
import com.app.quiz.ui.store.StoreActivity
import com.app.quiz.ui.task.CashTaskActivity
import com.app.quiz.ui.task.TaskActivity
import com.app.quiz.ui.widget.SpacingItemDecoration
import com.app.quiz.ui.widget.WrapLinearLayout
import com.app.quiz.util.ActivityTaskManager
import com.app.quiz.util.AdListener
import com.app.quiz.util.AdManager
import com.app.quiz.util.Analytics
import com.app.quiz.util.BannerAdHandle
import com.app.quiz.util.BannerListener
import com.app.quiz.util.CoinManager
import com.app.quiz.util.InterstitialAdHandle
import com.app.quiz.util.Navigator
import com.app.quiz.util.Prefs
import com.app.quiz.util.ThrottledOnClickListener
import com.app.quiz.util.dp
import com.app.quiz.util.isVip
import com.app.quiz.viewmodel.QuizViewModel
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.logo.quiz.funny.cool.R
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The activity is also the Handler.Callback, so the delayed message 0 posted in onCreate, and
 * again after the reminder dialog, arrives in handleMessage.
 */
class GameActivity : BaseActivity(), Handler.Callback {

    private lateinit var quizViewModel: QuizViewModel
    private lateinit var handler: Handler

    /**
     * Levels come in groups of 30. index % 30 gives the position inside a group, with 0 standing
     * for the 30th level.
     */
    private var index = 0
    /**
     * Uppercased answer with dots removed. Its length sets how many answer boxes are built, and
     * checkResult compares the joined box texts against it.
     */
    private var answer = ""

    /**
     * Tiles still in the grid, in display order. A placed tile is removed from this list and a
     * returned tile is inserted back.
     */
    private val letterOptions = mutableListOf<String>()
    private val answerRanges = mutableListOf<Pair<Int, Int>>()
    private var quiz: Quiz? = null
    /**
     * Kept so loadQuiz can detach quizObserver from the previous level's LiveData before it
     * observes the next one.
     */
    private var quizLiveData: LiveData<Quiz>? = null
    /**
     * selectedIndices[k] and selectedSlots[k] together describe the k-th placement still on the
     * board: the grid position the tile had when picked and the answer box it went into. The two
     * lists are added to and removed from in pairs.
     */
    private val selectedIndices = mutableListOf<Int>()
    private val selectedSlots = mutableListOf<Int>()
    private var bannerAd: BannerAdHandle? = null
    private var interstitialAd: InterstitialAdHandle? = null
    private var nextInterstitialAd: InterstitialAdHandle? = null
    private var spacingDecoration: SpacingItemDecoration? = null

    /**
     * Amount shown on the earn button. It is rolled in updateEarnVisibility and paid by the third
     * listener registered for the earn unit in onCreate.
     */
    private var earnCoins = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game)
        // A missing "id" extra gives level 0.
        index = intent.extras?.getInt("id", 0) ?: 0
        quizViewModel = ViewModelProvider(this).get(QuizViewModel::class.java)

        loadQuiz(index)

        handler = Handler(this)
        // Arms the reminder: message 0 after 180000 ms. handleMessage answers it with RemindDialog
        // (request 1400), and onActivityResult posts it again when that dialog is declined or no
        // ad is ready, so the reminder repeats.
        handler.sendEmptyMessageDelayed(0, 3 * 60 * 1000L)
        bannerAd = AdManager.provider().bindBanner(
            "452af3889a3048e0bf3f938944010ff7",
            object : BannerListener() {}
        )
        val page = intent.extras?.getString("page") ?: ""
        LogUtils.d("level page: $page")
        // A "page" extra of "game" opens the task screen instead of the first-run gift. Any other
        // non-empty value does neither.
        if (page.isNotEmpty()) {
            when (page) {
                "game" -> start(TaskActivity::class.java)
            }
        } else {
            showGiftIfNeeded()
        }
        // Preloads two interstitials. onCorrectAnswer shows the first on every fifth correct
        // answer, and countNextAndShowAd shows the second on every tenth press of the next button.
        loadInterstitialAd()
        loadNextInterstitialAd()

        // For the earn unit, the first two listeners re-run updateEarnVisibility so the earn
        // button follows isReady. The third credits earnCoins through updateCoinsAndReward, which
        // also opens the reward dialog.
        AdManager.setListeners(
            "60b87d59549f4f4dbd4985959a4ee18a",
            { _, _ -> updateEarnVisibility() },
            { _, _ -> updateEarnVisibility() },
            { _, _ -> updateCoinsAndReward(earnCoins) }
        )
        AdManager.load("60b87d59549f4f4dbd4985959a4ee18a")
        // Sets the button state before any listener has fired.
        updateEarnVisibility()

        // Unit shown when the correct-answer dialog returns action "ad".
        AdManager.setAdListener(
            "dc2fa8bef1cf4bc3a424bb9b55bb4fe2",
            callback = object : AdListener() {}
        )
        AdManager.load("dc2fa8bef1cf4bc3a424bb9b55bb4fe2")

        // Unit offered by the reminder dialog (request 1400).
        AdManager.setAdListener(
            "bd0716040449486481a9c1253f2dca48",
            onRequest = { },
            callback = object : AdListener() {}
        )
        AdManager.load("bd0716040449486481a9c1253f2dca48")

        // Unit offered by the incorrect-answer dialog (request 1100).
        AdManager.setAdListener(
            "397d0374adcd4e1aae31e8fba485447f",
            callback = object : AdListener() {}
        )
        AdManager.load("397d0374adcd4e1aae31e8fba485447f")

        findViewById<View>(R.id.backIv).setOnClickListener {
            Analytics.log("level_back")
            finish()
        }
        // With the default 0, the call only relabels coinTv with the total that addCoins returns.
        // No reward dialog opens because coins is not positive.
        updateCoinsAndReward()
        findViewById<View>(R.id.coinTv).setOnClickListener {
            Analytics.log("level_coin_click")
            start(StoreActivity::class.java)
        }
        findViewById<View>(R.id.beforeIv).setOnClickListener {
            Analytics.log("level_pre")
            // The observer hides this button when index % 30 == 1 (for example level 31), which
            // keeps the backward step inside a group.
            index--
            loadQuiz(index)
        }
        findViewById<View>(R.id.afterTv).setOnClickListener {
            Analytics.log("level_next")
            // The counter goes up before the level changes. The observer hides this button when
            // index % 30 == 0, so levels 30, 60 and so on have no forward step.
            countNextAndShowAd()
            index++
            loadQuiz(index)
        }
        findViewById<View>(R.id.earnCl).setOnClickListener {
            AdManager.show("60b87d59549f4f4dbd4985959a4ee18a")
        }
        findViewById<View>(R.id.cashCl).setOnClickListener {
            Analytics.log("level_out")
            start(CashTaskActivity::class.java)
        }
        // VIP users see neither the cash entry nor the sign-in icon.
        findViewById<View>(R.id.cashCl).visibility = if (isVip()) View.GONE else View.VISIBLE

        findViewById<View>(R.id.signInIv).visibility = if (isVip()) View.GONE else View.VISIBLE
        findViewById<View>(R.id.signInIv).setOnClickListener {
            Analytics.log("level_rewards")
            start(TaskActivity::class.java)
        }
    }

    /**
     * Releases what onCreate set up: the banner, both interstitials, any pending reminder messages
     * and the four AdManager units.
     */
    override fun onDestroy() {
        super.onDestroy()
        bannerAd?.destroy()
        interstitialAd?.destroy()
        nextInterstitialAd?.destroy()
        handler.removeCallbacksAndMessages(null)
        AdManager.remove("60b87d59549f4f4dbd4985959a4ee18a")
        AdManager.remove("dc2fa8bef1cf4bc3a424bb9b55bb4fe2")
        AdManager.remove("bd0716040449486481a9c1253f2dca48")
        AdManager.remove("397d0374adcd4e1aae31e8fba485447f")
    }

    override fun onPause() {
        super.onPause()
        // The banner is inactive while the screen is paused. onResume turns it back on.
        bannerAd?.setActive(false)
    }

    override fun onResume() {
        super.onResume()
        bannerAd?.setActive(true)
    }

    override fun handleMessage(msg: Message): Boolean {
        // Opens the reminder only when this class is the top activity. Otherwise the message is
        // consumed without being posted again, so no reminder comes until a later 1400 result
        // re-arms it.
        if (msg.what == 0 && ActivityTaskManager.getInstance().topActivity.localClassName == GameActivity::class.java.name) {
            Navigator.showForResult(this, RemindDialog::class.java, 1400)
        }
        return true
    }

    private var plusAnimation: Animation? = null

    override fun onStart() {
        super.onStart()
        // Pulses the add icon once more than 360000 ms (six minutes) have passed since the stored
        // bonus_millis time. For example, a time stored seven minutes ago starts the animation. A
        // missing key reads as 0 and also pulses. Otherwise any running pulse is cleared.
        if (System.currentTimeMillis() - Prefs.getInstance().getLong("bonus_millis", 0L) > 360000) {
            plusAnimation = AnimationUtils.loadAnimation(this, R.anim.btn_scale_plus)
            findViewById<View>(R.id.addIv).clearAnimation()
            findViewById<View>(R.id.addIv).startAnimation(plusAnimation)
        } else {
            findViewById<View>(R.id.addIv).clearAnimation()
        }
    }

    override fun onStop() {
        super.onStop()
        // Stops the pulse while the screen is hidden. onStart decides again when it returns.
        findViewById<View>(R.id.addIv).clearAnimation()
    }

    private fun loadQuiz(id: Int) {
        // Detaching first keeps the previous level's LiveData from rebuilding the board after the
        // switch.
        if (quizLiveData?.hasActiveObservers() == true) {
            quizLiveData?.removeObserver(quizObserver)
        }
        quizLiveData = quizViewModel.quizOf(id)
        quizLiveData?.observe(this, quizObserver)
    }

    /**
     * Rebuilds the whole board on every emission. The state lists are reset, then the tiles, the
     * boxes and the button listeners are recreated around a new AnswerAdapter. Each
     * setOnClickListener call below replaces the one from the previous emission.
     */
    private val quizObserver = Observer<Quiz> {
        if (it != null) {
            quiz = it
            letterOptions.clear()
            answerRanges.clear()
            selectedIndices.clear()
            selectedSlots.clear()

            if (index % 30 == 1) {
                findViewById<ImageView>(R.id.beforeIv).visibility = View.GONE
            } else {
                findViewById<ImageView>(R.id.beforeIv).visibility = View.VISIBLE
            }
            if (index % 30 != 0) {
                findViewById<ImageView>(R.id.afterTv).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.afterTv).visibility = View.GONE
            }

            // For example, "a.b.c" becomes "ABC". A null answer becomes "", which builds no boxes.
            answer = it.answer?.uppercase(Locale.getDefault())?.split(".")?.joinToString(separator = "") ?: ""
            letterOptions.addAll(answer.map { it.toString() })
            // The grid holds at least 14 tiles, or 21 when the answer is longer than 14 letters.
            // "APPLE" gets 9 random filler letters, giving 14 tiles in two rows of 7. An answer
            // longer than 21 letters gets no filler.
            val minSize = 14 + if (answer.length > 14) 7 else 0
            (answer.length until minSize).forEach {
                letterOptions.add(('A'..'Z').random().toString())
            }
            // Random comparator mixes the answer letters with the filler letters
            letterOptions.sortWith(Comparator { _, _ -> (-1..1).random() })

            // A solved level shows only the answer text and the complete image. The input controls
            // are hidden.
            if (it.solved) {
                findViewById<WrapLinearLayout>(R.id.answerWll).visibility = View.GONE
                findViewById<ImageView>(R.id.useHintShadowIv).visibility = View.GONE
                findViewById<TextView>(R.id.useHintTv).visibility = View.GONE
                findViewById<ImageView>(R.id.clearIv).visibility = View.GONE
                findViewById<ImageView>(R.id.deleteIv).visibility = View.GONE
                findViewById<RecyclerView>(R.id.optionRecyclerView).visibility = View.GONE

                findViewById<TextView>(R.id.solvedTv).visibility = View.VISIBLE
            } else {
                findViewById<WrapLinearLayout>(R.id.answerWll).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.useHintShadowIv).visibility = View.VISIBLE
                findViewById<TextView>(R.id.useHintTv).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.clearIv).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.deleteIv).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.optionRecyclerView).visibility = View.VISIBLE

                findViewById<TextView>(R.id.solvedTv).visibility = View.GONE
            }

            // Shows the position in the group out of 30. Index 45 shows 15, and index 60 shows 30.
            findViewById<TextView>(R.id.labelTv).text =
                getString(R.string.game_logo, if (index % 30 == 0) 30 else index % 30, 30)
            // The image is looked up as a drawable by name, cut at the first dot, so "logo_1.png"
            // is looked up as "logo_1". Solved levels use complete, the others use preview.
            findViewById<ImageView>(R.id.logoIv).setImageResource(
                resources.getIdentifier(
                    if (it.solved) it.complete?.let {
                        if (it.contains(".")) {
                            it.substring(0, it.indexOf("."))
                        } else it
                    } else it.preview?.let { if (it.contains(".")) it.substring(0, it.indexOf(".")) else it },
                    "drawable",
                    packageName
                )
            )

            findViewById<TextView>(R.id.solvedTv).setText(answer)

            val answerAdapter = AnswerAdapter()
            answerAdapter.setData(letterOptions)
            answerAdapter.onItemClickListener = object : AnswerAdapter.OnItemClickListener {
                override fun onItemClick(holder: RecyclerView.ViewHolder?, view: View?, position: Int) {
                    // Fills the first empty slot from the left. selectedIndices records the tile's
                    // list position at pick time, and selectedSlots the slot it went to, so tapping a
                    // slot can put the tile back there.
                    for (i in 0 until findViewById<WrapLinearLayout>(R.id.answerWll).childCount) {
                        val isFilled =
                            findViewById<WrapLinearLayout>(R.id.answerWll).getChildAt(i).isSelected
                        // isSelected marks a filled box. When every box is full, no box matches
                        // and the tile stays in the grid, but checkResult still runs.
                        if (!isFilled) {
                            (findViewById<WrapLinearLayout>(R.id.answerWll).getChildAt(i) as TextView).text = letterOptions[position]
                            findViewById<WrapLinearLayout>(R.id.answerWll).getChildAt(i).isSelected = true
                            selectedIndices.add(position)
                            selectedSlots.add(i)
                            // Removing the tile shifts later tiles down by one. That is why a
                            // recorded position can later point past the end of the list.
                            letterOptions.removeAt(position)
                            answerAdapter.setData(letterOptions)
                            answerAdapter.notifyItemRemoved(position)
                            break
                        }
                    }

                    checkResult()
                }

            }
            // The adapter and layout manager are replaced on every emission, so the grid shows
            // only the current level's tiles.
            findViewById<RecyclerView>(R.id.optionRecyclerView).adapter = answerAdapter
            findViewById<RecyclerView>(R.id.optionRecyclerView).layoutManager =
                GridLayoutManager(this, 7, RecyclerView.VERTICAL, false)
            // The old decoration is removed before the new one is added. Otherwise the spacing
            // would stack up with each level change.
            spacingDecoration?.let {
                findViewById<RecyclerView>(R.id.optionRecyclerView).removeItemDecoration(it)
            }
            spacingDecoration = SpacingItemDecoration(dp(6f), dp(12f))
            spacingDecoration?.let {
                findViewById<RecyclerView>(R.id.optionRecyclerView).addItemDecoration(it)
            }

            // Builds one 34dp box per answer letter. Each box's tag holds its own index, which the
            // click handler reads back.
            findViewById<WrapLinearLayout>(R.id.answerWll).removeAllViews()
            (0 until answer.length).forEach {
                val textView = TextView(this)
                textView.tag = it
                textView.setOnClickListener { v ->
                    val i = v.tag as Int
                    if (v.isSelected) {
                        // Finds the pick that filled this slot. A position past the end, left by
                        // later picks, puts the tile back last.
                        val pick = selectedSlots.indexOf(i)
                        if (pick != -1) {
                            // For example, with 12 tiles left, a recorded position of 13 becomes
                            // 12, the end of the list.
                            val position = selectedIndices[pick].coerceAtMost(answerAdapter.getData().size)
                            answerAdapter.getData().add(position, (v as TextView).text.toString())
                            answerAdapter.notifyItemInserted(position)
                            selectedIndices.removeAt(pick)
                            selectedSlots.removeAt(pick)
                        }

                        v.isSelected = false
                        (v as TextView).setText("")
                    }
                }
                textView.layoutParams = ViewGroup.LayoutParams(dp(34f), dp(34f))
                textView.background = getDrawable(R.drawable.bg_solid_radius_3)
                textView.backgroundTintList = ColorStateList.valueOf(getColor(R.color.orange_83))
                textView.gravity = Gravity.CENTER
                textView.textSize = 24f
                textView.setTextColor(getColor(R.color.white))
                findViewById<WrapLinearLayout>(R.id.answerWll).addView(textView)
            }
            findViewById<TextView>(R.id.useHintTv).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    Analytics.log("level_help")
                    // The hint picks a random empty box, finds the first grid tile holding the
                    // letter that belongs there, and moves that tile in.
                    val correctAnswerLetters = answer.toList()

                    var filledCount = 0
                    val totalLetters = correctAnswerLetters.size

                    val emptyPositions = mutableListOf<Int>()
                    for (i in 0 until totalLetters) {
                        val tv =
                            findViewById<WrapLinearLayout>(R.id.answerWll).getChildAt(i) as TextView

                        if (tv.text.isNotEmpty()) {
                            filledCount++
                        } else {
                            emptyPositions.add(i)
                        }
                    }

                    // When the row is already full, the hint does nothing and checkResult is not
                    // called.
                    if (filledCount == totalLetters) {
                        return
                    }
                    if (emptyPositions.isEmpty()) return
                    val randomPosition = emptyPositions.random()
                    val correctLetter = correctAnswerLetters[randomPosition]
                    // If no grid tile has the needed letter, nothing moves, but checkResult still
                    // runs.
                    val foundIndex = letterOptions.indexOf(correctLetter.toString())

                    if (foundIndex != -1) {
                        letterOptions.removeAt(foundIndex)
                        val textView =
                            findViewById<WrapLinearLayout>(R.id.answerWll).getChildAt(randomPosition) as TextView
                        textView.tag = randomPosition
                        textView.text = correctLetter.toString()
                        textView.isSelected = true
                        // Records the hint like a tap, so clear, delete and box taps can return
                        // the hinted tile.
                        selectedIndices.add(foundIndex)
                        selectedSlots.add(randomPosition)

                        answerAdapter.setData(letterOptions)
                        answerAdapter.notifyItemRemoved(foundIndex)
                    }
                    checkResult()
                }
            })
            // The reveal button is hidden here on every level. Its listener still opens
            // RevealDialog with request 1300.
            findViewById<TextView>(R.id.revealTv).visibility = View.GONE
            // Presses closer than 500 ms apart are throttled.
            findViewById<TextView>(R.id.revealTv).setOnClickListener(ThrottledOnClickListener(false, 500L) {
                Analytics.log("level_key")
                Navigator.showForResult(this, RevealDialog::class.java, 1300)
            })
            findViewById<ImageView>(R.id.clearIv).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    Analytics.log("level_clear")
                    // Tiles go back newest first at their recorded positions, so each insertion
                    // sees the list as it was when that tile was picked. For example, from A B C D
                    // E, picking position 3 (D) and then position 3 again (E) leaves A B C.
                    // Inserting E at 3 and then D at 3 restores A B C D E.
                    selectedIndices.zip(selectedSlots).reversed().forEach { (index, slot) ->
                        answerAdapter.getData().add(index, (findViewById<WrapLinearLayout>(R.id.answerWll).getChildAt(slot) as TextView).text.toString())
                    }
                    (0 until answer.length).forEach {
                        val tv = findViewById<WrapLinearLayout>(R.id.answerWll).getChildAt(it) as TextView
                        tv.text = ""
                        tv.isSelected = false
                    }
                    selectedIndices.clear()
                    selectedSlots.clear()
                    // Many tiles may have been inserted, so the whole grid is refreshed.
                    answerAdapter.notifyDataSetChanged()
                }
            })
            findViewById<ImageView>(R.id.deleteIv).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    Analytics.log("level_delete")
                    // Undoes only the newest placement by popping the last entry of both lists.
                    // Boxes filled earlier keep their letters.
                    if (selectedIndices.isNotEmpty()) {
                        answerAdapter.getData().add(
                            selectedIndices.last(),
                            (findViewById<WrapLinearLayout>(R.id.answerWll).getChildAt(selectedSlots.last()) as TextView).text.toString()
                        )
                        answerAdapter.notifyItemInserted(selectedIndices.last())
                        val textView =
                            findViewById<WrapLinearLayout>(R.id.answerWll).getChildAt(selectedSlots.last()) as TextView
                        textView.text = ""
                        textView.tag = selectedSlots.last()
                        textView.isSelected = false
                        selectedIndices.removeLast()
                        selectedSlots.removeLast()
                    }
                }
            })
        }
    }

    /**
     * Reads the boxes in order. Empty boxes add nothing, so sb is shorter than answer until every
     * box is filled. A full, matching row counts as correct, a full, different row opens
     * IncorrectDialog (1100), and a partial row does nothing.
     */
    private fun checkResult() {
        val sb = StringBuilder()
        (0 until answer.length).forEach {
            sb.append((findViewById<WrapLinearLayout>(R.id.answerWll).getChildAt(it) as TextView).text.toString())
        }
        if (answer == sb.toString()) {
            // Marks the quiz solved and stores it off the main thread, then opens CorrectDialog
            // (1000) on the main thread. A null quiz returns from the launch before the dialog
            // opens.
            GlobalScope.launch(Dispatchers.Default) {
                quiz?.solved = true

                quizViewModel.updateQuiz(quiz ?: return@launch)

                withContext(Dispatchers.Main) {
                    Navigator.showForResult(this@GameActivity, CorrectDialog::class.java, 1000)
                }
            }
        } else if (answer.length == sb.length) {
            Navigator.showForResult(this, IncorrectDialog::class.java, 1100)
        }
    }

    /**
     * Dispatches by request code: 100 refreshes the coins and the gift, 1000 is the correct-answer
     * dialog, 1100 incorrect, 1300 reveal, 1400 reminder and 1600 rating. Results for 1700 (gift)
     * and 2200 (reward) reach only super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 100) {
            updateCoinsAndReward()
            showGiftIfNeeded()
        } else if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            val action = data?.getStringExtra("action") ?: ""
            // "ad" counts the answer without the interstitial or rating prompts, then shows the
            // ad. If no ad is ready, it opens AdUnavailableDialog and reloads the unit.
            if (action == "ad") {
                Analytics.log("click_correct_ad")
                onCorrectAnswer(false)
                if (!AdManager.isReady("dc2fa8bef1cf4bc3a424bb9b55bb4fe2")) {
                    Navigator.show(AdUnavailableDialog::class.java)
                    AdManager.load("dc2fa8bef1cf4bc3a424bb9b55bb4fe2")
                } else {
                    AdManager.show("dc2fa8bef1cf4bc3a424bb9b55bb4fe2")
                }
            } else if (action == "next") {
                // "next" counts the answer with its prompts and then loads the following level.
                onCorrectAnswer()
                index++
                loadQuiz(index)
            }
        } else if (requestCode == 1000) {
            // Only a result other than RESULT_OK reaches this branch. It counts the answer without
            // prompts and stays on the level. An OK result with some other action does nothing.
            onCorrectAnswer(false)
        } else if (requestCode == 1100 && resultCode == Activity.RESULT_OK) {
            // Accepting the incorrect-answer dialog shows that unit's ad. If no ad is ready, it
            // opens AdUnavailableDialog and reloads the unit.
            if (!AdManager.isReady("397d0374adcd4e1aae31e8fba485447f")) {
                Navigator.show(AdUnavailableDialog::class.java)
                AdManager.load("397d0374adcd4e1aae31e8fba485447f")
            } else {
                AdManager.show("397d0374adcd4e1aae31e8fba485447f")
            }
        } else if (requestCode == 1300 && resultCode == Activity.RESULT_OK) {
            // Charges one coin. A negative amount never opens the reward dialog. The two hint
            // presses fill up to two empty slots, and each checks the result.
            updateCoinsAndReward(-1)
            findViewById<View>(R.id.useHintTv).performClick()
            findViewById<View>(R.id.useHintTv).performClick()
        } else if (requestCode == 1400 && resultCode == Activity.RESULT_OK) {
            Analytics.log("click_remind_ad")
            // When the ad is shown, the reminder timer is not armed again. When no ad is ready,
            // the timer is armed for another three minutes.
            if (!AdManager.isReady("bd0716040449486481a9c1253f2dca48")) {
                Navigator.show(AdUnavailableDialog::class.java)
                handler.sendEmptyMessageDelayed(0, 3 * 60 * 1000L)
            } else {
                AdManager.show("bd0716040449486481a9c1253f2dca48")
            }
        } else if (requestCode == 1400) {
            // A declined reminder arms the three-minute timer again.
            handler.sendEmptyMessageDelayed(0, 3 * 60 * 1000L)
        } else if (requestCode == 1600 && resultCode == Activity.RESULT_OK) {
            // A rating of 4 or more tries the store app's market link, then the web store page,
            // then an empty Intent if neither resolves. A rating of 3 or less opens
            // FeedbackDialog.
            val count = data?.getIntExtra("count", 0) ?: 0
            if (count > 3) {//跳转应用商店评分
                var intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                val intent2 =
                    Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=$packageName"))
                intent2.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                val pm = Utils.getApp().packageManager
                val infos = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
                intent = if (infos.isNotEmpty()) {
                    intent
                } else {
                    if (Utils.getApp().packageManager.queryIntentActivities(intent2, PackageManager.MATCH_DEFAULT_ONLY)
                            .isNotEmpty()
                    ) intent2 else Intent()
                }
                Navigator.startIntent(intent)
            } else {
                Navigator.show(FeedbackDialog::class.java)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Runs once. The flag is set before the grant, so later calls (for example from a 100 result)
     * do nothing. The single run adds 100 coins, relabels the total and opens GiftDialog (1700).
     */
    fun showGiftIfNeeded() {
        if (!Prefs.getInstance().getBoolean("get_gift", false)) {
            Prefs.getInstance().putBoolean("get_gift", true)
            val coins = CoinManager.addCoins(100)
            findViewById<TextView>(R.id.coinTv).text = getString(R.string.total_coins, coins)
            Navigator.showForResult(this, GiftDialog::class.java, 1700)
        }
    }

    fun loadInterstitialAd() {
        // The callback calls this method again, so whenever AdManager invokes it, a newly loaded
        // handle replaces the field.
        interstitialAd = AdManager.loadInterstitial(AdManager.provider(), this, "995166977e9e411a9a815c1239453548") {
            loadInterstitialAd()
        }
    }

    fun loadNextInterstitialAd() {
        // Same reload pattern as loadInterstitialAd, for the handle used by countNextAndShowAd.
        nextInterstitialAd = AdManager.loadInterstitial(AdManager.provider(), this, "09d12fe7f13543d8a3dbe86e3ec8cfb0") {
            loadNextInterstitialAd()
        }
    }

    @SuppressLint("SetTextI18n")
    fun updateEarnVisibility() {
        if (AdManager.isReady("60b87d59549f4f4dbd4985959a4ee18a")) {
            earnCoins = (2..3).random()
            findViewById<TextView>(R.id.earnTv).text = getString(R.string.game_earn_coins, earnCoins)

            findViewById<View>(R.id.adCl).visibility = View.GONE
            findViewById<View>(R.id.earnCl).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.adCl).visibility = View.VISIBLE
            findViewById<View>(R.id.earnCl).visibility = View.GONE
        }
    }

    /**
     * The counter is stored in Prefs, so it carries across levels and launches. The 10th, 20th and
     * each later multiple of 10 press shows the interstitial.
     */
    fun countNextAndShowAd() {
        var count = Prefs.getInstance().getInt("next_count", 0)
        Prefs.getInstance().putInt("next_count", ++count)
        if (count % 10 == 0) {
            AdManager.show(nextInterstitialAd)
        }
    }

    @SuppressLint("SetTextI18n")
    fun updateCoinsAndReward(coins: Int = 0, showRewardDialog: Boolean = true) {
        val total = CoinManager.addCoins(coins)
        findViewById<TextView>(R.id.coinTv).text = getString(R.string.total_coins, total)

        if (coins > 0 && showRewardDialog) {
            Navigator.showForResult(bundleOf("coin" to coins), this, RewardDialog::class.java, 2200)
        }
    }

    /**
     * Each call raises the stored correct_count by one. It logs every count up to 20 and then
     * every tenth. Every 24th count logs an unlock event for total / 24 + 2, so 48 logs 4. With
     * showNext, every fifth count shows the interstitial, and count 7, which is not a multiple of
     * 5, opens RateDialog (1600).
     */
    fun onCorrectAnswer(showNext: Boolean = true) {
        var total = Prefs.getInstance().getInt("correct_count", 0)
        total++
        if (total <= 20 || total % 10 == 0) {
            Analytics.log(String.format(Locale.ENGLISH, "答对%d题", total))
        }
        if (total % 24 == 0) {
            Analytics.log(String.format(Locale.ENGLISH, "解锁第%d关", total / 24 + 2))
        }
        Prefs.getInstance().putInt("correct_count", total)
        if (showNext && total % 5 == 0) {
            AdManager.show(interstitialAd)
        } else if (showNext && total == 7) {
            Navigator.showForResult(this, RateDialog::class.java, 1600)
        }
    }
}
