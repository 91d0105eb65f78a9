// Example app script for the start command (see README): two permission prompts, the second asked
// when the first is answered; a type that names no runtime permission gets status 50000 unasked.
voltmx.application.requestPermission(2000, function (r) { print("type 2000: status " + r.status); });
voltmx.application.requestPermission(1001, function (r) {
    print("location prompt: status " + r.status);
    voltmx.application.requestPermission(1003, function (c) { print("camera prompt: status " + c.status); });
});
