// Example app script for the start command (see README): a tag write, with no tag scanned yet.
var tag = new voltmx.nfc.JSNFCTag();
tag.writeData([{type: 101, data: "hello"}], false, function () { print("written"); },
    function (e) { print("write failed " + e.errorCode + ": " + e.errorMessage); });
// A scan for two tags: each one held to the device (-Dapp.nfc) reaches the callback with its records.
var scanned = 0;
voltmx.nfc.scanTag({scanContinuously: true}, function (tags) {
    var n = ++scanned;
    if (n == 2) voltmx.nfc.stopScan();
    tags[0].readData(function (records) { print("tag " + n + ": " + records[0].type + " " + records[0].data); },
        function (e) { print("read failed " + e.errorCode + ": " + e.errorMessage); });
}, function (e) { print("scan failed " + e.errorCode + ": " + e.errorMessage); });
