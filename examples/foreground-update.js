// Example app script for the start command (see README): a foreground service whose notification
// is updated twice (body and action labels); an update for another service type is refused.
function config(title, body, actions) { return {title: title, body: body, autoHideNotificationInForeground: false, actions: actions}; }
voltmx.application.startForegroundService(1001, config("Syncing", "3 files left",
    [{actionText: "Pause", actionCallback: function () { print("pause action"); }}]));
voltmx.application.updateForegroundNotification(1001, config("Syncing", "1 file left",
    [{actionText: "Stop", actionCallback: function () { print("stop action"); }}]));
try { voltmx.application.updateForegroundNotification(1002, {title: "Wrong"}); }
catch (e) { print("update refused: " + e.message); }
voltmx.application.updateForegroundNotification(1001, config("Synced", "all files sent",
    [{actionType: 11001, actionText: "Open app", actionCallback: function () { print("launch action"); }},
        {actionText: "Resume", actionCallback: function () { print("resume action"); }}]));
