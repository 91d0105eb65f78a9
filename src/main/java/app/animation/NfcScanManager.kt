/*
 * Bridges Android NFC foreground dispatch to script callbacks. onCreate builds the PendingIntent
 * that onResume hands to enableForegroundDispatch, so onCreate must run before onResume, and
 * onPause turns dispatch off again. startScan stores the tag-found and error callbacks, reads the
 * options, sets scanInProgress and posts a timeout. onNewIntent then wraps each discovered tag in
 * a script NfcTag and passes it to the tag-found callback while a scan is in progress. resetScan,
 * reached from stopScan, the timeout or a single-shot scan, clears the flag, the callbacks and the
 * pending timeout.
 */
package app.animation

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.content.IntentFilter
import android.nfc.NdefMessage
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Build
import android.os.Bundle
import com.solvavo.android.KonyApplication
import com.solvavo.android.KonyMain
import com.solvavo.api.util.CommonUtil
import com.solvavo.ffi.KonyActivityLifeCycleListener
import com.solvavo.vm.Function
import com.solvavo.vm.LuaError
import com.solvavo.vm.LuaNil
import com.solvavo.vm.LuaTable
import com.solvavo.vmintf.KonyJSVM

object NfcScanManager : KonyActivityLifeCycleListener() {

    private const val TAG = "VoltMXNFCManager"
    private var tagFoundCallback: Function? = null
    private var errorCallback: Function? = null
    private var scanInProgress = false                      // Flag to maintain if a scan operation is already in-progress or not
    /**
     * Neither this nor scanContinuously is touched by resetScan, so a startScan call that omits an
     * option reuses the value set by an earlier call.
     */
    private var timeOutMillis: Long = 60_000L               // Timeout in milliseconds
    private var scanContinuously = true                     // Whether to scan continuously or just once
    private const val KEY_SCAN_CONTINUOUSLY = "scanContinuously"
    private const val KEY_SCAN_TIME_OUT = "scanTimeOut"
    /**
     * Assigned only in onCreate; onResume reads it, so reaching onResume first throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var pendingIntent: PendingIntent

    /**
     * Keys are the errorCode values sent to the error callback; this object itself sends 1 on
     * timeout, 5 when the intent carries no Tag and 10 when the adapter is absent or disabled.
     */
    private val ERROR_MESSAGES = mapOf(
        1 to "Scan time out",
        2 to "Scan cancelled by user",
        3 to "Scan terminated",
        4 to "The tag is not supported.",
        5 to "No Tag available to read.",
        99999 to "NFC Unknown Error while read or write operation",
        9 to "NFC permission is not added to manifest",
        10 to "NFC is not enabled from settings"
    )
    /**
     * A single shared instance, so that removeCallbacks in resetScan cancels exactly the runnable
     * that startScan posted.
     */
    private val timeOutRunnable = Runnable {
        onScanTimeOut()
    }

    /**
     * Reports only whether the device has an adapter; an adapter that is switched off still yields
     * true, which is why startScan checks isEnabled separately.
     */
    fun isNfcAvailable(): Boolean {
        val nfcAdapter = NfcAdapter.getDefaultAdapter(KonyMain.getAppContext())
        return nfcAdapter != null
    }

    /**
     * Returns null when the intent has no NDEF extra; otherwise the records of all messages are
     * flattened in order, so messages holding 2 and 1 records give 3 tables. An
     * InvalidRecordException from the record parser propagates to the caller.
     */
    fun parseNdefMessages(intent: Intent): Array<LuaTable>? {
        // Parse the intent
        val rawMessages =
            intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES) ?: return null

        val messages = rawMessages.map { it as NdefMessage }
        val parsedRecords = mutableListOf<ParsedRecord>()

        messages.forEach {
            parsedRecords += NdefMessageParser.parseRecords(it)
        }

