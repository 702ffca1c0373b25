package com.zenretor.player

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

// --- COMUNICACIÓN CON SERVIDOR ---
// Define los métodos HTTP que usará la aplicación para conectar con el servidor PHP
interface ApiService {
    // Registra el dispositivo y obtiene su código de vinculación
    @FormUrlEncoded
    @POST("api/device_init.php")
    fun registrarDispositivo(@Field("uid") uid: String): Call<DeviceInitResponse>

    // Reporta el estado del dispositivo y verifica si hay nuevos comandos o publicidad
    @FormUrlEncoded
    @POST("api/heartbeat.php")
    fun enviarLatido(@Field("uid") uid: String, @Field("version") version: String): Call<HeartbeatResponse>

    // Verifica si existe una actualización disponible en la URL indicada
    @GET
    fun checkUpdate(@Url url: String): Call<UpdateCheckResponse>
}
