// Example app for an automation run of the widget calls (see README, Start): a CheckBoxGroup, a
// RadioButtonGroup, a PickerView, a FlexContainer whose handlers write to a Label, and a Button that
// shows an Alert; a Calendar and a TabPane. _getWidgetInstance answers the automation's widget paths with the app's widgets.
var form = new voltmx.ui.Form({id: "frmWidgets", title: "Widgets"});
var label = new voltmx.ui.Label({id: "lblStatus", text: "waiting", width: "100%", height: "40dp"});
var checks = new voltmx.ui.CheckBoxGroup({id: "chkFruit", masterData: [["a", "Apple"], ["p", "Pear"]], selectedKeys: [],
    onSelection: function (w) { label.text = "ticked " + w.selectedKeys; }});
var radios = new voltmx.ui.RadioButtonGroup({id: "rbgSize", masterData: [["s", "Small"], ["l", "Large"]], selectedKey: "s",
    onSelection: function (w) { label.text = "chose " + w.selectedKey; }});
var picker = new voltmx.ui.PickerView({id: "pckDay", masterData: [[["mon", "Mon"], ["tue", "Tue"], 100]],
    onSelection: function (w) { label.text = "picked " + w.selectedKeys; }}, {}, {});
var box = new voltmx.ui.FlexContainer({id: "flxBox", layoutType: 3, width: "100%", height: "40dp",
    onClick: function (w) { label.text = "box " + w.id; }});
var ask = new voltmx.ui.Button({id: "btnAsk", text: "Ask", width: "100%", height: "40dp",
    onClick: function () {
        Alert({message: "Go on?", alertType: 2, yesLabel: "Yes", noLabel: "No",
            alertHandler: function (yes) { label.text = "answered " + yes; }}, {});
    }});
var cal = new voltmx.ui.Calendar({id: "calDue", dateComponents: [15, 3, 2024]});
var tabs = new voltmx.ui.TabPane({id: "tabMain", width: "100%", height: "100dp"});
["One", "Two"].forEach(function (name) {
    var page = new voltmx.ui.FlexContainer({id: "flx" + name, layoutType: 3, width: "100%"});
    page.add(new voltmx.ui.Label({id: "lbl" + name, text: "Page " + name}));
    tabs.addTab("tab" + name, name, null, page);
});
form.add(label, checks, radios, picker, box, ask, cal, tabs);
form.show();
var widgets = {frmWidgets: form, lblStatus: label, chkFruit: checks, rbgSize: radios, pckDay: picker, flxBox: box, btnAsk: ask, calDue: cal, tabMain: tabs};
function _getWidgetInstance(path) { return widgets[path[path.length - 1]] || null; }
function _getFormId(id) { return widgets[id] ? id : null; }
