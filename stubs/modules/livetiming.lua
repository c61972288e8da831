-- livetiming: the custom controls against the stub server's live timing (session 7 of
-- stubs/livetiming/session7.ltd). Imports the three controls, follows the feed in a label,
-- plots the air temperature in a WeatherGraph and turns a WindDirectionView with the wind.

local imported = import("LiveTimingFeed") and import("WeatherGraph") and import("WindDirectionView")
print("livetiming: controls imported " .. tostring(imported) .. ", unknown name " .. tostring(import("NoSuchControl")))

local root = View.rootView()
root.backColor = 1054760
root.backColorOpacity = 255

local status = Label.new()
status.fontColor = 16777215
status.backColor = 1054760
status.backColorOpacity = 255
status.text = "Live timing: connecting"
root:addSubView(status)

local graph = WeatherGraph.new()
graph.preferredWidth = 200
graph.preferredHeight = 60
graph.min = 20
graph.max = 22
graph.color = 3394611
graph.backColor = 1054760
graph.backColorOpacity = 255
root:addSubView(graph)

local wind = WindDirectionView.new()
wind.preferredWidth = 100
wind.preferredHeight = 100
wind.compassImage = "logo.png"
root:addSubView(wind)
root:needsLayout()

local function show(text)
	print("livetiming: " .. text)
	status.text = text
end

local minute = 0
LiveTimingFeed.feedConnected = function() show("connected") end
LiveTimingFeed.feedDisconnected = function() show("disconnected") end
LiveTimingFeed.feedUnavailable = function() show("unavailable") end
LiveTimingFeed.feedType = function(kind, code)
	show("session " .. code .. ": " .. kind)
	graph:clear()
end
LiveTimingFeed.setDrivers = function(drivers) show("drivers " .. drivers[0].abbr .. ", " .. drivers[1].abbr) end
LiveTimingFeed.driverPositionUpdated = function(page, count) show("positions " .. page .. "/" .. count) end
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
