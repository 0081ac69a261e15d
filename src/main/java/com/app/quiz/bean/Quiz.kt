package com.app.quiz.bean

/** One level: its answer, the image files of its preview and of its complete logo, and whether it is solved. */
class Quiz(val id: Int, val answer: String?, val preview: String?, val complete: String?, var solved: Boolean)
