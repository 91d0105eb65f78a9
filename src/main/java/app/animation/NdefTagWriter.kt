package app.animation

import android.nfc.NdefMessage
import android.nfc.Tag
import android.nfc.tech.Ndef
import android.nfc.tech.NdefFormatable
import java.io.IOException

/**
 * Writes one NDEF message to a tag: an NDEF tag must be writable and large enough for the whole
 * message; a tag not yet formatted for NDEF is formatted with the message.
 */
object NdefTagWriter {

    @Throws(TagReadOnlyException::class, TagMemoryException::class, IOException::class, android.nfc.FormatException::class)
    fun write(message: NdefMessage, tag: Tag) {
        val ndef = Ndef.get(tag)
        if (ndef != null) {
            ndef.connect()
            try {
                if (!ndef.isWritable) {
                    throw TagReadOnlyException()
                }
                // Checked before writing, so an oversized message fails with the tag's capacity
                // rather than a partial write.
                if (message.byteArrayLength > ndef.maxSize) {
                    throw TagMemoryException(ndef.maxSize)
                }
                ndef.writeNdefMessage(message)
            } finally {
                // Runs on every path, including both throws above, so the tag is released.
                ndef.close()
            }
            return
        }
        // Neither NDEF nor formattable: error code 4's message, reported by the callers as 99999.
        val formatable = NdefFormatable.get(tag) ?: throw IOException(NfcScanManager.getErrorMessages()[4])
        formatable.connect()
        try {
            // This path writes the message while formatting, with no writability or size check.
            formatable.format(message)
        } finally {
            formatable.close()
        }
    }
}