        return parsedRecords.map { parsedRecord ->
            NfcRecordConverter.toLuaTable(parsedRecord)
        }.toTypedArray()
    }

    fun getErrorMessages(): Map<Int, String> {
        return ERROR_MESSAGES
    }

    override fun onNewIntent(intent: Intent?) {

        super.onNewIntent(intent)

        KonyApplication.getKonyLoggerInstance().log(0, TAG, "VoltMXNFCManager onNewIntent called")

        // In this branch the tag is read only when the messages extra is present; without it
        // nothing is delivered, but a single-shot scan is still reset below.
        if (intent?.action == NfcAdapter.ACTION_NDEF_DISCOVERED) {
            KonyApplication.getKonyLoggerInstance()
                .log(0, TAG, "VoltMXNFCManager ACTION_NDEF_DISCOVERED")
            val rawMessages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES)
            rawMessages?.let {
                val tag = intent.getParcelableExtra<Tag>(NfcAdapter.EXTRA_TAG)
                if (tag == null) {
                    KonyApplication.getKonyLoggerInstance().log(2, TAG, "NFC tag is null")
                    invokeError(5, ERROR_MESSAGES[5])
                    return
                }
                val nfcTag = createNfcTag(tag)
                nfcTag.setMessages(it.map { message -> message as NdefMessage })

                // Tags that arrive while no scan is running are dropped. A running scan with no
                // callback is reset before the LuaError is thrown, so the next startScan is not
                // blocked.
                if (scanInProgress) {
                    tagFoundCallback?.let {
                        invokeTagFound(arrayOf(nfcTag))
                    } ?: run {
                        resetScan()
                        KonyApplication.getKonyLoggerInstance().log(2, TAG, "NFC tag found callback is null")
                        throw LuaError(101, "Error", "tagFoundCallback is NULL")
                    }
                }
            }
            // Single-shot mode ends the scan after the first dispatched intent, whether or not a
            // tag was delivered.
            if (!scanContinuously) {
                resetScan()
            }
        } else if (intent?.action == NfcAdapter.ACTION_TAG_DISCOVERED) {
            KonyApplication.getKonyLoggerInstance()
                .log(0, TAG, "VoltMXNFCManager ACTION_TAG_DISCOVERED")
            // API 33 added the typed overload; older releases only offer the deprecated untyped
            // one.
            val tag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra(NfcAdapter.EXTRA_TAG, Tag::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getParcelableExtra<Tag>(NfcAdapter.EXTRA_TAG)
            }
            if (tag == null) {
                KonyApplication.getKonyLoggerInstance().log(2, TAG, "NFC tag is null")
                invokeError(5, ERROR_MESSAGES[5])
                return
            }
            val nfcTag = createNfcTag(tag)
            // Unlike the NDEF branch, messages are optional here, so a tag without NDEF data is
            // still delivered.
            intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES)
                ?.let { rawMessages ->
                    nfcTag.setMessages(rawMessages.map { message -> message as NdefMessage })
                }

            if (scanInProgress) {
                tagFoundCallback?.let {
                    invokeTagFound(arrayOf(nfcTag))
                } ?: run {
                    resetScan()
                    KonyApplication.getKonyLoggerInstance().log(2, TAG, "NFC tag found callback is null")
                    throw LuaError(101, "Error", "tagFoundCallback is NULL")
                }
            }

            if (!scanContinuously) {
                resetScan()
            }
        }
    }

    /**
     * Removing the pending timeout keeps it from firing after the scan has ended, and clearing the
     * callbacks stops later intents from reaching the old script functions.
     */
    private fun resetScan() {
        KonyMain.removeCallbacks(timeOutRunnable, null)
        scanInProgress = false
        tagFoundCallback = null
        errorCallback = null
    }

    /**
     * Expects os[0] to be the config table, os[1] the tag-found function and os[2] the error
     * function. A call made while a scan is running is ignored and keeps the first caller's
     * callbacks.
     */
    fun startScan(os: Array<Any?>?) {
        if (scanInProgress) {
            KonyApplication.getKonyLoggerInstance()
                .log(0, TAG, "VoltMXNFCManager scan already in-progress")
            return
        }

        os!!.let {
            if (it.isEmpty()) {
                throw LuaError(101, "Error", "callbacks not supplied")

            }
            val config = it[0] as LuaTable

            val scanContinuously = config.getTable(KEY_SCAN_CONTINUOUSLY)
            if (scanContinuously != LuaNil.nil) {
                this.scanContinuously = scanContinuously as Boolean
            }

            val scanTimeOut = config.getTable(KEY_SCAN_TIME_OUT)
            // The timeout is taken only when the script number arrives as a Double, and toLong
            // truncates it, so 1500.7 becomes 1500 ms.
            if (scanTimeOut != LuaNil.nil && scanTimeOut is Double) {
                this.timeOutMillis = scanTimeOut.toLong()
            }

            tagFoundCallback = it[1] as Function
            errorCallback = it[2] as Function

            val nfcAdapter = NfcAdapter.getDefaultAdapter(KonyMain.getAppContext())

            // The error goes to the callback that was just stored; scanInProgress stays false and
            // no timeout is posted.
            if (nfcAdapter == null || !nfcAdapter.isEnabled) {
                invokeError(10, ERROR_MESSAGES[10])
                return
            }

            scanInProgress = true
            KonyMain.postDelayed(timeOutRunnable, timeOutMillis)
        }
    }

    fun stopScan() {
        if (scanInProgress) {
            resetScan()
        } else {
            KonyApplication.getKonyLoggerInstance().log(0, TAG, "NFC no scan in progress to stop, stop request is ignored.")
        }
    }

    /**
     * Only the first element is sent, wrapped in a one-entry table.
     */
    private fun invokeTagFound(cts: Array<NfcTag>) {
        val luaTable = LuaTable()
        luaTable.add(cts[0])
        CommonUtil.sendTableToCallback(luaTable, tagFoundCallback)
    }

    /**
     * The callback receives a table with errorCode and errorMessage keys.
     */
    private fun invokeError(errorCode: Int, errorMessage: String?) {
        val luaTable = LuaTable()
        luaTable.setTable("errorCode", errorCode)
        luaTable.setTable("errorMessage", errorMessage)
        CommonUtil.sendTableToCallback(luaTable, errorCallback)
    }

    /**
     * The Android Tag is passed as the sole constructor argument of the script object, and the
     * result is cast to NfcTag.
     */
    private fun createNfcTag(tag: Tag): NfcTag {
        val jsMap = arrayOf(tag)
        return KonyJSVM.createJSObject("voltmx.nfc.JSNFCTag", jsMap) as NfcTag
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // SINGLE_TOP targets the current activity class, so a tag reaches the existing instance
        // through onNewIntent instead of starting a new one.
        val intent = Intent(KonyMain.getAppContext(), KonyMain.getActContext()::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }
        KonyApplication.getKonyLoggerInstance().log(0, TAG, "VoltMXNFCManager on onCrate called")

        // From Android 12 a mutability flag is mandatory, and the mutable form lets the system
        // fill in the tag extras.
        pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.getActivity(
                KonyMain.getAppContext(),
                0,
                intent,
                PendingIntent.FLAG_MUTABLE
            )
        } else {
            PendingIntent.getActivity(KonyMain.getAppContext(), 0, intent, 0)
        }
    }

    /**
     * Android requires foreground dispatch to be disabled before the activity leaves the
     * foreground.
     */
    override fun onPause() {
        super.onPause()
        KonyApplication.getKonyLoggerInstance().log(0, TAG, "VoltMXNFCManager on Pause called")
        val nfcAdapter = NfcAdapter.getDefaultAdapter(KonyMain.getAppContext())
        nfcAdapter?.disableForegroundDispatch(KonyMain.getActContext() as Activity)
    }

    override fun onResume() {
        super.onResume()
        KonyApplication.getKonyLoggerInstance().log(0, TAG, "VoltMXNFCManager on Resume called")
        // The wildcard MIME type matches NDEF data of any type, while the second filter catches
        // tags that do not match as NDEF.
        val ndef = IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED)
        try {
            ndef.addDataType("*/*")
        } catch (e: IntentFilter.MalformedMimeTypeException) {
            KonyApplication.getKonyLoggerInstance()
                .log(2, TAG, "Error while adding NFC Intent filter")
            throw RuntimeException("Error while adding NFC Intent filter", e)
        }

        val tech = IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED)

        val nfcAdapter = NfcAdapter.getDefaultAdapter(KonyMain.getAppContext())
        nfcAdapter?.enableForegroundDispatch(
            KonyMain.getActContext() as Activity,
            pendingIntent,
            arrayOf(ndef, tech), null
        )
    }

    /**
     * With no error callback this throws without calling resetScan, so scanInProgress stays true.
     */
    private fun onScanTimeOut() {
        errorCallback?.let {
            KonyApplication.getKonyLoggerInstance().log(2, TAG, "NFC scan time out")
            invokeError(1, ERROR_MESSAGES[1])
            resetScan()
        } ?: run {
            KonyApplication.getKonyLoggerInstance().log(2, TAG, "erro callback not supplied")
            throw LuaError(101, "Error", "errorCallback is NULL")
        }
    }
}
