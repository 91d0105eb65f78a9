// Example app script for the start command (see README): the app's quick actions (kony.forcetouch, bound without a namespace).
setQuickActionItems([{id: "search", title: "Search", subtitle: "Find a contact", rank: 1}, {id: "compose", title: "Compose", subtitle: ""}]);
print("quick actions: " + getQuickActionItems().join(", "));
removeQuickActionItems(["compose"]);
print("after remove: " + getQuickActionItems().join(", "));
