/*
 * Chooses among the three script calls by name. scanTag passes its raw arguments to
 * NfcScanManager.startScan, stopScan calls stopScan, and updateUI only logs. Any other name does
 * nothing.
 */
package com.solvavo.js.api

import com.solvavo.android.KonyApplication
import com.solvavo.libintf.JSLibrary
import app.animation.NfcScanManager

/**
 * Exposes NFC scanning to JavaScript under the "voltmx.nfc" namespace.
 */
class NfcLibrary : JSLibrary() {

    private val logTag = "JSNFCLib"

    private val scanTagName: String = "scanTag"
    private val stopScanName: String = "stopScan"
    private val updateUiName: String = "updateUI"

    override fun getNameSpace(): String = "voltmx.nfc"

    /**
     * These are the names execute compares against, so a name added here without a matching branch
     * in execute is ignored.
     */
    override fun getMethods(): Array<String> = arrayOf(scanTagName, stopScanName, updateUiName)

    override fun execute(function: String, arguments: Array<Any?>?): Array<Any?> {
        if (function == scanTagName) {
            KonyApplication.getKonyLoggerInstance().log(1, logTag, " ENTER  voltmx.nfc.scanTag")
            val nfcScanManager = NfcScanManager
            nfcScanManager.startScan(arguments)
            KonyApplication.getKonyLoggerInstance().log(1, logTag, " EXIT  voltmx.nfc.scanTag")
        } else if (function == stopScanName) {
            KonyApplication.getKonyLoggerInstance().log(1, logTag, " ENTER  voltmx.nfc.stopScan")
            val nfcScanManager = NfcScanManager
            nfcScanManager.stopScan()
            KonyApplication.getKonyLoggerInstance().log(1, logTag, " EXIT  voltmx.nfc.stopScan")
        } else if (function == updateUiName) {
            KonyApplication.getKonyLoggerInstance().log(1, logTag, " voltmx.nfc.updateUI called on Android Platform.")
        }

        // Every call, unknown names included, returns a one-element array holding a new plain
        // object rather than any scan result.
        val returnValue = arrayOfNulls<Any>(1)
        returnValue[0] = Any()

        return returnValue
    }

}
