// Example test plan for the app above (see README, Start): it runs on the automation thread.
function check(name, action) {
    try {
        print(name + ": " + action());
    } catch (e) {
        print(name + ": error " + e.errorCode + " " + e.message);
    }
}
check("waitFor", function () { kony.automation.playback.waitFor(["frmHome", "btnGo"]); return "found"; });
check("button.click", function () { kony.automation.button.click(["frmHome", "btnGo"]); return label.text; });
check("listbox.selectItem", function () { voltmx.automation.listbox.selectItem(["frmHome", "lstColor"], "b"); return label.text; });
check("scrollToWidget", function () { voltmx.automation.scrollToWidget(["frmHome", "flxScroll", "lblFar"]); return "scrolled"; });
check("button.click on a missing widget", function () { kony.automation.button.click(["frmHome", "btnNone"]); return "clicked"; });
voltmx.automation.endAutomationContext();
