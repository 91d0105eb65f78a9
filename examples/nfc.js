// Example app script for the start command (see README): a tag write, with no tag scanned yet.
var tag = new voltmx.nfc.JSNFCTag();
tag.writeData([{type: 101, data: "hello"}], false, function () { print("written"); },
    function (e) { print("write failed " + e.errorCode + ": " + e.errorMessage); });
