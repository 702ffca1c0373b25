/*
 * Turns the device into a signage player that registers with a server under a persistent UID and
 * shows a link code with its QR until the server reports it as linked. It then sends a heartbeat
 * every 30 s, loads the returned playlist or fallback, and rotates through the items. All timers
 * and Retrofit callbacks run on one main-thread handler, which is the only place that reads or
 * writes the playlist state. Registration, heartbeat and rotation each reschedule themselves
 * through that handler.
 */
package com.zenretor.player

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.net.URL
import java.util.UUID
import kotlin.concurrent.thread

// Pantalla principal: vincula el televisor con un código, reporta su estado y rota la publicidad
class MainActivity : Activity() {

    private val handler = Handler(Looper.getMainLooper())
    private val prefs by lazy { getSharedPreferences("ZenreTor_Config", MODE_PRIVATE) }
    private val serverUrl by lazy { prefs.getString("SERVER_URL", null) ?: "http://localhost:8080/" }
    private val paquete by lazy { packageManager.getPackageInfo(packageName, 0) }
    private lateinit var api: ApiService
    private lateinit var uid: String
    private var lista = listOf<MediaItemData>()
    private var indice = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The UID is generated once and persisted, so later launches report the same identity.
        uid = prefs.getString("UID", null) ?: UUID.randomUUID().toString().also { prefs.edit().putString("UID", it).apply() }
        // The callback executor posts each response to the main handler, so callbacks can touch
        // views directly.
        api = Retrofit.Builder().baseUrl(serverUrl).addConverterFactory(GsonConverterFactory.create())
            .callbackExecutor { handler.post(it) }.build().create(ApiService::class.java)
        vista<TextView>(R.id.tvSoporteID).text = "ID: $uid"
        mostrarEstado("Conectando...")
        registrar()
    }

    override fun onDestroy() {
        // Drops pending registrar, latido and rotar posts so none of them runs after destruction.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    private fun registrar() {
        pedir(api.registrarDispositivo(uid)) { datos ->
            val codigo = datos?.code
            when {
                // Returning here skips the 10 s retry below, so registration stops and the
                // heartbeat loop takes over. Unlinked or failed replies retry every 10 s.
                datos?.linked == true -> return@pedir latido()
                codigo == null -> mostrarEstado("Sin conexión")
                else -> {
                    mostrar(R.id.layoutVinculacion)
                    vista<TextView>(R.id.tvCodigo).text = codigo
                    val qr = QRCodeWriter().encode(codigo, BarcodeFormat.QR_CODE, 400, 400)
                    // The BitMatrix is indexed [x, y], and the array is row-major: index 401 gives
                    // x = 1, y = 1.
                    val pixeles = IntArray(400 * 400) { if (qr[it % 400, it / 400]) Color.BLACK else Color.WHITE }
                    vista<ImageView>(R.id.qrCodeView).setImageBitmap(Bitmap.createBitmap(pixeles, 400, 400, Bitmap.Config.ARGB_8888))
                }
            }
            handler.postDelayed({ registrar() }, 10000)
        }
    }

    // Cada 30 s; un fallo deja lo que se muestra
    private fun latido() {
        // Rescheduled before the request, so a failed heartbeat never stops the loop.
        handler.postDelayed({ latido() }, 30000)
        pedir(api.enviarLatido(uid, paquete.versionName ?: "")) { datos ->
            if (datos == null) {
                if (lista.isEmpty()) mostrarEstado("Sin conexión")
                return@pedir
            }
            // An update is installed only when the server's versionCode exceeds the installed one.
            if (datos.action == "update") pedir(api.checkUpdate(serverUrl + "api/check_update.php")) {
                if (it != null && it.versionCode > paquete.versionCode) UpdateManager(this).descargarYActualizar(it.url)
            }
            // A null or empty playlist falls back to a one-item list, or to an empty list when
            // there is no fallback.
            val nueva = datos.playlist.takeUnless { it.isNullOrEmpty() } ?: listOfNotNull(datos.fallback)
            // Una lista nueva empieza por su primer elemento
            if (nueva != lista || nueva.isEmpty()) {
                lista = nueva
                indice = 0
                handler.removeCallbacks(rotar)
                rotar.run()
            }
        }
    }

    private val rotar: Runnable = Runnable {
        if (lista.isEmpty()) return@Runnable mostrarEstado("Esperando contenido...")
        val item = lista[indice]
        // The index advances before the item is shown and wraps around: with 3 items it goes 0, 1,
        // 2, 0.
        indice = (indice + 1) % lista.size
        when (item.tipo) {
            "video" -> vista<VideoView>(R.id.playerView).run { mostrar(id); setVideoPath(item.url); start() }
            "web" -> vista<WebView>(R.id.webView).run { mostrar(id); loadUrl(item.url ?: "") }
            else -> vista<ImageView>(R.id.imgView).run {
                mostrar(id)
                thread {
                    // The download runs off the main thread. Any failure yields null, which clears
                    // the image.
                    val imagen = runCatching { URL(item.url).openStream().use { BitmapFactory.decodeStream(it) } }.getOrNull()
                    handler.post { setImageBitmap(imagen) }
                }
            }
        }
        // Duration is in seconds: 15 schedules the next item after 15000 ms.
        handler.postDelayed(rotar, item.duracion * 1000L)
    }

    private fun mostrarEstado(texto: String) {
        mostrar(R.id.layoutCarga)
        vista<TextView>(R.id.tvEstado).text = texto
    }

    /**
     * Exactly one of the five views stays visible and the rest become GONE.
     */
    private fun mostrar(visible: Int) {
        for (id in listOf(R.id.imgView, R.id.playerView, R.id.webView, R.id.layoutCarga, R.id.layoutVinculacion)) {
            vista<View>(id).visibility = if (id == visible) View.VISIBLE else View.GONE
        }
    }

    private fun <T : View> vista(id: Int): T = findViewById<T>(id)!!

    /**
     * A null body, from a non-2xx response or a failure, reaches alTerminar as null. Both callers
     * treat null as no connection.
     */
    private fun <T> pedir(llamada: Call<T>, alTerminar: (T?) -> Unit) = llamada.enqueue(object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) = alTerminar(response.body())
        override fun onFailure(call: Call<T>, t: Throwable) = alTerminar(null)
    })
}
