package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Registers the script classes as EventLoop does, on a stand-in platform (a 240x320 screen at scale 1,
 * no-op drawing, fixed-width fonts), and runs luac5.1-compiled Lua chunks against them.
 */
public class UiTestSupport {
	/**
	 * Read by J2MEScreen.hasPointerSupport. Any test that clears it must set it back to true.
	 */
	static boolean pointer = true;
	static int repaints;
	private static LuaVm vm;

	public static class J2MEScreen implements DisplayPlatform {
		public void requestRepaint() { repaints++; }
		public void drawError(String message) {}
		public int getDPI() { return 160; }
		public void setDPI(double scalefactor) {}
		public boolean hasPointerSupport() { return pointer; }
		public boolean requiresSoftkeyIndicators() { return false; }
		public double getScaleFactor() { return 1; }
		public double getPhysicalWidth() { return 240; }
		public double getPhysicalHeight() { return 320; }
	}

	public static class J2MEDevice implements Device {
		public String getUniqueID() { return "test"; }
		public int getUnixTimestamp() { return (int)(System.currentTimeMillis() / 1000); }
		public boolean openUrl(String url) { return false; }
	}

	/**
	 * Boolean methods return true, double methods 0.0, and all others null. A method returning
	 * another primitive type would throw NullPointerException on unboxing.
	 */
	static final GraphicsContext NO_DRAWING = (GraphicsContext)Proxy.newProxyInstance(GraphicsContext.class.getClassLoader(),
			new Class[] {GraphicsContext.class}, (proxy, method, args) -> {
				Class<?> type = method.getReturnType();
				return type == boolean.class ? Boolean.TRUE : type == double.class ? 0.0 : null;
			});

	static class Bitmap extends Picture {
		final double width, height;
		Bitmap(double width, double height) { this.width = width; this.height = height; }
		public double getWidth() { return width; }
		public double getHeight() { return height; }
		public GraphicsContext getGraphics() { return NO_DRAWING; }
	}

	public static class J2MEBitmapFactory implements BitmapFactory {
		public Picture createBitmap(double width, double height) { return new Bitmap(width, height); }
		public Picture createBitmap(byte[] data) { return null; }
		public StretchableBitmap createStretchableBitmap(byte[] data, int[] xs, int[] ys, int a, int b, int c, int d) { return null; }
	}

	static class FixedFont implements Font {
		int color;
		public String getFontName() { return "fixed"; }
		public double getSize() { return 2; }
		public double getBaseline() { return 2; }
		public double getFontHeight() { return 2; }
		public boolean hasFinishedLoading() { return true; }
		/**
		 * One unit per character, so a text's width equals its length. "Second" is 6 wide.
		 */
		public double stringWidth(String text) { return text.length(); }
		public double stringHeight(String text) { return 2; }
		/**
		 * The character index is x truncated: x 3.7 gives 3.
		 */
		public int coordinateToCharacterPosition(String text, double x) { return (int)x; }
		public Font deriveColoredInstance(int color) {
			FixedFont colored = new FixedFont();
			colored.color = color;
			return colored;
		}
		public void setFontLoaderListener(FontListener listener) {}
	}

	public static class J2MEBitmapFontFactory implements FontFactory {
		public Font createFont(String familyName, String style, double size) { return new FixedFont(); }
		public void fontReceived(Font fontToComplete, FontData fontData) {}
	}

	/** Nothing stored: every look-up misses. */
	public static class J2MEPersistentStorage implements PersistentStorage {
		public void store(String key, Handle data) {}
		public void store(String key, FontData value) {}
		public void store(String key, BitmapMessage value) {}
		public void store(String key, Callback value) {}
		public Handle retrieve(String key) { return null; }
		public FontData retrieveFont(String key) { return null; }
		public BitmapMessage retrieveBitmap(String key) { return null; }
		public byte[] retrieveBytecode(String key) { return null; }
		public boolean fileExists(String name) { return false; }
		public void deleteFile(String name) {}
	}

	/** Registers everything once, as the program's start does, and gives the main layer the screen size. */
	public static synchronized LuaVm start() {
		// Registration runs once per JVM. Later calls only reinstate this VM.
		if (vm == null) {
			PlatformServices.classPrefix = "unnamed.UiTestSupport$";
			PlatformServices.setPlatform(path -> UiTestSupport.class.getResourceAsStream(path));
			PlatformServices.reset();
			EventLoop.initialize();
			vm = ScriptClass.vm;
			FontManager.instance.defaultFont = new FixedFont();
			ResizeEvent resize = EventPool.obtainResizeEvent();
			// Sizes the main layer to the 240x320 screen, since layout starts from it.
			resize.set(240, 320);
			Screen.getMainLayer().dispatchEvent(resize);
		}
		ScriptClass.vm = vm; // other tests install a VM of their own
		return vm;
	}

