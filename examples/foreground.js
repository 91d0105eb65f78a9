// Example app script for the start command (see README): a foreground service whose notification
// has actions; an action without its text is left out.
voltmx.application.startForegroundService(1001, {title: "Syncing", body: "3 files left",
    onNotificationClick: function () { print("notification tapped"); },
    actions: [{actionType: 11001, actionText: "Open app", actionCallback: function () { print("launch action"); }},
        {actionText: "Pause", actionCallback: function () { print("pause action"); }},
        {actionCallback: function () { print("never shown"); }}]});
