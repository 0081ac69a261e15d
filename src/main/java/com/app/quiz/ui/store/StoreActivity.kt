package com.app.quiz.ui.store

import android.os.Bundle
import android.widget.TextView
import com.app.quiz.ui.base.BaseActivity
import com.logo.quiz.funny.cool.R

/** The coin store. Its goods are sold through the app store's billing, which this build leaves out, so it shows its title. */
class StoreActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { setText(R.string.store) })
    }
}
