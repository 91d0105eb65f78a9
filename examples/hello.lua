-- Example app chunk for the start command (see README): compile it with luac5.1 first.
local words = {"hello", "from", "a", "Lua", "chunk"}
for i, w in ipairs(words) do print(i, w) end
