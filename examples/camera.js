var form = new voltmx.ui.Form({id: 'frm', title: 'Camera'});
var label = new voltmx.ui.Label({id: 'status', text: 'Tap the preview to take a picture'});
var cam = new voltmx.ui.Camera({id: 'cam', onCapture: function(c) { label.text = 'Saved ' + c.capturedImage; }}, {}, {});
form.add(label); form.add(cam); form.show();
