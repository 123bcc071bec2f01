/*
 * One visit slot parsed by Gson; planned is a var, so callers can change it after parsing.
 */
package com.velroro.dubaidesignweek.pojo.plan_visit

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Slot(
    @SerializedName("date")
    val date: String,
    @SerializedName("id")
    val id: String,
    @SerializedName("planned")
    var planned: Boolean,
    @SerializedName("title")
    val title: String
)
