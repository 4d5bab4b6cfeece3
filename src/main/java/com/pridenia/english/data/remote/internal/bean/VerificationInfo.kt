/*
 * A one-field request carrying a nullable cellphone number, which Android can pass through a
 * Parcel.
 */
package com.pridenia.english.data.remote.internal.bean

import android.os.Parcel
import android.os.Parcelable

class VerificationInfo {

  data class Request(
    var cellphone: String?,
  ) : Parcelable {

    /**
     * Must read exactly what writeToParcel writes, one string.
     */
    constructor(parcel: Parcel) : this(
      parcel.readString(),
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
      parcel.writeString(cellphone)
    }

    override fun describeContents(): Int {
      return 0
    }

    /**
     * The companion is named CREATOR so that Android can find it when rebuilding the object.
     */
    companion object CREATOR : Parcelable.Creator<Request> {
      override fun createFromParcel(parcel: Parcel): Request {
        return Request(parcel)
      }

      override fun newArray(size: Int): Array<Request?> {
        return arrayOfNulls(size)
      }
    }
  }
}
