/*
 * Wraps the raw payload of a MIME-media NDEF record in a script-side RawBytes object and returns
 * it as a ParsedRecord tagged 103, together with the MIME type reported by the record.
 */
package app.animation

import android.nfc.NdefRecord
import com.solvavo.android.KonyApplication
import com.solvavo.vmintf.KonyJSVM

object MediaParser {

    fun parseMediaRecord(record: NdefRecord): ParsedRecord {
        KonyApplication.getKonyLoggerInstance().log(1, "MediaParser", "NFC Parsing Media data ENTER")

        val mediaBytes = record.payload
        val resultJSObject =
            KonyJSVM.createJSObject("voltmx.types.RawBytes", arrayOf<Any>(mediaBytes))
        val mimeType = record.toMimeType()
        KonyApplication.getKonyLoggerInstance().log(1, "MediaParser", "NFC Parsing Media data EXIT")

        return ParsedRecord(103, resultJSObject as Any, mimeType)
    }
}
