// Example app script for the start command (see README): a segment (SegmentedUI2, rows in a RecyclerView) whose
// second row a button animates through animateRows; the row's template clone fades to 0.4 and the callback prints it.
// Run it with -Dapp.touch="click:Animate".
var form = new voltmx.ui.Form({id: "frmRows", title: "Rows"});
var row = new voltmx.ui.FlexContainer({id: "flxRow", layoutType: 1, width: "100%", height: "40dp"});
row.add(new voltmx.ui.Label({id: "lblName", text: "", top: "0dp", height: "30dp"}));
var seg = new voltmx.ui.SegmentedUI2({id: "segRows", rowTemplate: row, widgetDataMap: {lblName: "name"}});
seg.setData([{name: "Row one"}, {name: "Row two"}, {name: "Row three"}]);
var button = new voltmx.ui.Button({id: "btnAnimate", text: "Animate", onClick: function () {
    seg.animateRows({rows: [{sectionIndex: 0, rowIndex: 1}],
        animation: {definition: createAnimation({"100": {opacity: 0.4}}), config: {duration: 0.3, fillMode: 0},
            callbacks: {animationEnded: function (w) { print("row animated: " + w.id + ", opacity " + w.opacity); }}}});
}});
form.add(button, seg);
form.show();
