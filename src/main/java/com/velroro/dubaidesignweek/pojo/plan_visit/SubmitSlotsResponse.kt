package com.velroro.dubaidesignweek.pojo.plan_visit

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

/**
 * Same envelope as LorlaTraResponse; this Boolean success is distinct from the nested Int
 * success.
 */
@Keep
data class SubmitSlotsResponse (
    @SerializedName("data")
    val data: SubmitSlotsResponseData,
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("errorCode")
    var errorCode: Int,
    @SerializedName("errors")
    val errors: ArrayList<String>
    )
