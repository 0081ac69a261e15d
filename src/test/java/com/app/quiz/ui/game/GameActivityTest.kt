/*
 * Robolectric tests of the game screen itself: the level it opens, slots and tiles sized by the
 * answer, moving between levels, solved levels, hints, and letters moving between tiles and slots.
 * Each test starts from reset ad and billing state and from the Prefs values it writes itself.
 */
package com.app.quiz.ui.game

import adnet.AdNetwork
import android.view.ViewGroup
import android.widget.ImageView
import com.logo.quiz.funny.cool.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GameActivityTest {
    @Before
    fun setUp() = resetOutsideServices()

    /**
     * The resource id the logo drawable came from, so tests can tell the preview from the complete
     * logo.
     */
    private fun GameActivity.logo() = shadowOf(findViewById<ImageView>(R.id.logoIv).drawable).createdFromResId

    @Test
    fun opensLevel() {
        val game = open(3)
        assertEquals("3/30", game.text(R.id.labelTv))
        assertEquals(R.drawable.logo3, game.logo())
        // Level 3's answer is TIGER: five empty slots and 14 tiles, with each of its letters among
        // extra ones.
        assertEquals("_____", game.slots)
        assertEquals(14, game.tiles.size)
        assertEquals("EGIRT", game.tiles.filter { it in "TIGER" }.distinct().sorted().joinToString(""))
        assertEquals("0 coins", game.text(R.id.coinTv))
        assertTrue(game.shown(R.id.beforeIv) && game.shown(R.id.afterTv))
    }

    @Test
    fun slotsAndTilesFollowTheAnswer() {
        // Level 9 gets three slots and 14 tiles. Level 21's 15 slots raise the tiles to 21, so the
        // tile count grows with long answers.
        val dotted = open(9)
        assertEquals("___", dotted.slots)
        assertEquals(14, dotted.tiles.size)
        val long = open(21)
        assertEquals(15, long.slots.length)
        assertEquals(21, long.tiles.size)
    }

    @Test
    fun arrowsHideAtTheEndsOfAGroup() {
        // Level 1 hides the back arrow, and level 30, the last in the "/30" label, hides the
        // forward arrow.
        assertFalse(open(1).shown(R.id.beforeIv))
        assertTrue(open(1).shown(R.id.afterTv))
        assertFalse(open(30).shown(R.id.afterTv))
    }

    @Test
    fun movesBetweenLevelsWithAnInterstitialEveryTenthNext() {
        // next_count starts at 8. The first Next shows no ad, the second shows the next-level
        // interstitial, and that placement is loaded again afterwards.
        prefs().edit().putInt("next_count", 8).commit()
        val game = open(3)
        game.click(R.id.afterTv)
        assertEquals("4/30", game.text(R.id.labelTv))
        assertEquals(emptyList<String>(), AdNetwork.shown)
        game.click(R.id.beforeIv)
        assertEquals("3/30", game.text(R.id.labelTv))
        game.click(R.id.afterTv)
        assertEquals(listOf(NEXT_INTERSTITIAL), AdNetwork.shown)
        assertTrue(AdNetwork.isReady(NEXT_INTERSTITIAL))
        game.click(R.id.backIv)
        assertTrue(game.isFinishing)
    }

    @Test
    fun solvedLevelShowsItsAnswer() {
        prefs().edit().putBoolean("solved_3", true).commit()
        val game = open(3)
        assertEquals("TIGER", game.text(R.id.solvedTv))
        assertTrue(game.shown(R.id.solvedTv))
        listOf(R.id.answerWll, R.id.optionRecyclerView, R.id.useHintTv, R.id.clearIv, R.id.deleteIv)
            .forEach { assertFalse(game.shown(it)) }
        assertEquals(R.drawable.logo3_done, game.logo())
    }

    @Test
    fun plusPulsesUntilABonusWithinSixMinutes() {
        assertNotNull(open(3).findViewById<ImageView>(R.id.addIv).animation)
        // A bonus taken one minute ago, within the six minutes, stops the pulsing of the plus
        // button.
        prefs().edit().putLong("bonus_millis", System.currentTimeMillis() - 60_000).commit()
        assertNull(open(3).findViewById<ImageView>(R.id.addIv).animation)
    }

    @Test
    fun rightAnswerIsSavedAndOpensCorrectDialog() {
        val game = open(3)
        game.type("TIGE")
        // Four letters leave one slot empty, so nothing opens yet. The fifth opens CorrectDialog
        // with request 1000, and the solved state survives reopening the level.
        assertNull(game.nextForResult(1))
        game.type("R")
        assertEquals("CorrectDialog" to 1000, game.nextForResult())
        assertTrue(game.shown(R.id.solvedTv))
        assertTrue(open(3).shown(R.id.solvedTv))
    }

    @Test
    fun wrongAnswerOpensIncorrectDialogAndAFullAnswerTakesNoHint() {
        val game = open(3)
        // A full wrong answer opens IncorrectDialog (1100). A hint then has no empty slot to fill,
        // so the slots stay REGIT and 9 of the 14 tiles remain.
        game.type("REGIT")
        assertEquals("IncorrectDialog" to 1100, game.nextForResult())
        game.click(R.id.useHintTv)
        assertEquals("REGIT", game.slots)
        assertEquals(9, game.tiles.size)
        assertNull(game.nextForResult(1))
    }

    @Test
    fun lettersGoBackToTheirTiles() {
        val game = open(9)
        // Delete, clear and a tap on a filled slot each put letters back into their old tile
        // positions, so the list equals the saved copy.
        val tiles = game.tiles
        game.tapAt(13)
        game.click(R.id.deleteIv)
        assertEquals("___" to tiles, game.slots to game.tiles)
        game.tapAt(13)
        game.tapAt(0)
        game.click(R.id.clearIv)
        assertEquals("___" to tiles, game.slots to game.tiles)
        game.tapAt(5)
        game.findViewById<ViewGroup>(R.id.answerWll).getChildAt(0).performClick()
        assertEquals("___" to tiles, game.slots to game.tiles)
    }

    @Test
    fun lettersGoBackFromAnySlotInAnyOrder() {
        val game = open(9)
        val tiles = game.tiles
        fun slot(i: Int) = game.findViewById<ViewGroup>(R.id.answerWll).getChildAt(i).performClick().also { idle() }
        game.tapAt(13); game.tapAt(0); slot(0); slot(1)
        assertEquals("___" to tiles, game.slots to game.tiles)
        // A taken tile leaves the list, so two taps at position 0 take the first two tiles. After
        // slot 0 is freed and refilled, delete must leave only tiles[1] in the middle slot. Clear
        // returns every letter, possibly in another order, hence the sorted comparison.
        game.tapAt(0); game.tapAt(0); slot(0); game.tapAt(0)
        game.click(R.id.deleteIv)
        assertEquals("_${tiles[1]}_", game.slots)
        game.click(R.id.clearIv)
        assertEquals("___" to tiles.sorted(), game.slots to game.tiles.sorted())
    }

    @Test
    fun hintFillsOneSlotWithItsLetter() {
        val game = open(3)
        game.click(R.id.useHintTv)
        val filled = game.slots.indexOfFirst { it != '_' }
        assertEquals("TIGER"[filled], game.slots[filled])
        assertEquals(4, game.slots.count { it == '_' })
        assertEquals(13, game.tiles.size)
    }
}
