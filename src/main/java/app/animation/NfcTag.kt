/*
 * Wraps an Android NFC Tag for the script runtime, letting scripts read the tag's cached NDEF
 * messages and write new records or an application record back to it. A read runs each cached
 * message through NdefMessageParser and NfcRecordConverter.toLuaTable, then hands all the
 * resulting tables to the success callback in one table. A write turns script tables into
 * NdefRecords with NfcRecordConverter.parseRecords, can put the records of the first cached
 * message in front, builds one NdefMessage and passes it to NdefTagWriter. The tag comes only from
 * the two-argument constructor and the messages from setMessages; reads need the messages and
 * writes need the tag. Failures the methods check for or catch go to the error callback as a table
 * holding errorCode and errorMessage, while missing callbacks throw.
 */
package app.animation

import android.Manifest.permission.NFC
import android.content.pm.PackageManager
import android.nfc.NdefMessage
import android.nfc.NdefRecord
import android.nfc.Tag
import androidx.core.content.ContextCompat
import com.solvavo.android.KonyApplication
import com.solvavo.android.KonyMain
import com.solvavo.api.util.CommonUtil
import com.solvavo.js.api.KonyJSObject
import com.solvavo.vm.Function
import com.solvavo.vm.LuaError
import com.solvavo.vm.LuaTable
import java.util.ArrayList

/**
 * JSObject class to hold nfc tag object
 *
 * @see NdefTagWriter
 * @see NfcRecordConverter
 */
class NfcTag : KonyJSObject {

    /* tag reference*/
    private var tag: Tag? = null
    /**
     * Cached NDEF messages; null makes readMessages report error 99999, while the write methods
     * treat null or empty as having no earlier records to keep.
     */
    private var messages: List<NdefMessage>? = null
    private val logTag = "JSNFCTag"

    /**
     * Leaves tag null, and nothing else assigns it, so any write on an instance built this way
     * ends in an error callback.
     */
    constructor() {}

    /**
     * The handle becomes jsObjectId, which ties this object to its script-side counterpart.
     */
    constructor(tag: android.nfc.Tag?, handle: Long) : this() {
        this.jsObjectId = handle
        this.tag = tag
    }

    /**
     * Replaces the whole cache; only the first message's records are ever copied into a write.
     */
    fun setMessages(messages: List<NdefMessage>?) {
        this.messages = messages
    }

    /**
     * Reads data from NDEFTag.
     *
     * @param callback         callback once read successfully
     * @param errorCallback    callback to report error
     */
    fun readMessages(callback: Function?, errorCallback: Function?) {
        // Throws instead of reporting, since without both callbacks there is nowhere to send an
        // error table.
        if (callback == null || errorCallback == null) {
            KonyApplication.getKonyLoggerInstance().log(2, logTag, "callbacks not supplied")
            throw LuaError(101, "Error", "callbacks not supplied")
        }
        if (messages == null) {
            KonyApplication.getKonyLoggerInstance().log(2, logTag, "No data to read from the Tag.")
            reportError(errorCallback, 99999, "No data to read from the Tag.")
            return
        }

        // Tables from every message are collected before any callback, so a failure in any message
        // means no success callback is made at all.
        val luaTables = ArrayList<LuaTable>()
        val messageList = messages
        if (messageList != null) {
            for (ndefMessage in messageList) {
                // The first failing message ends the read with an error callback, and tables
                // already built are dropped.
                try {
                    val parsedRecords = NdefMessageParser.parseRecords(ndefMessage)
                    for (parsedRecord in parsedRecords) {
                        luaTables.add(NfcRecordConverter.toLuaTable(parsedRecord))
                    }
                } catch (e: InvalidRecordException) {
                    KonyApplication.getKonyLoggerInstance().log(2, logTag, "Unsupported data type")
                    reportError(errorCallback, 8, e.message)
                    return
                } catch (e: Exception) {
                    KonyApplication.getKonyLoggerInstance().log(2, logTag, NfcScanManager.getErrorMessages()[99999] as String?)
                    reportError(errorCallback, 99999, e.message)
                    return
                }

            }
        }
        // For example, two messages holding one and two records give a callback table of three
        // entries, in message order.
        val callbackTable = LuaTable()
        for (luaTable in luaTables) {
            callbackTable.add(luaTable)
        }
        CommonUtil.sendTableToCallback(callbackTable, callback)
    }

    /**
     * Report error in response format
     *
     * @param errorCallback    callback
     * @param errorCode    errorcode
     * @param aErrMsg    error msg
     */
    private fun reportError(errorCallback: Function, errorCode: Int, aErrMsg: String?) {
        val errorTable = LuaTable()
        errorTable.setTable("errorCode", errorCode)
        errorTable.setTable("errorMessage", aErrMsg)
        CommonUtil.sendTableToCallback(errorTable, errorCallback)
    }

