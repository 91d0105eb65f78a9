// Example app script for the start command (see README): a segment of four rows whose rowSkin and alternateRowSkin
// alternate the rows' backgrounds; a tapped row keeps rowFocusSkin (retainSelection). "Skins" gives a second segment,
// shown without skins, the same skins after show; "No skin" gives it an alternateRowSkin and a rowSkin that is no
// skin (a name no theme holds), which leaves the other rows without a background.
// Run it with -Dapp.touch="click:Two", -Dapp.touch="click:Skins;click:Six" or -Dapp.touch="click:No skin".
voltmx.theme.createThemeFromJSONString(JSON.stringify({sknRow: {backgroundColor: "dddddd00"},
    sknAlt: {backgroundColor: "ccccff00"}, sknFocus: {backgroundColor: "ffcc0000"}}), "rows");
voltmx.theme.setCurrentTheme("rows");
var form = new voltmx.ui.Form({id: "frmSkins", title: "Rows"});
function segment(id, names, skins) {
    var row = new voltmx.ui.FlexContainer({id: "flxRow", layoutType: 1, width: "100%", height: "40dp"});
    row.add(new voltmx.ui.Label({id: "lblName", text: "", top: "0dp", height: "30dp"}));
    var props = {id: id, rowTemplate: row, widgetDataMap: {lblName: "name"}, retainSelection: true,
        onRowClick: function (seg, section, rowIndex) { print(id + " row clicked: " + rowIndex); }};
    for (var key in skins) props[key] = skins[key];
    var seg = new voltmx.ui.SegmentedUI2(props);
    seg.setData(names.map(function (name) { return {name: name}; }));
    return seg;
}
var skins = {rowSkin: "sknRow", alternateRowSkin: "sknAlt", rowFocusSkin: "sknFocus"};
var first = segment("segFirst", ["One", "Two", "Three", "Four"], skins);
var second = segment("segSecond", ["Five", "Six", "Seven", "Eight"], {});
var skinsButton = new voltmx.ui.Button({id: "btnSkins", text: "Skins", onClick: function () {
    for (var key in skins) second[key] = skins[key];
}});
var noSkinButton = new voltmx.ui.Button({id: "btnNoSkin", text: "No skin", onClick: function () {
    second.alternateRowSkin = "sknAlt";
    second.rowSkin = "sknNone";
}});
form.add(skinsButton, noSkinButton, first, second);
form.show();
