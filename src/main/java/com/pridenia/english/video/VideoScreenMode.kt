/*
 * Two display modes for the video view: small or full screen.
 */
package com.pridenia.english.video

enum class VideoScreenMode {
    Small,
    Full
}
