// Example app for an automation run on a page view (see README, Start): a SegmentedUI2 of viewType 2 with page
// dots, one row template clone per page; onRowClick shows the clicked row in a Label.
var form = new voltmx.ui.Form({id: "frmP", title: "Pages"});
var label = new voltmx.ui.Label({id: "lblStatus", text: "waiting"});
var row = new voltmx.ui.FlexContainer({id: "flxRow", layoutType: 3, width: "100%"});
row.add(new voltmx.ui.Label({id: "lblTitle", text: ""}));
var seg = new voltmx.ui.SegmentedUI2({id: "segPages", viewType: 2, needPageIndicator: true, rowTemplate: row,
    widgetDataMap: {lblTitle: "title"},
    onRowClick: function (w, section, rowIndex) { label.text = "row clicked: " + rowIndex; }});
seg.setData([{title: "Page one"}, {title: "Page two"}, {title: "Page three"}]);
form.add(label, seg);
form.show();
var widgets = {frmP: form, lblStatus: label, segPages: seg};
function _getWidgetInstance(path) { return widgets[path[path.length - 1]] || null; }
