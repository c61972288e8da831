-- Start-up script, run once by the EventLoop before it takes any event.
-- It configures the connection, authentication, the default font, and
-- loads the first module; the module builds the first screen.

-- Server address (the stub server in stubs/ listens on this port)
local host = "127.0.0.1"
local port = 7700
local reconnectDelay = 2500

-- Project, authentication service and realm on the server
local project = "formula1"
local authService = "auth"
local realm = "guest"

-- Channel the modules, images and fonts come from
local cache = "cache"
local firstModule = "main"

SocketConnectionManager.setConfig(host, port, reconnectDelay)
Cache.openProject(project)
AuthenticationManager.setConfig(project, authService, realm)
FontManager.setDefaultFont(project, "dinm", 5.0, true)
ModuleManager.loadModule(cache, firstModule, true)
