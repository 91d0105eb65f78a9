// Example app script for the start command (see README): a Browser on the form showing an htmlString, and one in a
// FlexContainer loading a URL, each with a Label below; their page events print the page's URL (and the htmlString).
function started(w, params) { print("onPageStarted " + w.id + " " + params.originalURL + (w.htmlString ? " page " + w.htmlString : "")); }
function finished(w, params) { print("onPageFinished " + w.id + " " + params.originalURL); }
var form = new voltmx.ui.Form({id: "frmWeb", title: "Web"});
var brw = new voltmx.ui.Browser({id: "brw", htmlString: "<p>x</p>", width: "100%", height: "150dp",
    onPageStarted: started, onPageFinished: finished});
var box = new voltmx.ui.FlexContainer({id: "flxWeb", layoutType: 3, width: "100%", height: "220dp"});
var url = new voltmx.ui.Browser({id: "brwUrl", requestURLConfig: {URL: "https://example.com/start"}, width: "100%", height: "150dp",
    onPageStarted: started, onPageFinished: finished});
box.add(url, new voltmx.ui.Label({id: "lblUnder", text: "under the page"}));
form.add(brw, new voltmx.ui.Label({id: "lblBelow", text: "below the page"}), box);
form.show();
