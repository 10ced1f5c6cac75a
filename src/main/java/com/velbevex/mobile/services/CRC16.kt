package com.velbevex.mobile.services

/**
 * CRC-16 (polynomial 0x1021, initial value 0xFFFF, no reflection, no final XOR) over the card
 * payload that NFCHostCardEmulationService answers with.
 */
object CRC16 {
    private const val POLYNOMIAL = 0x1021
    private const val INITIAL_VALUE = 0xFFFF

    /**
     * The 16 bits come back as a signed short widened to Int; the card answer sends the high
     * byte first and then the low byte.
     */
    @JvmStatic
    fun getCrc16(bytes: ByteArray): Int {
        var crc = INITIAL_VALUE
        for (b in bytes) {
            crc = crc xor ((b.toInt() and 0xFF) shl 8)
            for (i in 0 until 8) {
                crc = if (crc and 0x8000 != 0) (crc shl 1) xor POLYNOMIAL else crc shl 1
                crc = crc and 0xFFFF
            }
        }
        return crc.toShort().toInt()
    }
}
