// Example app for an automation run of gestures (see README, Start): a FlexContainer whose tap and swipe
// gestures, set by the script (setGestureRecognizer, addGestureRecognizer), write to a Label.
var form = new voltmx.ui.Form({id: "frmGest", title: "Gestures"});
var label = new voltmx.ui.Label({id: "lblStatus", text: "waiting", width: "100%", height: "40dp"});
var box = new voltmx.ui.FlexContainer({id: "flxBox", layoutType: 3, width: "100%", height: "80dp"});
var tapId = box.setGestureRecognizer(1, {fingers: 1, taps: 1}, function (w, g) { label.text = "tapped " + w.id + " at " + g.gestureX + "," + g.gestureY; });
var swipeId = box.addGestureRecognizer(2, {fingers: 1}, function (w, g) { label.text = "swiped " + g.swipeDirection; });
print("gesture ids " + tapId + " " + swipeId);
form.add(label, box);
form.show();
var widgets = {frmGest: form, lblStatus: label, flxBox: box};
function _getWidgetInstance(path) { return widgets[path[path.length - 1]] || null; }
function _getFormId(id) { return widgets[id] ? id : null; }
