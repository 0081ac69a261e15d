package com.app.quiz

import android.app.Application
import com.blankj.utilcode.util.Utils

/** Sets up utilcodex, which the screens use for navigation, sizes and logging. */
class App : Application() {
    override fun onCreate() {
        super.onCreate()
        Utils.init(this)
    }
}
