// Start-command script: a FlexScrollContainer (a FlexContainer with isScrollContainer) whose content
// is taller than it. Its scroll wrapper reports where the content is (contentOffset) and raises
// onScrollStart, onScrolling, onScrollTouchReleased and onScrollEnd. The button scrolls it from the
// script; -Dapp.touch="swipe:up" drags it with a finger.
var form = new voltmx.ui.Form({id: "frmScrolling", title: "Scrolling"});
var status = new voltmx.ui.Label({id: "lblStatus", text: "not scrolled", top: "0dp", width: "100%", height: "30dp"});
var scrolls = 0;
function report(name) {
    return function (w) {
        if (name == "onScrolling") {
            scrolls++;
            return;
        }
        var offset = w.contentOffset;
        print(name + " at y " + (offset ? offset.y : "?") + " after " + scrolls + " scroll steps");
        status.text = name + " at y " + (offset ? offset.y : "?");
    };
}
var scroll = new voltmx.ui.FlexContainer({id: "flxScroll", isScrollContainer: true, layoutType: 3, top: "30dp",
    width: "100%", height: "200px", onScrollStart: report("onScrollStart"), onScrolling: report("onScrolling"),
    onScrollTouchReleased: report("onScrollTouchReleased"), onScrollEnd: report("onScrollEnd")});
for (var i = 1; i <= 10; i++) {
    scroll.add(new voltmx.ui.Label({id: "lblRow" + i, text: "row " + i, width: "100%", height: "100px"}));
}
var button = new voltmx.ui.Button({id: "btnDown", text: "Scroll down", top: "140dp", width: "100%", height: "40dp",
    onClick: function () { scroll.contentOffset = {x: "0px", y: "300px"}; }});
form.add(status, scroll, button);
form.show();
