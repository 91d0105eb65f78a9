// Example app script for the start command (see README).
print("hello from the app script");
