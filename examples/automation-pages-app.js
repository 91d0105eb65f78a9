// Example app for an automation run on the older segment's views (see README, Start): a SegmentedUI2 of viewType 2
// with page dots (one row template clone per page) and one of viewType 3 (a table); onRowClick writes the Label.
var form = new voltmx.ui.Form({id: "frmP", title: "Pages"});
var label = new voltmx.ui.Label({id: "lblStatus", text: "waiting"});
function segment(id, viewType) {
    var row = new voltmx.ui.FlexContainer({id: "flxRow", layoutType: 3, width: "100%"});
    row.add(new voltmx.ui.Label({id: "lblTitle", text: ""}));
    var seg = new voltmx.ui.SegmentedUI2({id: id, viewType: viewType, needPageIndicator: true, rowTemplate: row,
        widgetDataMap: {lblTitle: "title"},
        onRowClick: function (w, section, rowIndex) { label.text = id + " row clicked: " + rowIndex; }});
    seg.setData([{title: "Page one"}, {title: "Page two"}, {title: "Page three"}]);
    return seg;
}
var pages = segment("segPages", 2), table = segment("segTable", 3);
form.add(label, pages, table);
form.show();
var widgets = {frmP: form, lblStatus: label, segPages: pages, segTable: table};
function _getWidgetInstance(path) { return widgets[path[path.length - 1]] || null; }
