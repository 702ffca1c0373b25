/*
 * Gson mapping of the heartbeat reply: an action string plus an optional playlist and fallback
 * item.
 */
package com.zenretor.player

import com.google.gson.annotations.SerializedName

data class HeartbeatResponse(
    @SerializedName("action") val action: String,
    @SerializedName("playlist") val playlist: List<MediaItemData>?,
    @SerializedName("fallback") val fallback: MediaItemData?
)
