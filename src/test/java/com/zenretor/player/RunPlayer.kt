/*
 * Robolectric tests that broadcast boot actions to the manifest receiver, run the paused main
 * looper forward in 100 ms steps, and read the screen as a string describing the visible view.
 * RunPlayer points the device at a server given by -Dservidor and prints every change.
 * MainActivityTest starts a Python server on a free port and waits for expected screens.
 */
package com.zenretor.player

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper.getMainLooper
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.ServerSocket
import java.net.URL
import java.time.Duration.ofMillis

// El arranque: el televisor contra el panel -Dservidor, durante -Dsegundos
@RunWith(RobolectricTestRunner::class)
class RunPlayer {
    @Test
    fun encenderElTelevisor() {
        // basta always returns false, so every change is printed for the full run. A missing
        // -Dsegundos yields null and fails on unboxing.
        mirar(encender(Intent.ACTION_BOOT_COMPLETED, System.getProperty("servidor"))!!, Integer.getInteger("segundos"), 100) {
            println(it)
            false
        }
    }
}

// Las pruebas, contra stubs/server.py
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * Opening and closing a socket reserves a free port. Until the server starts on it, requests
     * fail and show "Sin conexión".
     */
    private val puerto = ServerSocket(0).use { it.localPort }
    private val base = "http://localhost:$puerto/"
    private val media = File("target/media$puerto")
    private var panel: Process? = null
    /**
     * Lazy, so the activity starts at the first esperar, before any server process exists.
     */
    private val actividad by lazy { encender(Intent.ACTION_BOOT_COMPLETED, base)!! }

    @After
    fun cerrar() {
        panel?.destroy()
    }

    /**
     * 400 steps of 10 ms real sleep each advance 100 ms of looper time, giving 40 simulated
     * seconds.
     */
    private fun esperar(patron: String) = assertTrue(patron, mirar(actividad, 40, 10) { it.matches(Regex(patron)) })

    @Test
    fun lasCuatroAccionesDeArranqueAbrenMainActivitySalvoSinAutoInicio() {
        val acciones = listOf(Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_LOCKED_BOOT_COMPLETED,
            "android.intent.action.QUICKBOOT_POWERON", "com.htc.intent.action.QUICKBOOT_POWERON", Intent.ACTION_SCREEN_ON)
        // Only SCREEN_ON is expected to open nothing.
        assertEquals(listOf(true, true, true, true, false), acciones.map { encender(it, base) is MainActivity })
        // commit writes synchronously, so the flag is set before the next broadcast.
        getApplication().getSharedPreferences("ZenreTor_Config", 0).edit().putBoolean("AUTO_START", false).commit()
        assertNull(encender(Intent.ACTION_BOOT_COMPLETED, base))
    }

    @Test
    fun sinConexionReintentaYVinculadoInstalaUnaVersionMayorYRotaLaListaOElFallback() {
        esperar("Sin conexión")
        File("stubs/media").copyRecursively(media, true)
        File(media, "video.mp4").writeText("")
        panel = ProcessBuilder("python3", "stubs/server.py", "$puerto", "$media", "--update", "2").start()
        // The six-digit link code shown in tvCodigo.
        esperar("\\d{6}")
        assertNotNull(actividad.findViewById<ImageView>(R.id.qrCodeView)!!.drawable)
        // While tvCodigo is visible, describir returns the code, which is then submitted to the
        // server to link the device.
        URL(base + "vincular?codigo=" + describir(actividad)).readText()

        esperar("instalador application/vnd.android.package-archive content://.*")
        // The repeated "imagen 64" shows the rotation wrapping back to the first item.
        for (pantalla in listOf("imagen 64", "web ${base}pagina.html", "video ${base}video.mp4", "imagen 64")) esperar(pantalla)
        for (nombre in listOf("anuncio.png", "pagina.html", "video.mp4")) File(media, nombre).delete()
        // After the playlist files are deleted, the screen is expected to reach a 48-pixel-wide
        // image.
        esperar("imagen 48")
    }
}

/**
 * Runs every main-looper task due within the next ms milliseconds of simulated time.
 */
fun avanzar(ms: Long) = shadowOf(getMainLooper()).idleFor(ofMillis(ms))

// Envía la difusión al receptor del manifiesto y abre la actividad que pide
fun encender(accion: String, servidor: String): Activity? {
    val app = getApplication()
    // Set before the activity starts, because MainActivity reads SERVER_URL lazily.
    app.getSharedPreferences("ZenreTor_Config", 0).edit().putString("SERVER_URL", servidor).commit()
    app.sendBroadcast(Intent(accion))
    avanzar(2000)
    // Null when the receiver started no activity.
    val intent = shadowOf(app).nextStartedActivity ?: return null
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
}

// Avanza el reloj 100 ms cada `paso` ms y entrega cada cambio hasta que `basta`
fun mirar(a: Activity, segundos: Int, paso: Long, basta: (String) -> Boolean): Boolean {
    var pantalla = ""
    repeat(segundos * 10) {
        Thread.sleep(paso)
        avanzar(100)
        // Each step also checks for a started installer activity, which only the update path
        // produces.
        val instalador = shadowOf(getApplication()).nextStartedActivity
        if (instalador != null && basta("instalador ${instalador.type} ${instalador.data}")) return true
        val ahora = describir(a)
        // pantalla is updated before basta runs, so only changes are reported.
        if (ahora != pantalla && basta(ahora.also { pantalla = it })) return true
    }
    return false
}

// La vista visible con su texto, su URL o el ancho de su imagen
fun describir(a: Activity): String {
    // The first shown view in list order wins. isShown requires visible parents, and first throws
    // when nothing is shown.
    val vista = listOf(R.id.imgView, R.id.playerView, R.id.webView, R.id.tvEstado, R.id.tvCodigo).map { a.findViewById<View>(it)!! }.first { it.isShown }
    return when (vista) {
        is VideoView -> "video " + shadowOf(vista).videoPath
        is WebView -> "web " + shadowOf(vista).lastLoadedUrl
        is TextView -> vista.text.toString()
        else -> "imagen " + ((vista as ImageView).drawable as? BitmapDrawable)?.bitmap?.width
    }
}
