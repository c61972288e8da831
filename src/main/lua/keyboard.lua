-- On-screen keyboards, run after /bootstrap when the screen has a pointer.
-- A KeyboardView holds KeyboardButtons in rows numbered from 1, and is
-- registered for the input constraints it serves (0 text, 1 e-mail,
-- 2 numeric, 3 phone number); the first one is the default.
-- Key codes below zero: -1 shift, -2 next layout, -3 backspace, -4 enter,
-- -5 close keyboard, -6 left, -7 right.

KeyboardManager.minimumButtonSize = 5
KeyboardManager.spaceBetweenButtons = 0.5

-- Adds one full-keyboard key per character label of a row
local function addKeys(view, row, labels)
	for i = 1, #labels do
		view:addSubView(FullKeyboardButton.new(row, 0, labels[i]))
	end
end

-- Adds a key with a key code, optionally with a width in percent of the row
local function addKey(view, row, keyCode, label, width)
	local key = FullKeyboardButton.new(row, keyCode, label)
	if width then
		key.prefWidth = width
	end
	view:addSubView(key)
end

-- Letters
local letters = KeyboardView.new()
addKeys(letters, 1, {"q", "w", "e", "r", "t", "y", "u", "i", "o", "p"})
addKeys(letters, 2, {"a", "s", "d", "f", "g", "h", "j", "k", "l"})
addKey(letters, 3, -1, "shift", 15)
addKeys(letters, 3, {"z", "x", "c", "v", "b", "n", "m"})
addKey(letters, 3, -3, "del", 15)
addKey(letters, 4, -2, "123", 15)
addKey(letters, 4, 0, "@")
addKey(letters, 4, 32, "space", 40)
addKey(letters, 4, 0, ".")
addKey(letters, 4, -5, "hide", 15)
KeyboardManager:addKeyboardView(letters, 0, 1)

-- Digits and punctuation
local symbols = KeyboardView.new()
addKeys(symbols, 1, {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"})
addKeys(symbols, 2, {"-", "/", ":", ";", "(", ")", "&", "@", "\""})
addKeys(symbols, 3, {".", ",", "?", "!", "'"})
addKey(symbols, 3, -3, "del", 20)
addKey(symbols, 4, -2, "abc", 20)
addKey(symbols, 4, 32, "space", 60)
addKey(symbols, 4, -5, "hide", 20)
KeyboardManager:addKeyboardView(symbols, 0, 1)

-- Multitap keypad, used when full-keyboard keys would be too small
local keypad = KeyboardView.new()
-- (a MultitapButton cycles through the characters after the first, then the first)
local taps = {{"1.,?!", "2abc", "3def"}, {"4ghi", "5jkl", "6mno"}, {"7pqrs", "8tuv", "9wxyz"}}
for row = 1, #taps do
	for i = 1, #taps[row] do
		keypad:addSubView(MultitapButton.new(row, taps[row][i]))
	end
end
-- A key with a key code shows its label as text
local function addTapKey(view, row, label, keyCode)
	local key = MultitapButton.new(row, label, keyCode)
	key.text = label
	view:addSubView(key)
end
addTapKey(keypad, 4, "shift", -1)
-- a key with two characters types its second on a tap and the digit when held: space, 0
keypad:addSubView(MultitapButton.new(4, " 0"))
addTapKey(keypad, 4, "del", -3)
KeyboardManager:addKeyboardView(keypad, 0, 1)

-- Numbers
local numbers = KeyboardView.new()
addKeys(numbers, 1, {"1", "2", "3"})
addKeys(numbers, 2, {"4", "5", "6"})
addKeys(numbers, 3, {"7", "8", "9"})
addKeys(numbers, 4, {"+", "0"})
addKey(numbers, 4, -3, "del")
addKey(numbers, 5, -4, "ok", 50)
addKey(numbers, 5, -5, "hide", 50)
KeyboardManager:addKeyboardView(numbers, 2, 3)