    /**
     * Writes records to NDEF Tags.
     *
     * @param inputRecords     array of records to write
     * @param addRecord        boolean to add existing ndef records to scanned Tag
     * @param successCall      JS Function for success callback
     * @param failureCall      JS Function for failure callback
     */
    fun writeRecords(inputRecords: LuaTable?, addRecord: Boolean, successCall: Function?, failureCall: Function?) {
        if (successCall == null || failureCall == null) {
            KonyApplication.getKonyLoggerInstance().log(2, logTag, "callbacks not supplied")
            throw LuaError(101, "Error", "callbacks not supplied")
        }

        //if there is no permission, return with error
        if (ContextCompat.checkSelfPermission(KonyMain.getAppContext(), NFC) != PackageManager.PERMISSION_GRANTED) {
            // Permission is checked before the tag, so an app without NFC permission gets code 9
            // even when no tag is set.
            reportError(failureCall, 9, NfcScanManager.getErrorMessages()[9] as String?)
            return
        }

        if (tag == null) {
            KonyApplication.getKonyLoggerInstance().log(2, logTag, "NFC tag is null")
            reportError(failureCall, 5, NfcScanManager.getErrorMessages()[5] as String?)
            return
        }

        val records = ArrayList<NdefRecord>()
        //convert array of json objects to Records
        val recordArrayList: ArrayList<NdefRecord>
        // A null inputRecords gives an empty list here; InvalidRecordException (unsupported type,
        // missing mimeType or non-byte data) maps to code 8 and any other exception to 99999.
        try {
            recordArrayList = NfcRecordConverter.parseRecords(inputRecords)
        } catch (e: InvalidRecordException) {
            KonyApplication.getKonyLoggerInstance().log(2, logTag, "NFC unsupported data type")
            reportError(failureCall, 8, e.message)
            return
        } catch (e: Exception) {
            KonyApplication.getKonyLoggerInstance().log(2, logTag, "NFC Exception while creating data :: " + e.message)
            reportError(failureCall, 99999, e.message)
            return
        }

        // With addRecord set and a non-empty cache, the first cached message's records come first
        // and the new ones follow; two old and one new record give a three-record message. In
        // every other case only the new records are written.
        if (addRecord) {
            if (messages != null) {
                val messageList = messages
                if (messageList != null && !messageList.isEmpty()) {
                    val message = messageList[0]
                    records.addAll(message.records)
                    records.addAll(recordArrayList)
                } else {
                    records.addAll(recordArrayList)
                }
            } else {
                records.addAll(recordArrayList)
            }
        } else {
            records.addAll(recordArrayList)
        }
        try {
            // An empty record list makes the NdefMessage constructor throw, which lands in the
            // generic 99999 branch.
            val message = NdefMessage(records.toTypedArray())
            // tag is a mutable property, so the earlier null check does not smart-cast it and the
            // non-null assertion is needed.
            NdefTagWriter.write(message, tag!!)
        } catch (e: TagMemoryException) {
            KonyApplication.getKonyLoggerInstance().log(2, logTag, "NFC Data size exceeded")
            reportError(failureCall, 7, e.message)
            return
        } catch (e: TagReadOnlyException) {
            KonyApplication.getKonyLoggerInstance().log(2, logTag, "NFC read only card")
            reportError(failureCall, 6, e.message)
            return
        } catch (e: Exception) {
            KonyApplication.getKonyLoggerInstance().log(2, logTag, "NFC exception while writing data ::" + e.message)
            reportError(failureCall, 99999, e.message)
            return
        }
        // Success if got to here
        val successfulWrite = LuaTable()
        // Success is signalled with an empty table.
        CommonUtil.sendTableToCallback(successfulWrite, successCall)
    }

    /* Writes app record to NDEF Tags.

      @param packageName Application record package name.
      @param successCall      JS Function for success callback
     *
     * @param failureCall      JS Function for failure callback
     */
    fun writeAppRecord(packageName: String, successCall: Function?, failureCall: Function?) {
        // Missing callbacks throw here as well, before the tag is looked at.
        if (successCall == null || failureCall == null) {
            KonyApplication.getKonyLoggerInstance().log(2, logTag, "callbacks not supplied")
            throw LuaError(101, "Error", "callbacks not supplied")
        }

        // Unlike writeRecords, no NFC permission check comes before this tag check.
        if (tag == null) {
            KonyApplication.getKonyLoggerInstance().log(2, logTag, "NFC tag is null")
            reportError(failureCall, 5, NfcScanManager.getErrorMessages()[5] as String?)
            return
        }

        val applicationRecord: NdefRecord
        // The application record always goes last, after the records of the first cached message
        // when there is one; there is no flag to skip keeping them.
        applicationRecord = NfcRecordConverter.createAppRecord(packageName)
        val allRecords = ArrayList<NdefRecord>()
        val messageList = messages
        if (messageList != null && !messageList.isEmpty()) {
            val previousMessage = messageList[0]
            allRecords.addAll(previousMessage.records)

        }
        allRecords.add(applicationRecord)
        // Because allRecords holds at least the application record, the message is never empty;
        // write failures map to the same codes as in writeRecords.
        try {
            val message = NdefMessage(allRecords.toTypedArray())
            NdefTagWriter.write(message, tag!!)
        } catch (e: TagMemoryException) {
            KonyApplication.getKonyLoggerInstance().log(2, logTag, "NFC Data size exceeded")
            reportError(failureCall, 7, e.message)
            return
        } catch (e: TagReadOnlyException) {
            KonyApplication.getKonyLoggerInstance().log(2, logTag, "NFC read only card")
            reportError(failureCall, 6, e.message)
            return
        } catch (e: Exception) {
            KonyApplication.getKonyLoggerInstance().log(2, logTag, "NFC exception while writing application record ::" + e.message)
            reportError(failureCall, 99999, e.message)
            return
        }
        // success callback if got to here.
        val callBackData = LuaTable()
        // Success again passes an empty table.
        CommonUtil.sendTableToCallback(callBackData, successCall)
    }


}
