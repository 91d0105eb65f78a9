// Example test plan for examples/automation-map-app.js: waitFor on a map gives true once the map has loaded, the
// one on the first form and the one on the form the Button opens; on a widget that is not there, false after the
// timeout.
more.text = "mapA " + kony.automation.playback.waitFor(["frmM", "mapA"], 3000);
kony.automation.button.click(["frmM", "btnMore"]);
more.text += "; mapB " + kony.automation.playback.waitFor(["frmMore", "mapB"], 3000);
more.text += "; mapNone " + kony.automation.playback.waitFor(["frmMore", "mapNone"], 3000);
print(more.text);
voltmx.automation.endAutomationContext();
