// Example app script for the start command (see README): a paged container, a TabPane in its page
// view (viewType 3), whose tab pages stand side by side in a pager and are swiped from one to the next.
var form = new voltmx.ui.Form({id: "frmPages", title: "Pages"});
var pages = new voltmx.ui.TabPane({id: "tabPages", viewType: 3, width: "100%", height: "200dp"});
["One", "Two", "Three"].forEach(function (name, i) {
    var page = new voltmx.ui.FlexContainer({id: "flxPage" + name, layoutType: 3, width: "100%"});
    page.add(new voltmx.ui.Label({id: "lblPage" + name, text: "Page " + (i + 1)}));
    pages.addTab("tab" + name, name, null, page);
});
form.add(pages);
form.show();
