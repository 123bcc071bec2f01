package com.velroro.dubaidesignweek.pojo.plan_visit

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * success here is an Int, unlike the Boolean success on LorlaTraResponse.
 */
@Keep
data class Data(
    @SerializedName("daily_slot_titles")
    val dailySlotTitles: List<String>,
    @SerializedName("slots")
    val slots: List<Slot>,
    @SerializedName("success")
    val success: Int
)
