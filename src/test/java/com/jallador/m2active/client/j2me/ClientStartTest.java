package com.jallador.m2active.client.j2me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.IntPredicate;
import java.util.stream.Collectors;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.MutableImage;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Starts the MIDlet in MicroEmulator's Headless with the stub server, its
 * /bootstrap on a free port, and a first module of its own, resource /main.lbc:
 * a red view filling the main layer, which turns green when its navigation
 * handler gets FIRE (bit 0x10) and yellow when a pointer focuses it.
 */
public class ClientStartTest {
	private static final String MAIN = String.join("\n",
			"local root = View.rootView()",
			"local target = View.new()",
			"target.backColor = 0xFF0000",
			"target.backColorOpacity = 255",
			"target.focusedBackColor = 0xFFFF00",
			"target.focusedBackColorOpacity = 255",
			"target.focusable = true",
			"root.navigationHandler = {handleNavigation = function(a, b)",
			"  local modifiers = b or a",
			"  if modifiers == 16 then target.backColor = 0x00FF00 target:repaint() return true end",
			"  return false",
			"end}",
			"root:addSubView(target)",
			"root:repaint()",
			"return true");

	@Test(timeout = 120000)
	public void startsPaintsAndTakesKeyAndPointer() throws Exception {
		// The project's start script on a free port (it comes before the jar's), and the test's first module
		int port;
		// The port comes from a socket that is closed again straight away, so the stub server can
		// bind it.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		String bootstrap = Files.readString(Paths.get("src/main/lua/bootstrap.lua"));
		// The port replacement below needs this exact line in the start script.
		assertTrue(bootstrap.contains("local port = 7700"));
		Path modules = Files.createTempDirectory("m2active-modules");
		compile(modules, "bootstrap", bootstrap.replace("local port = 7700", "local port = " + port));
		compile(modules, "main", MAIN);

		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Everything printed is kept for the error check at the end and still shown on the real
		// output.
		PrintStream both = new PrintStream(new OutputStream() {
			public void write(int b) {
				printed.write(b);
				out.write(b);
			}
		}, true);
		System.setOut(both);
		System.setErr(both);
		try {
			Thread server = new Thread(() -> {
				try {
					// The stub server's main is called by class name with the free port.
					Class.forName("stub.StubServer").getMethod("main", String[].class).invoke(null, (Object) new String[] {String.valueOf(port)});
				} catch (Exception e) {
					e.printStackTrace();
				}
			});
			server.setDaemon(true);
			server.start();

			Field device = DeviceFactory.class.getDeclaredField("device"); // Headless keeps a device another test set
			device.setAccessible(true);
			device.set(null, null);
			String classes = Paths.get(Client.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
			// The modules directory comes first on the classpath, so its bootstrap.lbc and
			// main.lbc are found before the jar's.
			Thread emulator = new Thread(() -> Headless.main(new String[] {"--appclasspath",
					modules + File.pathSeparator + classes, Client.class.getName()}));
			emulator.setDaemon(true);
			emulator.start();

			waitForCentre("the first screen (red)", rgb -> rgb == 0xFF0000);
			DisplayAccess display = MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
			// -5 arrives as FIRE, and MAIN's handler turns the view green on 16 (0x10).
			display.keyPressed(-5);
			waitForCentre("FIRE at the view (green)", rgb -> rgb == 0x00FF00);
			// A press and release at 20,20 focuses the view, which MAIN colours yellow.
			display.pointerPressed(20, 20);
			display.pointerReleased(20, 20);
			waitForCentre("the pointer at the view (yellow)", rgb -> rgb == 0xFFFF00);
			oneThreadAtATime();
			// Output printed during this second also goes into the error check.
			Thread.sleep(1000);
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		// MicroEmulator names every class it loads (PersistenceUnavailableException too); anything else naming an error fails
		String errors = printed.toString().lines().filter(line -> !line.startsWith("Loading MIDlet class"))
				.filter(line -> line.contains("Exception") || line.contains("Error") || line.startsWith("error "))
				.collect(Collectors.joining("\n"));
		assertEquals(printed.toString(), "", errors);
	}

	/**
	 * The event loop handles its events holding EventLoop.lock, and the screen paints holding it
	 * too, so that the two never run scripts, layout or animations at the same moment.
	 */
	private static void oneThreadAtATime() throws Exception {
		ClassLoader midlet = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
		Object lock = midlet.loadClass("unnamed.EventLoop").getField("lock").get(null);
		Object queue = midlet.loadClass("unnamed.EventQueue").getMethod("getInstance").invoke(null);
		CompletableFuture<Boolean> held = new CompletableFuture<>();
		// A posted task records whether the loop thread holds the lock while it runs.
		queue.getClass().getMethod("post", Runnable.class).invoke(queue, (Runnable) () -> held.complete(Thread.holdsLock(lock)));
		assertTrue("the event loop holds the lock", held.get(10, TimeUnit.SECONDS));

		Class<?> services = midlet.loadClass("unnamed.PlatformServices");
		Canvas screen = (Canvas) services.getMethod("getScreen").invoke(services.getMethod("getInstance").invoke(null));
		// While this thread holds the lock, a repaint must leave the paint thread BLOCKED in
		// J2MEScreen.paint. The check tries up to 100 times, 100 ms apart.
		synchronized (lock) {
			screen.repaint();
			for (int i = 0; !paintWaits(); i++) {
				assertTrue("the paint thread waits for the lock", i < 100);
				Thread.sleep(100);
			}
		}
	}

	private static boolean paintWaits() {
		return Thread.getAllStackTraces().entrySet().stream().anyMatch(e -> e.getKey().getState() == Thread.State.BLOCKED
				&& Arrays.stream(e.getValue()).anyMatch(f -> f.getMethodName().equals("paint") && f.getClassName().endsWith("J2MEScreen")));
	}

	private static void compile(Path directory, String name, String lua) throws Exception {
		Files.writeString(directory.resolve(name + ".lua"), lua);
		Process luac = new ProcessBuilder("luac5.1", "-o", directory.resolve(name + ".lbc").toString(),
				directory.resolve(name + ".lua").toString()).inheritIO().start();
		assertEquals(0, luac.waitFor());
	}

	/** Waits until the centre pixel of the emulator's display shows the expected colour. */
	private static void waitForCentre(String what, IntPredicate expected) throws InterruptedException {
		int rgb = -1;
		// This polls up to 300 times, 100 ms apart, about 30 s in all.
		for (int i = 0; i < 300; i++) {
			// The display is null until a MIDlet is current.
			MutableImage display = MIDletBridge.getCurrentMIDlet() == null ? null
					: ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).getDisplayImage();
			if (display != null) {
				BufferedImage image = (BufferedImage) ((J2SEMutableImage) display).getImage();
				// The alpha byte is masked off so only RGB is compared.
				rgb = image.getRGB(image.getWidth() / 2, image.getHeight() / 2) & 0xFFFFFF;
				if (expected.test(rgb)) {
					return;
				}
			}
			Thread.sleep(100);
		}
		fail("no " + what + " on the display; centre pixel " + Integer.toHexString(rgb));
	}
}
