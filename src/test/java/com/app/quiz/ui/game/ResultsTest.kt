/*
 * Robolectric tests of what the game screen does with results from the screens it opens, and of
 * the request codes it uses: 1000 correct, 1100 incorrect, 1300 reveal, 1400 reminder, 1600
 * rating, 1700 gift, and 100 for the store and task screens. Results are fed back through
 * receiveResult as if the opened screen had closed, and the dialogs are checked for the extras the
 * game reads.
 */
package com.app.quiz.ui.game

import adnet.AdNetwork
import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.widget.RatingBar
import billing.Billing
import com.app.quiz.ui.dialog.CorrectDialog
import com.app.quiz.ui.dialog.IncorrectDialog
import com.app.quiz.ui.dialog.RateDialog
import com.app.quiz.ui.dialog.RemindDialog
import com.app.quiz.ui.dialog.RevealDialog
import com.app.quiz.ui.dialog.RewardDialog
import com.app.quiz.ui.store.StoreActivity
import com.logo.quiz.funny.cool.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** What the screens that GameActivity opens give back, and what it does with that. */
@RunWith(RobolectricTestRunner::class)
class ResultsTest {
    @Before
    fun setUp() = resetOutsideServices()

    /**
     * Solves level 3 and consumes the CorrectDialog start, so later nextForResult calls see only
     * what result handling opens.
     */
    private fun solvedTiger() = open(3).apply {
        type("TIGER")
        assertEquals("CorrectDialog" to 1000, nextForResult())
    }

    private fun action(name: String) = Intent().putExtra("action", name)

    @Test
    fun firstOpenGivesTheGiftOnce() {
        // With no page extra the launch counts as a first run: it grants 100 coins and opens the
        // gift dialog, and a second such launch adds nothing. With page "game" the task screen
        // opens instead.
        val first = open(3, page = null)
        assertEquals("100 coins", first.text(R.id.coinTv))
        assertEquals("GiftDialog" to 1700, first.nextForResult())
        assertEquals("100 coins", open(3, page = null).text(R.id.coinTv))
        assertEquals("TaskActivity" to 100, open(3, page = "game").nextForResult())
    }

    @Test
    fun revealChargesACoinForTwoLetters() {
        // Starting from 10 coins, OK on the reveal dialog costs one coin and fills two slots,
        // leaving 3 empty. The hint fills a fourth, and a second reveal fills the last two, which
        // solves the level without opening another reveal dialog.
        prefs().edit().putInt("coins", 10).commit()
        val game = open(3)
        game.click(R.id.revealTv)
        assertEquals("RevealDialog" to 1300, game.nextForResult())
        game.result(RevealDialog::class.java, RESULT_OK)
        assertEquals("9 coins", game.text(R.id.coinTv))
        assertEquals(3, game.slots.count { it == '_' })
        game.click(R.id.useHintTv)
        game.result(RevealDialog::class.java, RESULT_OK)
        assertEquals("CorrectDialog" to 1000, game.nextForResult())
        assertNull(game.nextForResult(20))
    }

    @Test
    fun nextAfterACorrectAnswerCountsItWithAnInterstitialAtFiveAndRatingAtSeven() {
        // correct_count starts at 4. The first Next moves to level 4 and shows the interstitial,
        // which is then loaded again. The second Next opens nothing, and the third opens the
        // rating dialog (1600) with no further interstitial.
        prefs().edit().putInt("correct_count", 4).commit()
        val game = solvedTiger()
        game.result(CorrectDialog::class.java, RESULT_OK, action("next"))
        assertEquals("4/30", game.text(R.id.labelTv))
        assertEquals(listOf(INTERSTITIAL), AdNetwork.shown)
        assertEquals(true, AdNetwork.isReady(INTERSTITIAL))
        game.result(CorrectDialog::class.java, RESULT_OK, action("next"))
        assertNull(game.nextForResult(1))
        game.result(CorrectDialog::class.java, RESULT_OK, action("next"))
        assertEquals("RateDialog" to 1600, game.nextForResult())
        assertEquals(listOf(INTERSTITIAL), AdNetwork.shown)
    }

    @Test
    fun adOrOtherCloseOfCorrectDialogCountsWithoutPrompts() {
        // Ad, ad and cancel still count as three correct answers, from 4 to 7, but open no rating
        // dialog and stay on level 3. The second ad request finds no ready ad, so it starts the
        // unavailable notice without asking for a result, and the ad is loaded again.
        prefs().edit().putInt("correct_count", 4).commit()
        val game = solvedTiger()
        game.result(CorrectDialog::class.java, RESULT_OK, action("ad"))
        assertEquals(listOf(CORRECT_AD), AdNetwork.shown)
        game.result(CorrectDialog::class.java, RESULT_OK, action("ad"))
        assertEquals("AdUnavailableDialog", game.nextStarted())
        assertEquals(true, AdNetwork.isReady(CORRECT_AD))
        game.result(CorrectDialog::class.java, RESULT_CANCELED)
        assertEquals(7, prefs().getInt("correct_count", 0))
        assertNull(game.nextForResult(1))
        assertEquals("3/30", game.text(R.id.labelTv))
    }

