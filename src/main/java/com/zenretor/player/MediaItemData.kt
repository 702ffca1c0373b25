/*
 * Gson mapping of one playlist entry; every text field is nullable, so callers must handle missing
 * values.
 */
package com.zenretor.player

import com.google.gson.annotations.SerializedName

data class MediaItemData(
    @SerializedName("nombre") val nombre: String?,
    @SerializedName("url") val url: String?,
    @SerializedName("hash") val hash: String?,
    @SerializedName("tipo") val tipo: String?,
    @SerializedName("duracion") val duracion: Int = 10
)