	/** Marks a module as loaded, as the module manager does when the server has sent it. */
	static void loaded(String module) {
		ModuleManager.onModuleLoaded(module, null, true);
	}

	/** Compiles the Lua source with luac5.1, runs it protected and returns its results after the success flag. */
	static Object[] run(String source) throws Exception {
		start();
		// A new directory on each call keeps the fixed names t.lua and t.luac apart between runs.
		Path dir = Files.createTempDirectory("ui");
		Files.writeString(dir.resolve("t.lua"), source);
		// luac's own messages go to the test output.
		Process luac = new ProcessBuilder("luac5.1", "-o", "t.luac", "t.lua").directory(dir.toFile()).inheritIO().start();
		assertEquals(0, luac.waitFor());
		Callback chunk = ObjectDecoder.decode(new ByteArrayInputStream(Files.readAllBytes(dir.resolve("t.luac"))), vm.getGlobals());
		Object[] ret = vm.pcall(chunk, null);
		// On failure the assertion message is the error value that pcall returned.
		assertEquals(String.valueOf(ret.length > 1 ? ret[1] : null), Boolean.TRUE, ret[0]);
		// Drops the success flag, so results[0] is the chunk's first return value.
		Object[] results = new Object[ret.length - 1];
		System.arraycopy(ret, 1, results, 0, results.length);
		return results;
	}

	/** Delivers an event as the event loop does: soft-key layer, overlay, then the top screen or the main layer. */
	static void dispatch(ReusableObject event) {
		Screen.getSoftkeyLayer().dispatchEvent(event);
		// Each later layer gets the event only if no earlier one consumed it. The main layer is
		// used only when no screen is active.
		if (!event.isConsumed()) {
			Screen.getOverlayLayer().dispatchEvent(event);
		}
		View page = Screen.getActiveScreen();
		if (!event.isConsumed()) {
			(page != null ? page : Screen.getMainLayer()).dispatchEvent(event);
		}
	}

	/** Runs what the event queue delivers during the given time, as the event loop does. */
	public static void runQueue(long millis) {
		EventQueue queue = EventQueue.getInstance();
		queue.start();
		// A fresh lambda used as a sentinel is matched by identity, so the loop ends when it is
		// taken. Events due later stay queued.
		Runnable stop = () -> {};
		queue.postDelayed(stop, millis);
		for (Object event; (event = queue.take()) != stop; ) {
			if (event instanceof TimerEvent) {
				TimerEvent timer = (TimerEvent)event;
				Object[] args = timer.args;
				if (timer.target != null) {
					// A target becomes the first argument: args {"x", "y"} become {target, "x",
					// "y"}, and null args become {target}.
					args = new Object[timer.args == null ? 1 : timer.args.length + 1];
					args[0] = timer.target;
					if (timer.args != null) {
						System.arraycopy(timer.args, 0, args, 1, timer.args.length);
					}
				}
				ScriptClass.vm.call(timer.timeout, args);
				// The owner is told only after the timeout has run.
				if (timer.owner != null) {
					timer.owner.handle(timer);
				}
			} else if (event instanceof Runnable) {
				((Runnable)event).run();
			} else if (event instanceof ReusableObject) {
				dispatch((ReusableObject)event);
			}
		}
	}

	/** Presses and releases the pointer on the centre of the view. */
	static void tap(View target) {
		// Adds the x and y of every ancestor, including the root's, to get screen coordinates.
		double x = target.width / 2, y = target.height / 2;
		for (View v = target; v != null; v = v.parent) {
			x += v.x;
			y += v.y;
		}
		// Kind 0 is the press, kind 1 the release, both at the same point.
		for (int kind = 0; kind < 2; kind++) {
			Point p = EventPool.obtainTouchEvent();
			p.set(kind, x, y);
			dispatch(p);
		}
	}

	static void key(int modifiers) {
		KeyEvent key = EventPool.obtainKeyEvent();
		key.modifiers = modifiers;
		dispatch(key);
	}

	/** Lays out whatever needs it, as Screen.paint does. */
	static void layout() {
		// Painting with NO_DRAWING runs layout without drawing anything.
		Screen.paint(NO_DRAWING);
	}
}
