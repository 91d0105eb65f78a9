// Example app script for the start command (see README): a horizontal Box whose two Labels take 30% and
// 40% of it (a spacer takes the rest), and a ScrollBox holding three Labels one below the other.
var form = new voltmx.ui.Form({id: "frmBoxes", title: "Boxes"});
var row = new voltmx.ui.Box({id: "boxRow", orientation: 1});
var left = new voltmx.ui.Label({id: "lblLeft", text: "Left"});
var right = new voltmx.ui.Label({id: "lblRight", text: "Right"});
left.containerWeight = 30;
right.containerWeight = 40;
row.add(left, right);
var list = new voltmx.ui.ScrollBox({id: "scrList", orientation: 2, scrollDirection: 2});
list.add(new voltmx.ui.Label({id: "lblOne", text: "One"}), new voltmx.ui.Label({id: "lblTwo", text: "Two"}));
form.add(row, list);
form.show();
list.add(new voltmx.ui.Label({id: "lblThree", text: "Three"}));
print("box " + row.id + " holds " + row.lblLeft.text + " and " + row.lblRight.text + "; " + list.id + " holds " + list.lblThree.text);
