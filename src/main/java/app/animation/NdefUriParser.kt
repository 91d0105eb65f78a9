package app.animation

import android.nfc.NdefRecord
import com.solvavo.android.KonyApplication

/**
 * Parses an NFC Well Known URI Record (RTD_URI). The first payload byte selects a URI prefix
 * ("http://www.", "tel:" ...) that NdefRecord.toUri expands; the rest of the payload follows it.
 */
object NdefUriParser {

    /**
     * dataType 102 marks a URI, the code NfcRecordConverter.parseRecords writes URIs with; an
     * unknown prefix byte makes the record invalid.
     */
    fun parse(record: NdefRecord): ParsedRecord {
        KonyApplication.getKonyLoggerInstance().log(1, "NdefUriParser", "NFC Parsing uri data ENTER")
        // toUri gives null for a non-URI record or unknown prefix; that becomes
        // InvalidRecordException.
        val uri = record.toUri() ?: throw InvalidRecordException()
        KonyApplication.getKonyLoggerInstance().log(1, "NdefUriParser", "NFC Parsing uri data EXIT")
        // The string holds the expanded prefix followed by the rest of the payload.
        return ParsedRecord(102, uri.toString())
    }
}
