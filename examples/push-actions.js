// Example app script for the start command (see README): a push category with two actions, whose
// tapped id reaches the offline callback; an action list entry that is not an action is refused.
var reply = voltmx.notificationsettings.createAction({id: "reply", label: "Reply"});
var later = voltmx.notificationsettings.createAction({id: "later", label: "Later"});
try { voltmx.notificationsettings.createCategory({categoryId: "bad", actions: ["reply"]}); }
catch (e) { print("bad category: " + e.message); }
voltmx.notificationsettings.registerCategory({categories: [
    voltmx.notificationsettings.createCategory({categoryId: "offer", actions: [reply, later]})]});
voltmx.localnotifications.setCallbacks({
    onlinenotification: function (m) { print("push while open: " + m.title); },
    offlinenotification: function (m, action) { print("push while away: " + m.title + " / " + m.message + ", action " + action); }});
