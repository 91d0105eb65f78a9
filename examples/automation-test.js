// Example test plan for the app above (see README, Start): it runs on the automation thread.
function check(name, action) {
    try {
        print(name + ": " + action());
    } catch (e) {
        print(name + ": error " + e.errorCode + " " + e.message);
    }
}
check("waitFor", function () { kony.automation.playback.waitFor(["frmHome", "btnGo"]); return "found"; });
check("appmenu.click", function () { kony.automation.appmenu.click("mnuHelp"); return label.text; });
check("button.click", function () { kony.automation.button.click(["frmHome", "btnGo"]); return label.text; });
check("listbox.selectItem", function () { voltmx.automation.listbox.selectItem(["frmHome", "lstColor"], "b"); return label.text; });
check("textbox.enterText", function () { kony.automation.textbox.enterText(["frmHome", "txtName"], "Ann"); return text.text; });
check("textbox.pressNext", function () { kony.automation.textbox.pressNext(["frmHome", "txtName"]); return label.text; });
check("segmentedui.click", function () { kony.automation.segmentedui.click(["frmHome", "segList[1]"]); return label.text; });
check("widget.getWidgetProperty", function () { return kony.automation.widget.getWidgetProperty(["frmHome", "lblStatus"], "text"); });
check("device.deviceBack", function () {
    kony.automation.button.click(["frmHome", "btnNext"]);
    kony.automation.playback.waitFor(["frmTwo", "lblTwo"]);
    var shown = voltmx.automation.getCurrentForm();
    kony.automation.device.deviceBack();
    kony.automation.playback.waitFor(["frmHome", "lblStatus"]);
    return shown + " then " + voltmx.automation.getCurrentForm();
});
check("scrollToWidget", function () { voltmx.automation.scrollToWidget(["frmHome", "flxScroll", "lblFar"]); return "scrolled"; });
check("button.click on a missing widget", function () { kony.automation.button.click(["frmHome", "btnNone"]); return "clicked"; });
voltmx.automation.endAutomationContext();
