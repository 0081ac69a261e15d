package com.app.quiz.ui.task

import android.os.Bundle
import android.widget.TextView
import com.app.quiz.ui.base.BaseActivity
import com.logo.quiz.funny.cool.R

/** The rewards tasks; the game screen only opens it, so it shows its title. */
class TaskActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { setText(R.string.tasks) })
    }
}

/** The cash tasks; the game screen only opens it, so it shows its title. */
class CashTaskActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { setText(R.string.cash_tasks) })
    }
}
