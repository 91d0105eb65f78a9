// Example app script for the start command (see README): two Buttons, the second disabled; a tap on each
// (-Dapp.touch="click:Enabled;click:Disabled") prints its onClick, which only the enabled one runs.
var form = new voltmx.ui.Form({id: "frmTaps", title: "Taps"});
var on = new voltmx.ui.Button({id: "btnOn", text: "Enabled", onClick: function () { print("onClick btnOn"); }});
var off = new voltmx.ui.Button({id: "btnOff", text: "Disabled", enabled: false, onClick: function () { print("onClick btnOff"); }});
form.add(on, off);
form.show();
