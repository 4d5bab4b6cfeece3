package com.pridenia.english.app

object Config {
    object Test {
        /**
         * Test switch for the login page; off in the app.
         */
        const val useCachedKey = false
    }
}
