/*
 * Default host names, used when no override is stored locally.
 */
package com.pridenia.english.app

object Hosts {
  const val API = "api.englishapp.example"
  const val HXAPI = "mainapi.englishapp.example"
  const val UP = "dup.englishapp.example"
  const val XCX = "xcx.englishapp.example"
}
