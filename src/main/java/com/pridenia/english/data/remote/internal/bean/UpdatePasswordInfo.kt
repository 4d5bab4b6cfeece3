/*
 * A password-update request of four nullable strings that Android can pass through a Parcel.
 */
package com.pridenia.english.data.remote.internal.bean

import android.os.Parcel
import android.os.Parcelable

class UpdatePasswordInfo {

  data class Request(
    var cellphone: String?,
    var password: String?,
    var verify_password: String?,
    var code: String?,
  ) : Parcelable {

    /**
     * Reads the fields in the same order writeToParcel writes them; changing the order in either
     * one swaps values on the way back.
     */
    constructor(parcel: Parcel) : this(
      parcel.readString(),
      parcel.readString(),
      parcel.readString(),
      parcel.readString(),
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
      parcel.writeString(cellphone)
      parcel.writeString(password)
      parcel.writeString(verify_password)
      parcel.writeString(code)
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
      return 0
    }

    /**
     * Android finds the creator through the static field named CREATOR, which this named companion
     * provides.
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
