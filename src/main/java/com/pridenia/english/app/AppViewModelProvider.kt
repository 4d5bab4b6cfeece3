/*
 * Extension functions that reach the application-wide ViewModelProvider held by
 * EnglishApplication, from a Context or a Fragment.
 */
package com.pridenia.english.app

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

fun Context.getAppViewModelProvider(): ViewModelProvider {
  // The cast throws ClassCastException if the application object is not EnglishApplication.
  return (applicationContext as EnglishApplication).viewModelProvider
}

fun Fragment.getAppViewModelProvider(): ViewModelProvider {
  return requireContext().getAppViewModelProvider()
}
