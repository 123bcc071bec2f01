/*
 * Payload of SubmitSlotsResponse: a server message plus an Int success value, parsed by Gson.
 */
package com.velroro.dubaidesignweek.pojo.plan_visit

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SubmitSlotsResponseData(
    @SerializedName("msg")
    val msg: String,
    @SerializedName("success")
    val success: Int
)
