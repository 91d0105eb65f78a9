// Example app for an automation run (see README, Start): a form with a Button whose onClick changes a
// Label, a ListBox, and a scroll container with a Label far down. _getWidgetInstance answers the
// automation's widget paths (["frmHome", "btnGo"]) with the app's widgets.
var form = new voltmx.ui.Form({id: "frmHome", title: "Home"});
var label = new voltmx.ui.Label({id: "lblStatus", text: "waiting", width: "100%", height: "40dp"});
var button = new voltmx.ui.Button({id: "btnGo", text: "Go", width: "100%", height: "40dp",
    onClick: function (w) { label.text = "clicked " + w.id; }});
var list = new voltmx.ui.ListBox({id: "lstColor", masterData: [["r", "Red"], ["g", "Green"], ["b", "Blue"]],
    selectedKey: "r", width: "100%", height: "40dp", onSelection: function (w) { label.text = "picked " + w.selectedKey; }});
var scroll = new voltmx.ui.FlexContainer({id: "flxScroll", isScrollContainer: true, layoutType: 3, width: "100%", height: "100dp"});
var far = new voltmx.ui.Label({id: "lblFar", text: "far down", top: "600dp", width: "100%", height: "40dp"});
scroll.add(far);
form.add(label, button, list, scroll);
form.show();
var widgets = {frmHome: form, lblStatus: label, btnGo: button, lstColor: list, flxScroll: scroll, lblFar: far};
function _getWidgetInstance(path) { return widgets[path[path.length - 1]] || null; }
function _getFormId(id) { return widgets[id] ? id : null; }
