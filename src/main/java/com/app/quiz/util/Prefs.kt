package com.app.quiz.util

import android.content.Context
import android.content.SharedPreferences
import com.blankj.utilcode.util.Utils

/** The app's settings and progress, in one SharedPreferences file; writes are committed at once. */
class Prefs private constructor(private val sp: SharedPreferences) {
    fun getBoolean(key: String, default: Boolean) = sp.getBoolean(key, default)
    fun getInt(key: String, default: Int) = sp.getInt(key, default)
    fun getLong(key: String, default: Long) = sp.getLong(key, default)
    fun putBoolean(key: String, value: Boolean) = sp.edit().putBoolean(key, value).commit()
    fun putInt(key: String, value: Int) = sp.edit().putInt(key, value).commit()

    companion object {
        fun getInstance() = Prefs(Utils.getApp().getSharedPreferences("prefs", Context.MODE_PRIVATE))
    }
}

/** The player's coins, kept in Prefs. */
object CoinManager {
    /** Adds [coins] (a negative amount spends) and returns the new balance. */
    fun addCoins(coins: Int): Int {
        val total = Prefs.getInstance().getInt("coins", 0) + coins
        Prefs.getInstance().putInt("coins", total)
        return total
    }
}
