// Example test plan for examples/automation-pages-app.js: on the page view and on the table, clicks a row
// (onRowClick writes the Label), then reads another row's widget.
var seen = [];
["segPages", "segTable"].forEach(function (id) {
    kony.automation.segmentedui.click(["frmP", id + "[2]"]);
    seen.push(label.text + ", getItem: " + kony.automation.segmentedui.getItem(["frmP", id + "[1]"]).lblTitle.text);
});
label.text = seen.join("; ");
print(label.text);
voltmx.automation.endAutomationContext();
