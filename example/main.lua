-- An app's main.lua: loads the plugin, listens to its events and calls each of its functions.
local library = require "plugin.library"

local function listener(event)
    print("event " .. event.name .. ": " .. event.message)
end

print("init", library.init(listener))
print("initGC", library.initGC())
print("initChartboost", library.initChartboost())
print("initVungle", library.initVungle())
print("initTTAD", library.initTTAD("5001121", "Example"))
print("showTTAD (loads an ad)", library.showTTAD("901121365", "user"))
print("showTTAD (shows it)", library.showTTAD("901121365", "user"))
print("showChartboostInterstitial", library.showChartboostInterstitial())
print("showChartboostRewarded", library.showChartboostRewarded())
print("showVungleAd", library.showVungleAd())
print("getId", library.getId())
