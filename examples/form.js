// Example app script for the start command: a form with a column FlexContainer holding two Labels.
var form = new voltmx.ui.Form({id: "frmHome", title: "Home"});
var box = new voltmx.ui.FlexContainer({id: "flxBox", layoutType: 3, width: "100%"});
var lblOne = new voltmx.ui.Label({id: "lblOne", text: "Hello"});
var lblTwo = new voltmx.ui.Label({id: "lblTwo", text: "World"});
box.add(lblOne, lblTwo);
form.add(box);
form.show();
print("form " + form.id + " shown with " + lblOne.text + " " + lblTwo.text);
