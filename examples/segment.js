// Example app script for the start command (see README): the older segment's page view (viewType 2), one row
// template clone per page. Run it with -Dapp.touch="swipe:left;click:Page two" to swipe to the next page and tap it.
var form = new voltmx.ui.Form({id: "frmPages", title: "Pages"});
var row = new voltmx.ui.FlexContainer({id: "flxRow", layoutType: 3, width: "100%"});
row.add(new voltmx.ui.Label({id: "lblTitle", text: ""}));
var seg = new voltmx.ui.SegmentedUI2({id: "segPages", viewType: 2, needPageIndicator: true, rowTemplate: row,
    widgetDataMap: {lblTitle: "title"},
    onRowClick: function (widget, section, rowIndex) { print("row clicked: section " + section + ", row " + rowIndex); }});
seg.setData([{title: "Page one"}, {title: "Page two"}, {title: "Page three"}]);
form.add(seg);
form.show();
