// Example app script for the start command (see README): the app's other scripts, installed beside it, come in
// through importScripts; a name of a file the app lacks stays undefined (the runtime logs the missing file).
importScripts("./helper.js");
importScripts("./lib/units.js");
print(greet("Ann") + ", " + toKm(1500));
print(greet("Bob") + ", " + toKm(250));
importScripts("./lib/missing.js");
print("missing import leaves " + typeof missingHelper);
