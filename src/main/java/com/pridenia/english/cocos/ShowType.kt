/*
 * Two display modes for a view: Normal, and WithCamera, which also shows the camera.
 */
package com.pridenia.english.cocos

enum class ShowType {

    Normal,

    WithCamera;

}
