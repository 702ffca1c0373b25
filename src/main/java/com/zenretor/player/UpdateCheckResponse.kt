/*
 * Gson mapping of an update check reply: the available versionCode and the APK URL.
 */
package com.zenretor.player

import com.google.gson.annotations.SerializedName

data class UpdateCheckResponse(
    @SerializedName("versionCode") val versionCode: Int,
    @SerializedName("url") val url: String
)
