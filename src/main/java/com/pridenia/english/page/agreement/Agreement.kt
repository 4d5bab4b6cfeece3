/*
 * Defines remote and bundled-asset addresses for the service agreement and privacy policy pages;
 * the agreement fragment loads the remote ones.
 */
package com.pridenia.english.page.agreement

const val SERVICE_AGREEMENT = "https://docs.example/app/html/protocol/HXXUserProtocol.html"

const val SERVICE_AGREEMENT_LOCAL = "file:///android_asset/HXXUserProtocol.html"

const val PRIVACY_AGREEMENT = "https://docs.example/app/html/protocol/HXXPrivatePolicy.html"

const val PRIVACY_AGREEMENT_LOCAL = "file:///android_asset/HXXPrivatePolicy.html"
