-- Example chunk for the start command (see README): fields cleared during a pairs walk, -0 as the key 0, tonumber with a base.
local function count(t) local n = 0; for _ in pairs(t) do n = n + 1 end; return n end
local t = {a = 1, b = 2, c = 3, d = 4}
for k in pairs(t) do t[k] = nil end
print("cleared all: " .. tostring(next(t)))
local odd = {a = 1, b = 2, c = 3, d = 4, e = 5}
for k, v in pairs(odd) do if v % 2 == 0 then odd[k] = nil end end
print("odd fields left: " .. count(odd))
local mixed = {1, 2, 3, x = 4}
for k in pairs(mixed) do mixed[k] = nil end
print("cleared list and hash: " .. tostring(next(mixed)))
local z = {}
z[0] = "zero"
local m = 0
m = -m
print("z[-0]: " .. tostring(z[m]) .. ", -0 prints " .. m)
z[m] = "minus"
print("z[0] after z[-0] =: " .. z[0] .. ", keys " .. count(z))
print(tonumber("1.5", 10), tonumber(15, 10), tonumber(255, 16), tonumber("0x10", 16), tonumber("z", 36))
print("9 in base 8: " .. tostring(tonumber("9", 8)))
