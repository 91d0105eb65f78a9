// Example app script for the start command (see README): a DataGrid whose Name column reports taps on its header.
// Run it with -Dapp.touch="click:Name" to tap that header.
var form = new voltmx.ui.Form({id: "frmGrid", title: "Grid"});
var grid = new voltmx.ui.DataGrid({id: "grdPeople",
    columnHeadersConfig: [
        {columnID: "name", columnHeaderText: "Name", columnWidthInPercentage: 60,
            columnOnClick: function (widget, column) { print("column clicked: " + column + " of " + widget.id); }},
        {columnID: "age", columnHeaderText: "Age", columnWidthInPercentage: 40}],
    data: [{name: "Ada", age: "36"}, {name: "Alan", age: "41"}]});
form.add(grid);
form.show();
