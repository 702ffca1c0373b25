/*
 * Starts MainActivity automatically when the device boots. onReceive checks the stored AUTO_START
 * flag and accepts several boot broadcast actions. It then schedules lanzarApp on the main looper
 * 2000 ms later, and lanzarApp builds and fires the launch intent.
 */
package com.zenretor.player

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper

// Receptor de Inicio (BootReceiver):
// Se encarga de iniciar la aplicación automáticamente (MainActivity) cuando el televisor se enciende,
// permitiendo que la publicidad empiece a rotar sin necesidad de que un usuario la abra manualmente.
class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // --- VERIFICACIÓN DE AUTO-INICIO ---
        val prefs = context.getSharedPreferences("ZenreTor_Config", Context.MODE_PRIVATE)
        // A missing key counts as true, so auto-start stays on until false is stored.
        val autoStartEnabled = prefs.getBoolean("AUTO_START", true)
        
        // Returning here means no delay and no launch are scheduled for any broadcast.
        if (!autoStartEnabled) return

        val action = intent.action
        // Se aceptan varias variantes del intent BOOT_COMPLETED
        if (Intent.ACTION_BOOT_COMPLETED == action || 
            "android.intent.action.QUICKBOOT_POWERON" == action || 
            "com.htc.intent.action.QUICKBOOT_POWERON" == action ||
            "android.intent.action.LOCKED_BOOT_COMPLETED" == action
        ) {
            
            // Lanzar la aplicación automáticamente después de 2 segundos
            Handler(Looper.getMainLooper()).postDelayed({
                lanzarApp(context)
            }, 2000) 
        }
    }

    private fun lanzarApp(context: Context) {
        val i = Intent(context, MainActivity::class.java)
        // FLAG_ACTIVITY_NEW_TASK es obligatorio desde el contexto de un Broadcast
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Reutiliza la instancia existente en lugar de abrir otra encima
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        // CLEAR_TOP finishes any activities stacked above an existing MainActivity, so that
        // instance comes to the front.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        context.startActivity(i)
    }
}
