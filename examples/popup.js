// Example app script for the start command (see README): a popup shown over a form, then dismissed;
// its onDismiss callback comes back to the script.
var form = new voltmx.ui.Form({id: "frmHome", title: "Home"});
var status = new voltmx.ui.Label({id: "lblStatus", text: "no popup yet"});
form.add(status);
form.show();
var popup = new voltmx.ui.Popup({id: "popInfo", layoutType: 3, width: "100%",
    onDismiss: function (p) { status.text = "dismissed " + p.id; print("onDismiss " + p.id); }});
popup.add(new voltmx.ui.Label({id: "lblMessage", text: "Saved"}), new voltmx.ui.Button({id: "btnOk", text: "OK"}));
popup.show();
print("popup shows " + popup.lblMessage.text);
popup.dismiss();
