package com.velroro.dubaidesignweek.pojo.push_notification

import android.os.Parcel
import android.os.Parcelable

data class PushNotificationObject(val id: String?, val type: String?, val category: String?) : Parcelable {
    /**
     * Fields are read back in the same order writeToParcel writes them: id, type, then category.
     * Any of them may be null, since writeString and readString both carry null.
     */
    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString(), parcel.readString()) {}

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(type)
        parcel.writeString(category)
    }

    companion object CREATOR : Parcelable.Creator<PushNotificationObject> {
        override fun createFromParcel(parcel: Parcel): PushNotificationObject {
            return PushNotificationObject(parcel)
        }

        override fun newArray(size: Int): Array<PushNotificationObject?> {
            return arrayOfNulls(size)
        }
    }
}
