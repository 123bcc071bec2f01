/*
 * Gson response envelope for the plan-visit slot list: the Boolean success, errorCode and errors
 * sit beside the Data payload.
 */
package com.velroro.dubaidesignweek.pojo.plan_visit

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

@Keep
data class LorlaTraResponse(
    @SerializedName("data")
    val data: Data,
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("errorCode")
    var errorCode: Int,
    @SerializedName("errors")
    val errors: ArrayList<String>
)
