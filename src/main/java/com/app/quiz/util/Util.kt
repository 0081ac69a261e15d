package com.app.quiz.util

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import billing.Billing
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SizeUtils

/** Opens screens, for a result from the given activity or else from the screen on top. */
object Navigator {
    fun showForResult(activity: Activity, cls: Class<out Activity>, requestCode: Int) =
        ActivityUtils.startActivityForResult(activity, cls, requestCode)

    fun showForResult(extras: Bundle, activity: Activity, cls: Class<out Activity>, requestCode: Int) =
        ActivityUtils.startActivityForResult(extras, activity, cls, requestCode)

    fun show(cls: Class<out Activity>) = ActivityUtils.startActivity(cls)

    /** Starts [intent] if some app can handle it; an Intent that nothing handles is only logged. */
    fun startIntent(intent: Intent) = ActivityUtils.startActivity(intent)
}

/** Tells which of the app's screens is on top. */
class ActivityTaskManager private constructor() {
    val topActivity: Activity get() = ActivityUtils.getTopActivity()

    companion object {
        private val instance = ActivityTaskManager()
        fun getInstance() = instance
    }
}

/** Records what the player does; the events go to the log. */
object Analytics {
    fun log(event: String) = LogUtils.d("event", event)
}

/** Runs [action] at most once per [duration] ms, for this view, or for all such views when [isGlobal]. */
class ThrottledOnClickListener(isGlobal: Boolean, duration: Long, private val action: (View) -> Unit) :
    ClickUtils.OnDebouncingClickListener(isGlobal, duration) {
    override fun onDebouncingClick(v: View) = action(v)
}

fun dp(value: Float) = SizeUtils.dp2px(value)

/** Whether the player bought VIP, as the app store's billing answers it. */
fun isVip() = Billing.isPurchased("vip")
