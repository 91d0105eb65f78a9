// Example test plan for examples/automation-map-app.js: the camera moves to the point, then the map is clicked
// there (onClick); it moves to the second pin, then the pin's point is tapped (onPinClick).
kony.automation.map.click(["frmM", "mapA"], {lat: 17.5, lon: 78.5});
kony.automation.map.clickOnPin(["frmM", "mapA"], {lat: 17.75, lon: 78.5});
print(label.text);
voltmx.automation.endAutomationContext();
