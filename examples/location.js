// Example app script for the start command (see README): the device's position, once and watched;
// the watch times out (error 3) when no fix comes within 700 ms;
// a background request without ACCESS_BACKGROUND_LOCATION in the manifest fails.
voltmx.location.getCurrentPosition(function (p) {
    print("position " + p.coords.latitude + ", " + p.coords.longitude);
    var id = voltmx.location.watchPosition(function (w) {
        print("watch " + id + " at " + w.coords.latitude + ", " + w.coords.longitude);
        voltmx.location.clearWatch(id);
    }, function (e) { print("watch failed " + e.code + ": " + e.message); }, {minimumTime: 0, minimumDistance: 0, timeout: 700});
}, function (e) { print("position failed " + e.code + ": " + e.message); }, {timeout: 3000});
voltmx.location.getCurrentPosition(function (p) { print("background position"); },
    function (e) { print("background failed " + e.code + ": " + e.message); }, {requireBackgroundAccess: true});
