-- main: the first module, served by the stub server from stubs/modules (compiled with
-- luac5.1 when the client asks for it). It counts the starts in Persistence, logs in,
-- reports through Mis.log and shows the result on the screen with an image from the server.

local saved = nil
if Persistence.fileExists("starts") then
	saved = Persistence.retrieve("starts")
end
local starts = ((saved and saved.count) or 0) + 1
Persistence.store("starts", {count = starts})

local root = View.rootView()
root.layoutManager = LayoutManagers.verticalBoxLayout

local label = Label.new()
label.text = "Module from the stub server, start " .. starts
label.preferredHeight = 8
root:addSubView(label)

local listener = {}
function listener.imageLoaded(self, name)
	local logo = ImageView.new()
	logo.image = name
	logo.preferredWidth = root.width
	logo.preferredHeight = 10
	root:addSubView(logo)
	root:needsLayout()
end
ImageManager.loadImage("cache", "logo.png", true, listener)

AuthenticationManager.authenticationSuccessful = function()
	label.text = "Logged in, start " .. starts
	Mis.log("stats", "login", {start = starts, realm = "guest"})
end
AuthenticationManager.authenticationFailed = function()
	label.text = "Login refused, start " .. starts
	Mis.log("stats", "loginFailed", {start = starts})
end
AuthenticationManager.authenticate()

-- the custom controls on the live timing feed (stubs/modules/livetiming.lua)
ModuleManager.loadModule("cache", "livetiming", true)

return true
