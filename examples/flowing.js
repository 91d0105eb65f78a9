// Start-command script: FlexContainers that flow their Labels in a row (layoutType 2), in a column (3)
// and on the 12-column responsive grid (4).
var form = new voltmx.ui.Form({id: "frmFlowing", title: "Flowing"});
var row = new voltmx.ui.FlexContainer({id: "flxRow", layoutType: 2, top: "0dp", width: "100%", height: "40dp"});
row.add(new voltmx.ui.Label({id: "lblA", text: "A", left: "5dp", width: "50dp", height: "30dp"}),
    new voltmx.ui.Label({id: "lblB", text: "B", left: "10dp", right: "10dp", width: "60dp", height: "30dp"}),
    new voltmx.ui.Label({id: "lblC", text: "C", left: "5dp", width: "70dp", height: "30dp"}));
var column = new voltmx.ui.FlexContainer({id: "flxColumn", layoutType: 3, top: "40dp", width: "100%", height: "150dp"});
column.add(new voltmx.ui.Label({id: "lblOne", text: "one", top: "5dp", width: "100dp", height: "20dp"}),
    new voltmx.ui.Label({id: "lblTwo", text: "two", top: "10dp", bottom: "10dp", width: "100dp", height: "20dp"}),
    new voltmx.ui.Label({id: "lblThree", text: "three", top: "5dp", centerX: "50%", width: "100dp", height: "20dp"}));
var grid = new voltmx.ui.FlexContainer({id: "flxGrid", layoutType: 4, top: "190dp", width: "100%", height: "100dp"});
grid.add(new voltmx.ui.FlexContainer({id: "flxHalf", height: "30dp", responsiveConfig: {span: 6, offset: 0}}),
    new voltmx.ui.FlexContainer({id: "flxQuarter", height: "40dp", responsiveConfig: {span: 3, offset: 3}}),
    new voltmx.ui.FlexContainer({id: "flxWide", height: "20dp", responsiveConfig: {span: 8, offset: 2}}));
form.add(row, column, grid);
form.show();
