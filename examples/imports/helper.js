// Imported by app.js from the app's files.
function greet(name) {
    return "hello " + name;
}
