// Example app for an automation run on a map (see README, Start): a Map with two pins whose onClick and onPinClick
// handlers write what they got into a Label, and a Button that opens a second form with a map. _getFormId answers
// waitFor's form (a path's first part).
var form = new voltmx.ui.Form({id: "frmM", title: "Map"});
var label = new voltmx.ui.Label({id: "lblStatus", text: "waiting"});
var map = new voltmx.ui.Map({id: "mapA", width: "100%", height: "300dp",
    locationData: [{id: "home", lat: 17.5, lon: 78.25, name: "Home"}, {id: "work", lat: 17.75, lon: 78.5, name: "Work"}],
    onClick: function (m, location) { label.text = "onClick " + location.lat + "," + location.lon; },
    onPinClick: function (m, pin) { label.text += "; onPinClick " + pin.id; }});
var more = new voltmx.ui.Label({id: "lblMore", text: "waiting"});
var mapB = new voltmx.ui.Map({id: "mapB", width: "100%", height: "300dp", locationData: [{id: "shop", lat: 10.5, lon: 20.5, name: "Shop"}]});
var formMore = new voltmx.ui.Form({id: "frmMore", title: "More"});
formMore.add(more, mapB);
var button = new voltmx.ui.Button({id: "btnMore", text: "More", onClick: function () { formMore.show(); }});
form.add(label, map, button);
form.show();
var widgets = {frmM: form, lblStatus: label, mapA: map, btnMore: button, frmMore: formMore, lblMore: more, mapB: mapB};
function _getWidgetInstance(path) { return widgets[path[path.length - 1]] || null; }
function _getFormId(id) { return widgets[id] ? id : null; }
