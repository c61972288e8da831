package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stub.StubServer;

/** Modules and service calls through Cache and the stub server's cache service. */
public class CacheTest {
	static StubServer stub;
	static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	static PrintStream out;

	@BeforeClass
	public static void connect() throws Exception {
		Path root = Files.createTempDirectory("stubs");
		Files.createDirectories(root.resolve("modules"));
		// Each module returns true. hello sets loadedBy, and update sets updated so it is visible
		// if it ever runs.
		Files.writeString(root.resolve("modules/hello.lua"), "loadedBy = 'stub'\nreturn true\n");
		Files.writeString(root.resolve("modules/update.lua"), "updated = true\nreturn true\n");
		Files.writeString(root.resolve("modules/both.lua"), "return true\n");
		out = System.out;
		// System.out is copied into printed, because the stub in the same JVM reports service
		// calls there. The lock is taken because its threads write while the test reads.
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				synchronized (printed) {
					printed.write(b);
				}
				out.write(b);
			}
		}, true));
		// An empty set leaves every service open.
		stub = new StubServer(root, "auth", Set.of(), false);
		stub.start(0);
		NetTestSupport.start(stub.port());
	}

	@AfterClass
	public static void disconnect() throws IOException {
		System.setOut(out);
		NetTestSupport.stop();
		stub.stop();
	}

	/** The next ScriptLoadEvent the queue delivers within 10 s. */
	static ScriptLoadEvent nextLoadEvent() {
		EventQueue queue = EventQueue.getInstance();
		queue.start();
		// A no-op sentinel: if it comes out of take() first, 10 s have passed and the result is
		// null. Events other than loads are dropped.
		Runnable stop = () -> {};
		queue.postDelayed(stop, 10000);
		for (Object event; (event = queue.take()) != stop; ) {
			if (event instanceof ScriptLoadEvent) {
				// The sentinel is cancelled so it cannot cut short a later wait.
				queue.cancel(stop);
				return (ScriptLoadEvent) event;
			}
		}
		return null;
	}

	@Test
	public void servedModuleRunsAndIsCached() throws Exception {
		// FALSE means not loaded yet and a request has gone out. The test runs the script itself
		// and then reports it loaded.
		assertEquals(Boolean.FALSE, ModuleManager.loadModule("cache", "hello", Boolean.TRUE));
		ScriptLoadEvent load = nextLoadEvent();
		assertEquals("hello", load.scriptName);
		assertEquals(Boolean.TRUE, ScriptClass.vm.execute(load.script)[0]);
		ModuleManager.onModuleLoaded(load.scriptName, load.script, load.upgradeAfterLoad);
		assertEquals("stub", ScriptClass.vm.getGlobals().getValue("loadedBy"));
		assertTrue(ModuleManager.isLoaded("hello"));
		assertTrue(NetTestSupport.stored.get("modules/hello") instanceof Callback);
	}

	@Test
	public void updatedModuleIsStoredNotRun() throws Exception {
		ModuleManager.loadModuleOrRequest("cache", "update", Boolean.FALSE, true);
		ScriptLoadEvent load = nextLoadEvent();
		// A module requested as an update arrives marked unavailable, to be stored rather than
		// run.
		assertTrue(ModuleManager.isUnavailable(load.scriptName));
		ModuleManager.storeModule(load.scriptName, load.script);
		assertTrue(NetTestSupport.stored.get("modules/update") instanceof Callback);
		assertEquals(null, ScriptClass.vm.getGlobals().getValue("updated"));
	}

	@Test
	public void storedModuleLoadedAndUpdatedInOneTurn() throws Exception {
		ModuleManager.loadModule("cache", "both", Boolean.TRUE);
		ScriptLoadEvent served = nextLoadEvent();
		ModuleManager.onModuleLoaded(served.scriptName, served.script, served.upgradeAfterLoad);
		ModuleManager.clearLoadedModules(); // the next start: the stored copy loads, the new one is asked for
		// The stored copy comes back as a load event first; the update requested next comes after
		// it.
		assertEquals(Boolean.FALSE, ModuleManager.loadModule("cache", "both", Boolean.FALSE));
		ModuleManager.loadModuleOrRequest("cache", "both", Boolean.FALSE, true);
		ScriptLoadEvent stored = nextLoadEvent();
		assertFalse(ModuleManager.isUnavailable(stored.scriptName));
		ModuleManager.onModuleLoaded(stored.scriptName, stored.script, stored.upgradeAfterLoad);
		ScriptLoadEvent update = nextLoadEvent();
		assertTrue(ModuleManager.isUnavailable(update.scriptName));
		ModuleManager.storeModule(update.scriptName, update.script);
		assertTrue(ModuleManager.isLoaded("both"));
	}

	@Test
	public void moduleTheServerLacksIsAskedForAgain() throws Exception {
		assertEquals(Boolean.FALSE, ModuleManager.loadModule("cache", "missing", Boolean.TRUE));
		boolean loading = true;
		for (int i = 0; i < 100 && loading; i++) {
			Thread.sleep(50);
			// This stays true while the request is outstanding and turns false once the server's
			// error arrives, within 100 x 50 ms.
			loading = ModuleManager.loadModule("cache", "missing", Boolean.TRUE);
		}
		assertFalse("still loading after the server's error", loading);
	}

	@Test
	public void persistenceStoresRetrievesAndDeletesTables() throws Exception {
		Object[] found = UiTestSupport.run("Persistence.store('table', {count = 3})\n"
				+ "local before = Persistence.fileExists('table')\n"
				+ "local count = Persistence.retrieve('table').count\n"
				+ "Persistence.delete('table')\n"
				+ "return before, count, Persistence.fileExists('table')");
		// Lua numbers come back as doubles, so the count is 3.0.
		assertEquals(List.of(true, 3.0, false), List.of(found));
	}

	@Test
	public void openUrlGoesToThePlatform() throws Exception {
		assertEquals(List.of(true), List.of(UiTestSupport.run("return Platform.openUrl('http://example.org/')")));
		assertEquals(List.of("http://example.org/"), NetTestSupport.urls);
	}

	@Test
	public void fontArrivesAndIsStored() throws Exception {
		// The font is stored under the key "fonts/" followed by its name, a comma and its size.
		Cache.getInstance().requestFont("formula1", "dinm", 7.0, null);
		EventQueue queue = EventQueue.getInstance();
		queue.start();
		for (int i = 0; i < 100 && !NetTestSupport.stored.containsKey("fonts/dinm,7.0"); i++) {
			UiTestSupport.runQueue(100);
		}
		assertTrue(((FontData) NetTestSupport.stored.get("fonts/dinm,7.0")).getGlyphCount() > 0);
	}

	@Test
	public void serviceCallReachesTheServer() throws Exception {
		LuaTable params = new LuaTable();
		params.set("start", 2.0);
		Cache.getInstance().callService("stats", "log", params);
		assertTrue(NetTestSupport.await(() -> {
			synchronized (printed) {
				// The line the stub prints for a service call.
				return printed.toString().contains("service call stats.log: {start=2.0}");
			}
		}));
	}
}
