// Example app script for the start command (see README): a segment whose row template has a controller
// (_konyControllerName) and holds a component. Before its first row is cloned, the template's component gets
// a controller of its own from the app's MVC functions, bound under its Name (WidgetCloner.prepareClone).
// The _kony.mvc functions below stand for the MVC layer an app ships.
_kony.mvc.createWidget = function (widgetId, id) {
    var box = new voltmx.ui.FlexContainer({id: id, layoutType: 3, width: "100%", height: "40dp"});
    box.add(new voltmx.ui.Label({id: "lblCard", text: "card"}));
    return box;
};
_kony.mvc.bindController = function (card) {};
_kony.mvc.createUserWidgetController = function (card) {
    return {Name: "cardController"};
};
_kony.mvc.bindControllerName = function (card, box, name) {
    status.text = name + " bound to " + card.id;
};
voltmx.application.registerMaster({namespace: "com.demo", classname: "Card", name: "com.demo.Card"});
var form = new voltmx.ui.Form({id: "frmCards", title: "Cards"});
var status = new voltmx.ui.Label({id: "lblStatus", text: "no controller"});
var row = new voltmx.ui.FlexContainer({id: "flxRow", layoutType: 3, width: "100%"});
row._konyControllerName = "flxRowController";
row.add(new voltmx.ui.Label({id: "lblTitle", text: ""}));
row.add(new com.demo.Card({id: "card"}));
var seg = new voltmx.ui.SegmentedUI2({id: "segCards", rowTemplate: row, widgetDataMap: {lblTitle: "title"}});
seg.setData([{title: "First"}, {title: "Second"}]);
form.add(status);
form.add(seg);
form.show();
