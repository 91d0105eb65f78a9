// Imported by app.js from a subfolder of the app's files.
function toKm(metres) {
    return metres / 1000 + " km";
}
