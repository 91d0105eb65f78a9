// Example app for an automation run on a map (see README, Start): a Map with two pins whose onClick and onPinClick
// handlers write what they got into a Label.
var form = new voltmx.ui.Form({id: "frmM", title: "Map"});
var label = new voltmx.ui.Label({id: "lblStatus", text: "waiting"});
var map = new voltmx.ui.Map({id: "mapA", width: "100%", height: "300dp",
    locationData: [{id: "home", lat: 17.5, lon: 78.25, name: "Home"}, {id: "work", lat: 17.75, lon: 78.5, name: "Work"}],
    onClick: function (m, location) { label.text = "onClick " + location.lat + "," + location.lon; },
    onPinClick: function (m, pin) { label.text += "; onPinClick " + pin.id; }});
form.add(label, map);
form.show();
var widgets = {frmM: form, lblStatus: label, mapA: map};
function _getWidgetInstance(path) { return widgets[path[path.length - 1]] || null; }
