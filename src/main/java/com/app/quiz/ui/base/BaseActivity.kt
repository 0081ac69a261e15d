package com.app.quiz.ui.base

import android.app.Activity
import android.content.Intent
import androidx.activity.ComponentActivity

/** Base of the app's screens. */
open class BaseActivity : ComponentActivity() {
    /** Opens [cls]; coming back reaches onActivityResult with request code 100. */
    fun start(cls: Class<out Activity>) = startActivityForResult(Intent(this, cls), 100)
}
