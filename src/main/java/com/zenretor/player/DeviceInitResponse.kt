/*
 * Gson mapping of the device registration reply; code is nullable because the server may omit it.
 */
package com.zenretor.player

import com.google.gson.annotations.SerializedName

data class DeviceInitResponse(
    @SerializedName("status") val status: String,
    @SerializedName("code") val code: String?,
    @SerializedName("linked") val linked: Boolean
)
