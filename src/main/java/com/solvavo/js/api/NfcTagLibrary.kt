/*
 * Connects script calls on a tag object to NfcTag. createInstance wraps an Android Tag and the app
 * config in an NfcTag. execute expects that NfcTag as its first argument and sends readData,
 * writeData and writeApplicationRecord to its read and write methods. The success and failure
 * callbacks are script Function objects passed through for NfcTag to call. Too few arguments are
 * reported with LuaError code 101.
 */
package com.solvavo.js.api

import android.nfc.Tag
import com.solvavo.android.KonyApplication
import com.solvavo.libintf.JSLibrary
import com.solvavo.vm.Function
import com.solvavo.vm.LuaError
import com.solvavo.vm.LuaTable
import app.animation.NfcTag

/**
 * Exposes NFC tag reading and writing to JavaScript under the "voltmx.nfc" namespace.
 */
class NfcTagLibrary : JSLibrary() {

    private val logTag = "JSNFCTagLib"

    private val readDataName: String = "readData"
    private val writeDataName: String = "writeData"
    private val writeApplicationRecordName: String = "writeApplicationRecord"

    override fun getNameSpace(): String? = "voltmx.nfc"

    override fun getMethods(): Array<String> = arrayOf(readDataName, writeDataName, writeApplicationRecordName)

    override fun execute(function: String?, arguments: Array<Any?>?): Array<Any?> {
        var jsNfcTag: NfcTag? = null
        if (arguments != null && arguments.isNotEmpty()) {
            jsNfcTag = arguments[0] as NfcTag
        }
        
        // With no arguments there is no tag, so the call returns an empty array instead of the
        // usual one-element result.
        if (jsNfcTag == null) {
            return emptyArray()
        }
        
        if (function == readDataName) {
            KonyApplication.getKonyLoggerInstance().log(1, logTag, " ENTER  JSNFCTag.readData")
            // The expected layout is tag, success callback, failure callback. For example, a call
            // with only the tag and one callback has size 2 and is rejected.
            if (arguments!!.size < 3) {
                throw LuaError("Invalid number of arguments to readData method", 101)
            }
            val onSuccess = arguments[1] as Function
            val onFailure = arguments[2] as Function
            jsNfcTag.readMessages(onSuccess, onFailure)
            KonyApplication.getKonyLoggerInstance().log(1, logTag, " EXIT  JSNFCTag.readData")
        } else if (function == writeDataName) {
            KonyApplication.getKonyLoggerInstance().log(1, logTag, " ENTER  JSNFCTag.writeData")
            // The layout is tag, record table, custom-type flag, success callback and failure
            // callback, so five entries are required.
            if (arguments!!.size < 5) {
                throw LuaError("Invalid number of arguments to writeData method", 101)
            }
            val records = arguments[1] as LuaTable
            val isCustomAppRecordType = arguments[2] as Boolean
            val onSuccess = arguments[3] as Function
            val onFailure = arguments[4] as Function
            jsNfcTag.writeRecords(records, isCustomAppRecordType, onSuccess, onFailure)
            KonyApplication.getKonyLoggerInstance().log(1, logTag, " EXIT  JSNFCTag.writeData")
        } else if (function == writeApplicationRecordName) {
            KonyApplication.getKonyLoggerInstance().log(1, logTag, " ENTER  JSNFCTag.writeApplicationRecord")
            // The layout is tag, package name string, success callback and failure callback.
            if (arguments!!.size < 4) {
                throw LuaError("Invalid number of arguments to writeApplicationRecord method", 101)
            }
            val packageName = arguments[1] as String
            val onSuccess = arguments[2] as Function
            val onFailure = arguments[3] as Function
            jsNfcTag.writeAppRecord(packageName, onSuccess, onFailure)
            KonyApplication.getKonyLoggerInstance().log(1, logTag, " EXIT  JSNFCTag.writeApplicationRecord")
        }

        val returnValue = arrayOfNulls<Any>(1)
        returnValue[0] = Any()

        return returnValue
    }

    override fun createInstance(arguments: Array<out Any?>?, appConfig: Long): Any {
        var tag: Tag? = null
        // With no arguments, tag stays null and the NfcTag is still built, with a null Tag.
        if (arguments != null && arguments.isNotEmpty()) {
            tag = arguments[0] as Tag
        }
        return NfcTag(tag, appConfig)
    }

}
