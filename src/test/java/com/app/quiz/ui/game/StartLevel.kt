package com.app.quiz.ui.game

import android.graphics.Bitmap
import android.graphics.Canvas
import com.logo.quiz.funny.cool.R
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app's game screen with the level given as -Did=N (README's start command), as the level
 * list starts it, prints what the screen shows and saves it as target/level-N.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartLevel {
    @Test
    fun start() {
        val id = System.getProperty("id", "1").toInt()
        val game = open(id, System.getProperty("page"))
        println("level ${game.text(R.id.labelTv)}, ${game.text(R.id.coinTv)}, slots ${game.slots}, tiles ${game.tiles}")
        if (game.shown(R.id.solvedTv)) println("solved: ${game.text(R.id.solvedTv)}")
        val root = game.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/level-$id.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen saved as target/level-$id.png")
    }
}
