// Example test plan for examples/automation-widgets-app.js (see README, Start): the widget calls
// of the kony.automation generation, on the automation thread.
function check(name, action) {
    try {
        print(name + ": " + action());
    } catch (e) {
        print(name + ": error " + e.errorCode + " " + e.message);
    }
}
var a = kony.automation;
check("checkboxgroup.click", function () { a.checkboxgroup.click(["frmWidgets", "chkFruit"], "p"); return label.text; });
check("radiobuttongroup.click", function () { a.radiobuttongroup.click(["frmWidgets", "rbgSize"], "l"); return label.text; });
check("pickerview.selectItem", function () { voltmx.automation.pickerview.selectItem(["frmWidgets", "pckDay"], ["Tue"]); return label.text; });
check("flexcontainer.click", function () { a.flexcontainer.click(["frmWidgets", "flxBox"]); return label.text; });
check("button.click then alert.click", function () {
    a.button.click(["frmWidgets", "btnAsk"]);
    a.alert.click(0);
    return label.text;
});
check("calendar.selectDate", function () { a.calendar.selectDate(["frmWidgets", "calDue"], [20, 5, 2024]); return cal.formattedDate; });
check("tabpane.click", function () { a.tabpane.click(["frmWidgets", "tabMain"], "tabTwo"); return "tapped"; });
check("capture", function () { voltmx.automation.capture(); return "captured"; });
voltmx.automation.endAutomationContext();
