/*
 * Robolectric tests of the game screen's ads, driven through the adnet.AdNetwork object, whose
 * fill, ready, banner and shown state setUp resets before each test.
 */
package com.app.quiz.ui.game

import adnet.AdNetwork
import com.app.quiz.util.AdManager
import com.logo.quiz.funny.cool.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdsTest {
    @Before
    fun setUp() = resetOutsideServices()

    @Test
    fun earnButtonPlaysTheRewardedAdForItsCoins() {
        val game = open(3)
        // The earn label reads "+N". The test expects N to be 2 or 3, a tap to credit N coins at
        // once, and a start with request code 2200 carrying N as "coin".
        val coins = game.text(R.id.earnTv).removePrefix("+").toInt()
        assertTrue(coins in 2..3 && game.shown(R.id.earnCl) && !game.shown(R.id.adCl))
        game.click(R.id.earnCl)
        assertEquals("$coins coins", game.text(R.id.coinTv))
        val reward = shadowOf(game).nextStartedActivityForResult
        assertEquals(2200 to coins, reward.requestCode to reward.intent.getIntExtra("coin", 0))
        // With fill off no ad loads, so the screen must show the ad area in place of the earn
        // button.
        AdNetwork.fill = false
        val unfilled = open(3)
        assertFalse(unfilled.shown(R.id.earnCl))
        assertTrue(unfilled.shown(R.id.adCl))
    }

    @Test
    fun bannerFollowsTheScreenAndListenersGoWithIt() {
        val screen = launch(3)
        assertEquals(setOf(BANNER), AdNetwork.banners)
        // Pausing takes the banner off screen. After destroy no placement is ready and the
        // rewarded listener is gone, so a later reward adds no coins.
        screen.pause()
        assertEquals(emptySet<String>(), AdNetwork.banners)
        screen.resume().pause().stop().destroy()
        assertEquals(emptySet<String>(), AdNetwork.banners)
        assertFalse(AdNetwork.isReady(BANNER) || AdNetwork.isReady(INTERSTITIAL))
        AdManager.load(REWARDED)
        AdManager.show(REWARDED)
        assertEquals(0, prefs().getInt("coins", 0))
    }
}
