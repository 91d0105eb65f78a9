// Example app for an automation run (see README, Start): a form with a Button whose onClick changes a
// Label, a ListBox, a TextBox2, a Button to a second form, a segment, and a scroll container with a Label far down.
// _getWidgetInstance (getWidgetInstance for the older kony libraries) answers the automation's widget
// paths (["frmHome", "btnGo"]) with the app's widgets.
var form = new voltmx.ui.Form({id: "frmHome", title: "Home"});
var label = new voltmx.ui.Label({id: "lblStatus", text: "waiting", width: "100%", height: "40dp"});
var button = new voltmx.ui.Button({id: "btnGo", text: "Go", width: "100%", height: "40dp",
    onClick: function (w) { label.text = "clicked " + w.id; }});
var list = new voltmx.ui.ListBox({id: "lstColor", masterData: [["r", "Red"], ["g", "Green"], ["b", "Blue"]],
    selectedKey: "r", width: "100%", height: "40dp", onSelection: function (w) { label.text = "picked " + w.selectedKey; }});
var next = new voltmx.ui.Button({id: "btnNext", text: "Next", width: "100%", height: "40dp",
    onClick: function () { formTwo.show(); }});
var formTwo = new voltmx.ui.Form({id: "frmTwo", title: "Two"});
var second = new voltmx.ui.Label({id: "lblTwo", text: "second form", width: "100%", height: "40dp"});
formTwo.add(second);
var text = new voltmx.ui.TextBox2({id: "txtName", text: "", width: "100%", height: "40dp",
    onDone: function (w) { label.text = "done " + w.text; }});
var row = new voltmx.ui.FlexContainer({id: "flxRow", layoutType: 3, width: "100%", height: "40dp"});
row.add(new voltmx.ui.Label({id: "lblName", width: "100%", height: "40dp"}));
var segment = new voltmx.ui.SegmentedUI2({id: "segList", rowTemplate: row, widgetDataMap: {lblName: "name"},
    width: "100%", height: "120dp", onRowClick: function (w, section, rowIndex) { label.text = "row " + rowIndex; }});
segment.setData([{name: "Apple"}, {name: "Pear"}, {name: "Plum"}]);
var scroll = new voltmx.ui.FlexContainer({id: "flxScroll", isScrollContainer: true, layoutType: 3, width: "100%", height: "100dp"});
var far = new voltmx.ui.Label({id: "lblFar", text: "far down", top: "600dp", width: "100%", height: "40dp"});
scroll.add(far);
form.add(label, button, list, text, next, segment, scroll);
form.show();
voltmx.application.setAppMenu([["mnuHelp", "Help", null, function (id) { label.text = "menu " + id; }]]);
var widgets = {frmHome: form, lblStatus: label, btnGo: button, lstColor: list, txtName: text, btnNext: next, segList: segment, flxScroll: scroll,
    lblFar: far, frmTwo: formTwo, lblTwo: second};
function _getWidgetInstance(path) { return widgets[path[path.length - 1]] || null; }
function _getFormId(id) { return widgets[id] ? id : null; }
var getWidgetInstance = _getWidgetInstance;
