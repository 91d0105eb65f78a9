// Start-command script: a free-form FlexContainer (layoutType 1) whose Labels are placed by their anchors.
var form = new voltmx.ui.Form({id: "frmAnchored", title: "Anchored"});
var box = new voltmx.ui.FlexContainer({id: "flxFree", layoutType: 1, width: "300dp", height: "200dp"});
box.add(new voltmx.ui.Label({id: "lblCorner", text: "corner", left: "10dp", top: "10dp", width: "80dp", height: "20dp"}),
    new voltmx.ui.Label({id: "lblCenter", text: "center", centerX: "50%", centerY: "50%", width: "100dp", height: "40dp"}),
    new voltmx.ui.Label({id: "lblBottomRight", text: "bottom right", right: "10dp", bottom: "10dp", width: "120dp", height: "20dp"}),
    new voltmx.ui.Label({id: "lblStretched", text: "stretched", left: "20dp", right: "20dp", top: "150dp", height: "20dp"}));
form.add(box);
form.show();
