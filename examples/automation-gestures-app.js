// Example app for an automation run of gestures (see README, Start): a FlexContainer whose tap and swipe
// gestures, set by the script (setGestureRecognizer, addGestureRecognizer), write to a Label; a second one
// with a long press gesture, and a third with no gesture.
var form = new voltmx.ui.Form({id: "frmGest", title: "Gestures"});
var label = new voltmx.ui.Label({id: "lblStatus", text: "waiting", width: "100%", height: "40dp"});
var box = new voltmx.ui.FlexContainer({id: "flxBox", layoutType: 3, width: "100%", height: "80dp"});
var tapId = box.setGestureRecognizer(1, {fingers: 1, taps: 1}, function (w, g) { label.text = "tapped " + w.id + " at " + g.gestureX + "," + g.gestureY; });
var swipeId = box.addGestureRecognizer(2, {fingers: 1}, function (w, g) { label.text = "swiped " + g.swipeDirection; });
var press = new voltmx.ui.FlexContainer({id: "flxPress", layoutType: 3, width: "100%", height: "80dp"});
var pressId = press.setGestureRecognizer(3, {fingers: 1}, function (w, g) { label.text = "pressed " + w.id + " at " + g.gestureX + "," + g.gestureY; });
var plain = new voltmx.ui.FlexContainer({id: "flxPlain", layoutType: 3, width: "100%", height: "80dp"});
print("gesture ids " + tapId + " " + swipeId + " " + pressId);
form.add(label, box, press, plain);
form.show();
var widgets = {frmGest: form, lblStatus: label, flxBox: box, flxPress: press, flxPlain: plain};
function _getWidgetInstance(path) { return widgets[path[path.length - 1]] || null; }
function _getFormId(id) { return widgets[id] ? id : null; }
