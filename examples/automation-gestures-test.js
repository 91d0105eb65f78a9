// Example test plan for examples/automation-gestures-app.js (see README, Start): kony.automation.gesture
// taps and swipes the container and long-presses the second; a removed gesture, a long press on the tap container or on
// the container with no gesture (a long press, pinch or pan) is not found (error 200), a call short of arguments gives 900.
function check(name, action) {
    try { print(name + ": " + action()); } catch (e) { print(name + ": error " + e.errorCode + " " + e.message); }
}
var g = kony.automation.gesture;
check("tap", function () { g.tap(["frmGest", "flxBox"], {point: [5, 7], fingers: 1, taps: 1}); return label.text; });
check("long press tap", function () { g.longPress(["frmGest", "flxBox"], {point: [30, 30], fingers: 1}); return label.text; });
check("long press", function () { g.longPress(["frmGest", "flxPress"], {point: [30, 30], fingers: 1}); return label.text; });
check("long press none", function () { g.longPress(["frmGest", "flxPlain"], {point: [30, 30], fingers: 1}); return label.text; });
check("pinch none", function () { g.pinch(["frmGest", "flxPlain"], {fingers: 2, start: {x: 1, y: 1}}); return label.text; });
check("pan none", function () { g.pan(["frmGest", "flxPlain"], {fingers: 1, start: {x: 1, y: 1}}); return label.text; });
check("remove tap", function () { box.removeGestureRecognizer(tapId); return "removed " + tapId; });
check("tap again", function () { g.tap(["frmGest", "flxBox"], {point: [1, 2], fingers: 1, taps: 1}); return label.text; });
check("swipe", function () { g.swipe(["frmGest", "flxBox"], {point: [10, 20], fingers: 1, swipeDirection: 2}); return label.text; });
check("too few", function () { return box.setGestureRecognizer(1, {fingers: 1, taps: 1}); });
check("remove no id", function () { return box.removeGestureRecognizer(); });
voltmx.automation.endAutomationContext();
