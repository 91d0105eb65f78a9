// Example app script for the start command (see README): a watch's message reaches the listener the script sets.
wearable.setMessageListener(function (path, text, node) {
  print("message " + path + ": " + text + " (from " + node + ")");
});
