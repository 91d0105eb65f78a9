package app.animation

import android.nfc.NdefRecord
import com.solvavo.api.io.RawBytes
import com.solvavo.vm.LuaNil
import com.solvavo.vm.LuaTable
import java.util.ArrayList
import java.util.Locale

/**
 * Converter class to convert records from JavaScript to NdefRecords
 */
object NfcRecordConverter {
    /**
     * Parse records coming from JS, where each is a table with a type and data
     *
     * @param inputRecords    js records
     * @return parsed records
     *
     * @throws InvalidRecordException if a record has an unsupported type or data
     */
    @JvmStatic
    @Throws(InvalidRecordException::class)
    fun parseRecords(inputRecords: LuaTable?): ArrayList<NdefRecord> {
        val ndefRecords = ArrayList<NdefRecord>()
        // A null table or one without a list part yields an empty list, not an error.
        val recordArray = inputRecords?.list
        if (recordArray != null) {
            for (obj in recordArray) {
                // Each entry must be a table; any other value throws ClassCastException, which
                // callers report as 99999, not 8.
                val jsonObj = obj as LuaTable
                var curData = jsonObj.getTable("data")
                val type: Int
                // Script numbers arrive as Double and are truncated, so 101.9 is treated as 101.
                type = (jsonObj.getTable("type") as Double).toInt()
                when (type) {
                    101 -> {
                        //creating record from a textType
                        val textData = curData as String
                        // Text records are tagged with the device's current default language, not
                        // one given by the script.
                        val nfcTextRecord = NdefRecord.createTextRecord(Locale.getDefault().language, textData)
                        ndefRecords.add(nfcTextRecord)
                    }
                    102 -> {
                        //creating record from uri data type
                        val strUri = curData as String
                        val nfcMediaRecord = NdefRecord.createUri(strUri)
                        ndefRecords.add(nfcMediaRecord)
                    }
                    // Binary records need both a mimeType and RawBytes data; anything else is
                    // reported as an unsupported type.
                    103 -> {
                        //creating record from binary data types
                        val mimeType = jsonObj.getTable("mimeType")
                        if (mimeType != LuaNil.nil) {
                            val nfcBinaryRecord: NdefRecord
                            if (curData is RawBytes) {
                                val binaryData = curData.getByteArray()
                                nfcBinaryRecord = NdefRecord.createMime(mimeType as String, binaryData)
                                ndefRecords.add(nfcBinaryRecord)
                            } else {
                                throw InvalidRecordException()
                            }
                        } else {
                            throw InvalidRecordException()
                        }
                    }
                    else -> throw InvalidRecordException()
                }
            }
        }
        // Output keeps input order, one record per entry.
        return ndefRecords
    }

    /**
     * Converts into a LuaTable
     *
     * @param parsedRecord    record to be converted
     * @return converted table
     */
    @JvmStatic
    fun toLuaTable(parsedRecord: ParsedRecord): LuaTable {
        val jsonObject = LuaTable()
        // Reading emits the same type, data and mimeType keys that parseRecords consumes, so read
        // results can be passed back for writing.
        jsonObject.setTable("type", parsedRecord.dataType)
        jsonObject.setTable("data", parsedRecord.data)
        // mimeType is left out entirely when absent, so scripts see it as nil rather than an empty
        // value.
        if (parsedRecord.mimeType != null) {
            jsonObject.setTable("mimeType", parsedRecord.mimeType)
        }
        return jsonObject
    }

    /**
     * Creates application record using package name.
     *
     * @param pkg Ndef app package name.
     *
     * @return application Ndef record.
     */
    @JvmStatic
    fun createAppRecord(pkg: String): NdefRecord {
        return NdefRecord.createApplicationRecord(pkg)
    }
}
