-- livetiming: the custom controls against the stub server's live timing (session 7 of
-- stubs/livetiming/session7.ltd). Imports the three controls and shows them on a page of their
-- own over the main screen while the feed runs: a label follows the feed, a WeatherGraph plots
-- the air temperature and a WindDirectionView turns with the wind. The page goes 5 s after the
-- feed has been disconnected.

local imported = import("LiveTimingFeed") and import("WeatherGraph") and import("WindDirectionView")
print("livetiming: controls imported " .. tostring(imported))

local page = ControllerView.new()
page.backColor = 1054760
page.backColorOpacity = 255
page.layoutManager = LayoutManagers.verticalBoxLayout
page:presentModalControllerView(page)

local status = Label.new()
status.fontColor = 16777215
status.preferredHeight = page.height / 8
status.text = "Live timing: connecting"
page:addSubView(status)

local graph = WeatherGraph.new()
graph.preferredWidth = page.width
graph.preferredHeight = page.height * 3 / 8
graph.min = 20
graph.max = 22
graph.color = 3394611
page:addSubView(graph)

local wind = WindDirectionView.new()
wind.preferredWidth = page.height / 2
wind.preferredHeight = page.height / 2
wind.compassImage = "logo.png"
page:addSubView(wind)
page:needsLayout()

local function show(text)
	print("livetiming: " .. text)
	status.text = text
end

local minute = 0
LiveTimingFeed.feedConnected = function() show("connected") end
LiveTimingFeed.feedUnavailable = function() show("unavailable") end
LiveTimingFeed.feedDisconnected = function()
	show("disconnected")
	Timer.startTimer({timeout = function() page:dismissModalControllerView() end}, "livetiming", 5000)
end
LiveTimingFeed.feedType = function(kind, code)
	show("session " .. code .. ": " .. kind)
	graph:clear()
end
LiveTimingFeed.setDrivers = function(drivers) show("drivers " .. drivers[0].abbr .. ", " .. drivers[1].abbr) end
LiveTimingFeed.driverPositionUpdated = function(first, count) show("positions " .. first .. "/" .. count) end
LiveTimingFeed.driverDataUpdated = function(driver, property, colour, text)
	show("driver " .. driver .. " property " .. property .. " = " .. tostring(text) .. " colour " .. tostring(colour))
end
LiveTimingFeed.trackStatusChanged = function(flag) show("track " .. flag) end
LiveTimingFeed.addComment = function(text) show("comment " .. text) end
LiveTimingFeed.updateClock = function(seconds, running)
	show("clock " .. seconds .. " running " .. tostring(running) .. ", offset " .. LiveTimingFeed.clockOffset)
	if seconds == 5340 then
		LiveTimingFeed.disconnectFromFeed()
	end
end
LiveTimingFeed.updateWeather = function(name, value)
	show("weather " .. name .. " " .. value)
	if name == "airTemp" then
		minute = minute + 1
		graph:addValue(minute * 60, value)
	elseif name == "windDirection" then
		wind:setAngle(value)
	end
end

-- the compass must be loaded before the view can draw it
ImageManager.loadImage("cache", "logo.png", true, {imageLoaded = function() wind:repaint() end})
LiveTimingFeed.connectToFeed(7)

return true
