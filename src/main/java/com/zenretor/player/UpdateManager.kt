/*
 * Downloads an APK on a background thread into update.apk in the app's external files directory,
 * then opens the system installer for it on the UI thread. Both methods catch and print every
 * exception, so callers get no failure signal.
 */
package com.zenretor.player

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import kotlin.concurrent.thread

// --- ACTUALIZADOR DE LA APLICACIÓN (APK BINARIO) ---
// Maneja la descarga y la instalación de las nuevas versiones del APK a través de HTTP
class UpdateManager(private val context: Context) {

    // Lanza la interfaz del sistema operativo para instalar el binario (.apk) descargado
    fun instalarAPK(archivo: File) {
        try {
            // A missing file returns silently without opening anything.
            if (!archivo.exists()) return 
            val intent = Intent(Intent.ACTION_VIEW)
            val authority = context.packageName + ".provider"
            // getUriForFile throws if no FileProvider matches this authority, and the catch below
            // swallows that.
            val uri = FileProvider.getUriForFile(context, authority, archivo)
            
            intent.setDataAndType(uri, "application/vnd.android.package-archive")
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Exception) { e.printStackTrace() }
    }

    // Baja el update.apk en un Hilo Secundario para mantener el UI (Pantalla) fluido
    fun descargarYActualizar(urlStr: String) {
        thread { 
            try {
                val url = URL(urlStr)
                val connection = url.openConnection()
                connection.connect()
                
                // Almacena el binario en la carpeta de archivos externos de la aplicación
                val destino = File(context.getExternalFilesDir(null), "update.apk")
                // Deleting the earlier download means the copy always starts a fresh file.
                if (destino.exists()) destino.delete()
                
                val input = connection.getInputStream()
                val output = FileOutputStream(destino)
                input.use {
                    output.use { salida -> it.copyTo(salida) }
                }
                
                // Muestra la ventana de instalación para que el usuario la acepte
                (context as? MainActivity)?.runOnUiThread { instalarAPK(destino) }
            } catch (e: Exception) {
                e.printStackTrace()
            } 
        }
    }
}
