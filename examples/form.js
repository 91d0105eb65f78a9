// Example app script for the start command (see README): a form with a FlexContainer holding two Labels.
var form = new voltmx.ui.Form({id: "frmHome", title: "Home"});
var box = new voltmx.ui.FlexContainer({id: "flxBox", layoutType: 3, width: "100%"});
var one = new voltmx.ui.Label({id: "lblOne", text: "Hello"});
var two = new voltmx.ui.Label({id: "lblTwo", text: "World", onClick: function (w) { one.text = "clicked " + w.id; }});
box.add(one, two);
form.add(box);
form.show();
two.text = "Changed";
print("form " + form.id + " shows " + one.text + " and " + two.text);
