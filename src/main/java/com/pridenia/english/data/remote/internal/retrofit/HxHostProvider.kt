/*
 * Holds the current host for each of the four host kinds, starting at the Hosts defaults.
 * HxUrlCallAdapter reads these fields when a call is adapted, so a change affects only calls
 * adapted afterwards.
 */
package com.pridenia.english.data.remote.internal.retrofit

import com.pridenia.english.app.Hosts
import com.pridenia.english.data.local.internal.LocalDataSource

class HxHostProvider(private val localDataSource: LocalDataSource) {

  var api: String = Hosts.API
  var hxapi: String = Hosts.HXAPI
  var xcx: String = Hosts.XCX
  var up: String = Hosts.UP

  fun baseUrlLegacy(): String {
    return "https://$hxapi/api/v1.0/"
  }

  fun baseUrl(): String {
    return "https://$hxapi"
  }

  /**
   * Reloads all four hosts from local app data, and falls back to the default for any stored value
   * that is blank.
   */
  fun reset() {
    val appData = localDataSource.getAppData()
    api = appData.hostApi.ifBlank { Hosts.API }
    hxapi = appData.hostHxApi.ifBlank { Hosts.HXAPI }
    xcx = appData.hostXcx.ifBlank { Hosts.XCX }
    up = appData.hostUp.ifBlank { Hosts.UP }
  }
}
