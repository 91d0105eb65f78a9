// Example app script for the start command (see README): two of the runtime's libraries and a callback.
print("hello from the app script");
voltmx.store.setItem("greeting", "hello");
print("store gives " + voltmx.store.getItem("greeting"));
voltmx.timer.schedule("t1", function () { print("timer called back"); }, 0.1, false);
