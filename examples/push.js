// Example app script for the start command (see README): push messages reach the callbacks that
// voltmx.localnotifications.setCallbacks registers; both are needed.
try { voltmx.localnotifications.setCallbacks({onlinenotification: function (m) {}}); }
catch (e) { print("setCallbacks without offlinenotification: " + e.message); }
voltmx.localnotifications.setCallbacks({
    onlinenotification: function (m) { print("push while open: " + m.title + " / " + m.message); },
    offlinenotification: function (m) { print("push while away: " + m.title + " / " + m.message); }});
