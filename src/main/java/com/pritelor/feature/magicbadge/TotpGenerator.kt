package com.pritelor.feature.magicbadge

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Time-based one-time passwords (RFC 6238: HMAC-SHA1 over the count of [periodSeconds] steps since
 * the epoch, 6 digits) from the badge seed the Connect service hands out as hex.
 */
object TotpGenerator {
    fun generate(hexSeed: String, periodSeconds: Int, nowMillis: Long = System.currentTimeMillis()): String {
        val key = hexSeed.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
        var counter = nowMillis / 1000 / periodSeconds
        val message = ByteArray(8)
        for (i in 7 downTo 0) {
            message[i] = (counter and 0xff).toByte()
            counter = counter shr 8
        }
        val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(key, "HmacSHA1")) }
        val hash = mac.doFinal(message)
        val offset = hash[hash.size - 1].toInt() and 0x0f
        val binary = ((hash[offset].toInt() and 0x7f) shl 24) or
            ((hash[offset + 1].toInt() and 0xff) shl 16) or
            ((hash[offset + 2].toInt() and 0xff) shl 8) or
            (hash[offset + 3].toInt() and 0xff)
        return (binary % 1_000_000).toString().padStart(6, '0')
    }
}
