package com.app.quiz.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.app.quiz.bean.Quiz
import com.app.quiz.util.Prefs
import com.logo.quiz.funny.cool.R

/**
 * The levels: line N of res/raw/levels.csv is level N (answer,preview,complete); whether a level is
 * solved is kept in Prefs.
 */
class QuizViewModel(application: Application) : AndroidViewModel(application) {
    private val levels by lazy { application.resources.openRawResource(R.raw.levels).bufferedReader().readLines() }
    private val liveData = mutableMapOf<Int, MutableLiveData<Quiz>>()

    /** Level [id], or no value when there is no such level. */
    fun quizOf(id: Int): LiveData<Quiz> = MutableLiveData<Quiz>().also { live ->
        liveData[id] = live
        levels.getOrNull(id - 1)?.split(",")?.let {
            live.value = Quiz(id, it[0], it[1], it[2], Prefs.getInstance().getBoolean("solved_$id", false))
        }
    }

    /** Saves whether the level is solved and hands it to the LiveData that showed it. */
    fun updateQuiz(quiz: Quiz) {
        Prefs.getInstance().putBoolean("solved_${quiz.id}", quiz.solved)
        liveData[quiz.id]?.postValue(quiz)
    }
}
