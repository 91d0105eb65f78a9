-- Example app chunk for the start command (see README): compile it with luac5.1 first.
print("hello from a Lua chunk")
print("network available: " .. tostring(voltmx.net.isNetworkAvailable(3)))
print("fingerprint status: " .. kony.localAuthentication.getStatusForAuthenticationMode(1))
kony.localAuthentication.authenticate(function (status, message)
  print("authenticate called back: " .. status .. " " .. message)
end)
