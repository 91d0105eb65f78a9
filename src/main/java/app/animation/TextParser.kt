package app.animation

import android.nfc.NdefRecord
import com.solvavo.android.KonyApplication
import java.nio.charset.Charset

/**
 * Parses an NFC Well Known Text Record (RTD_TEXT).
 * The first byte of the payload is a status byte:
 *  - Bit 7 (UTF): 0 = UTF-8, 1 = UTF-16
 *  - Bits 0-5: Length of the language code
 */
object TextParser {

    fun parseTextRecord(record: NdefRecord): ParsedRecord {
        KonyApplication.getKonyLoggerInstance().log(1, "TextParser", "NFC Parsing text data ENTER")
        val payload = record.payload
        if (payload.isEmpty()) {
            throw InvalidRecordException()
        }
        // Bit 7 selects the encoding; with UTF-16 and no BOM, Java assumes big-endian.
        val textEncoding = if (payload[0].toInt() and 0x80 == 0) "UTF-8" else "UTF-16"
        // Bits 0-5 allow a language code of up to 63 bytes; bit 6 is ignored.
        val languageCodeLength = payload[0].toInt() and 0x3F
        if (languageCodeLength + 1 > payload.size) {
            throw InvalidRecordException()
        }
        val text = String(
            payload,
            languageCodeLength + 1,
            payload.size - languageCodeLength - 1,
            Charset.forName(textEncoding)
        )
        KonyApplication.getKonyLoggerInstance().log(1, "TextParser", "NFC Parsing text data EXIT")
        // Language code is dropped; only the decoded text is returned.
        return ParsedRecord(101, text as Any)
    }
}
