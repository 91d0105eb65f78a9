package app.animation

import android.nfc.NdefMessage
import android.nfc.NdefRecord

/**
 * Stateless parser that converts a single [NdefMessage] into a list of [ParsedRecord]s.
 * Record-specific parsing is delegated to dedicated parsers:
 *  - [TextParser] for TNF_WELL_KNOWN / RTD_TEXT
 *  - [NdefUriParser] for TNF_WELL_KNOWN / RTD_URI
 *  - [MediaParser] for TNF_MIME_MEDIA
 */
object NdefMessageParser {

    /**
     * Records of any TNF other than well-known or MIME fail the whole message; well-known types
     * besides text and URI are skipped silently.
     */
    @Throws(InvalidRecordException::class)
    fun parseRecords(message: NdefMessage): ArrayList<ParsedRecord> {
        val result = ArrayList<ParsedRecord>()
        for (record in message.records) {
            when (record.tnf.toInt()) {

                NdefRecord.TNF_WELL_KNOWN.toInt() -> {
                    when {
                        record.type.contentEquals(NdefRecord.RTD_TEXT) ->
                            result.add(TextParser.parseTextRecord(record))
                        record.type.contentEquals(NdefRecord.RTD_URI) ->
                            result.add(NdefUriParser.parse(record))
                    }
                }

                NdefRecord.TNF_MIME_MEDIA.toInt() -> {
                    result.add(MediaParser.parseMediaRecord(record))
                }

                else -> {
                    throw InvalidRecordException()
                }
            }
        }
        return result
    }

}
