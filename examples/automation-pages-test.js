// Example test plan for examples/automation-pages-app.js: clicks the third page's row (onRowClick writes the
// Label), then reads the second row's widget.
kony.automation.segmentedui.click(["frmP", "segPages[2]"]);
var item = kony.automation.segmentedui.getItem(["frmP", "segPages[1]"]);
label.text = label.text + ", getItem: " + item.lblTitle.text;
print(label.text);
voltmx.automation.endAutomationContext();