    @Test
    fun okOnIncorrectDialogShowsItsAdOrReportsItUnavailable() {
        // The same pattern for the wrong-answer ad: shown on the first OK, reported unavailable on
        // the second, and loaded again afterwards.
        val game = open(3)
        game.type("REGIT")
        game.nextForResult()
        game.result(IncorrectDialog::class.java, RESULT_OK)
        assertEquals(listOf(WRONG_AD), AdNetwork.shown)
        game.result(IncorrectDialog::class.java, RESULT_OK)
        assertEquals("AdUnavailableDialog", game.nextStarted())
        assertEquals(true, AdNetwork.isReady(WRONG_AD))
    }

    @Test
    fun coinsAndButtonsOpenTheirScreensUnlessVip() {
        // After the store closes, the screen reads back the 50 coins written meanwhile and grants
        // the 100-coin gift that the page extra had skipped at launch, giving 150. Buying vip
        // later hides the cash and sign-in buttons.
        val game = open(3)
        game.click(R.id.coinTv)
        assertEquals("StoreActivity" to 100, game.nextForResult())
        prefs().edit().putInt("coins", 50).commit()
        game.result(StoreActivity::class.java, RESULT_CANCELED)
        assertEquals("150 coins", game.text(R.id.coinTv))
        assertEquals("GiftDialog" to 1700, game.nextForResult())
        game.click(R.id.cashCl)
        assertEquals("CashTaskActivity" to 100, game.nextForResult())
        game.click(R.id.signInIv)
        assertEquals("TaskActivity" to 100, game.nextForResult())
        Billing.purchased = setOf("vip")
        val vip = open(3)
        assertFalse(vip.shown(R.id.cashCl) || vip.shown(R.id.signInIv))
    }

    @Test
    fun reminderOpensAfterThreeMinutesWhileOnTop() {
        // After 180 s of idling with the game on top, the reminder opens. OK on it with no ready
        // ad reports the ad unavailable. Once another activity has started, three more minutes
        // open nothing.
        val game = open(3)
        idle(180_000)
        assertEquals("RemindDialog" to 1400, game.nextForResult())
        AdNetwork.ready.clear()
        game.result(RemindDialog::class.java, RESULT_OK)
        assertEquals("AdUnavailableDialog", game.nextStarted())
        idle(180_000)
        assertEquals("RemindDialog" to 1400, game.nextForResult())
        game.result(RemindDialog::class.java, RESULT_CANCELED)
        Robolectric.buildActivity(StoreActivity::class.java).setup()
        idle(180_000)
        assertNull(game.nextForResult(1))
    }

    @Test
    fun ratingAboveThreeOpensTheStorePageElseFeedback() {
        // Starting at 6, the next Next is the seventh correct answer and opens the rating dialog.
        // Three stars open feedback. Five stars with no registered handler start no page. With
        // four stars, the loop first registers only the first page form and expects it; it then
        // adds the market form and expects that, so the market form wins when both resolve.
        prefs().edit().putInt("correct_count", 6).commit()
        val game = solvedTiger()
        game.result(CorrectDialog::class.java, RESULT_OK, action("next"))
        assertEquals("RateDialog" to 1600, game.nextForResult())
        game.result(RateDialog::class.java, RESULT_OK, Intent().putExtra("count", 3))
        assertEquals("FeedbackDialog", game.nextStarted())
        game.result(RateDialog::class.java, RESULT_OK, Intent().putExtra("count", 5))
        assertNull(shadowOf(game).nextStartedActivity?.data)
        for (page in listOf("http://play.google.com/store/apps/details?id=", "market://details?id=")) {
            val view = Intent(Intent.ACTION_VIEW, Uri.parse(page + game.packageName))
            val handler = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "store"; name = "Store" } }
            shadowOf(game.packageManager).addResolveInfoForIntent(view, handler)
            game.result(RateDialog::class.java, RESULT_OK, Intent().putExtra("count", 4))
            assertEquals(view.data, shadowOf(game).nextStartedActivity.data)
        }
    }

    @Test
    fun dialogsGiveBackWhatTheGameReads() {
        // Checks what each dialog gives back by itself: OK on CorrectDialog gives action "next",
        // its second button gives "ad", RateDialog's OK gives the stars as "count", back gives
        // RESULT_CANCELED, and "coin" fills the message placeholder.
        val next = Robolectric.buildActivity(CorrectDialog::class.java).setup().get()
        next.findViewById<View>(R.id.okBtn).performClick()
        assertEquals(RESULT_OK to "next", shadowOf(next).resultCode to shadowOf(next).resultIntent.getStringExtra("action"))
        val ad = Robolectric.buildActivity(CorrectDialog::class.java).setup().get()
        ad.findViewById<View>(R.id.adBtn).performClick()
        assertEquals("ad", shadowOf(ad).resultIntent.getStringExtra("action"))
        val rate = Robolectric.buildActivity(RateDialog::class.java).setup().get()
        rate.findViewById<RatingBar>(R.id.rateBar).rating = 4f
        rate.findViewById<View>(R.id.okBtn).performClick()
        assertEquals(4, shadowOf(rate).resultIntent.getIntExtra("count", 0))
        val reveal = Robolectric.buildActivity(RevealDialog::class.java).setup().get()
        reveal.onBackPressed()
        assertEquals(RESULT_CANCELED to true, shadowOf(reveal).resultCode to reveal.isFinishing)
        val reward = Robolectric.buildActivity(RewardDialog::class.java, Intent().putExtra("coin", 3)).setup().get()
        assertEquals("You earned 3 coins!", reward.findViewById<android.widget.TextView>(R.id.messageTv).text.toString())
    }
}
