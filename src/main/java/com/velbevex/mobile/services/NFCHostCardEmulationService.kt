/*
 * Answers each command APDU from an NFC reader with a seven-byte response built from the stored
 * login. processCommandApdu reads the password and username from LocalDBManager on every call, so
 * it always uses the latest saved values. With no password, or a username under five characters,
 * it sends five bytes of value 1. Otherwise it sends the username's first five UTF-8 bytes. Two
 * CRC16 bytes follow in each case. Every call also posts a notification through sendNotification
 * that opens LoginActivity when tapped, and the incoming apdu bytes are never examined.
 */
package com.velbevex.mobile.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.nfc.cardemulation.HostApduService
import android.os.Build
import android.os.Bundle
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.velbevex.mobile.R
import com.velbevex.mobile.activities.LoginActivity
import com.velbevex.mobile.repositories.LocalDBManager

class NFCHostCardEmulationService : HostApduService() {
    override fun processCommandApdu(apdu: ByteArray, extras: Bundle?): ByteArray {
        val localDBManager = LocalDBManager(baseContext)
        val password = localDBManager.password
        var result: ByteArray
        // Payload length; the response adds two checksum bytes, giving the fixed size of 7.
        val iSelectApduLength = 5

        // Response: five payload bytes followed by two CRC16 bytes
        if (password==null || password.isEmpty()){
            // Both branches post a notification before building the response, so each command the
            // reader sends raises one.
            sendNotification("Kart okutmadan önce giriş yapınız.","", R.drawable.app_launch_icon)
            val selectApdu: ByteArray = ByteArray(iSelectApduLength)
            for (i in 0 until iSelectApduLength){
                selectApdu[i]= 1
            }

            val crc = CRC16.getCrc16(selectApdu)
            result = ByteArray(7)
            for (i in 0 until iSelectApduLength){
                result[i]= selectApdu[i]
            }
            // High byte goes first; for a CRC of 0x1234, result[5] is 0x12 and result[6] is 0x34.
            result[5] = (crc.toLong() shr 8).toByte()
            result[6] = crc.toLong().toByte()

        }else {
            sendNotification("Kart Okutma Başarılı","", R.drawable.app_launch_icon)

            // The check counts characters, not bytes, so a five-character name can encode to more
            // than five UTF-8 bytes.
            if (localDBManager.username.length >= iSelectApduLength) {
                val usernameForApdu: ByteArray =
                    localDBManager.username.substring(0, iSelectApduLength)
                        .toByteArray(Charsets.UTF_8)
                // copyOf trims to five bytes, so the CRC covers exactly the bytes copied into
                // result even when a character takes several UTF-8 bytes.
                val crc = CRC16.getCrc16(usernameForApdu.copyOf(iSelectApduLength))
                result = ByteArray(7)
                for (i in 0 until iSelectApduLength) {
                    result[i] = usernameForApdu[i]
                }
                result[5] = (crc.toLong() shr 8).toByte()
                result[6] = crc.toLong().toByte()
            } else {
                // Same filler payload and checksum as the no-password branch.
                val selectApdu: ByteArray = ByteArray(iSelectApduLength)
                for (i in 0 until iSelectApduLength) {
                    selectApdu[i] = 1
                }

                val crc = CRC16.getCrc16(selectApdu)
                result = ByteArray(7)
                for (i in 0 until iSelectApduLength) {
                    result[i] = selectApdu[i]
                }
                result[5] = (crc.toLong() shr 8).toByte()
                result[6] = crc.toLong().toByte()
            }
        }

        return result
    }

    override fun onDeactivated(reason: Int) {
        Log.i("HCEDEMO", "Deactivated: $reason")
    }


    private fun sendNotification(title: String?, messageBody: String?,resID: Int) {
        val intent = Intent(this, LoginActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Request code 0 with FLAG_ONE_SHOT means the pending intent can be used once.
        val pendingIntent = PendingIntent.getActivity(this, 0/* Request code */, intent,
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val channelId = "NFC"
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(resID) //notification icon
            .setContentTitle(title ?: "NFCTest") // title for notification
            .setContentText(messageBody) // message for notification
            .setColor(ContextCompat.getColor(this, R.color.swipe_text_color))
            .setAutoCancel(true) // clear notification after click
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent)
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from API 26. Creating a channel whose id already exists does not add
        // a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId, "NFC", NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager.createNotificationChannel(channel)
        }
        // The fixed id 0 makes each new notification replace the one before it.
        notificationManager.notify(0, notificationBuilder.build())
    }

}
