package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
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
		Files.writeString(root.resolve("modules/hello.lua"), "loadedBy = 'stub'\nreturn true\n");
		out = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				synchronized (printed) {
					printed.write(b);
				}
				out.write(b);
			}
		}, true));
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

	/** The next ScriptLoadEvent the queue delivers within 10 s, run as the event loop runs it. */
	static ScriptLoadEvent runLoadEvent() {
		RepaintQueue queue = RepaintQueue.getInstance();
		queue.start();
		Runnable stop = () -> {};
		queue.postDelayed(stop, 10000);
		for (Object event; (event = queue.take()) != stop; ) {
			if (event instanceof ScriptLoadEvent) {
				ScriptLoadEvent load = (ScriptLoadEvent) event;
				assertEquals(Boolean.TRUE, ScriptClass.vm.execute(load.script)[0]);
				ModuleManager.onModuleLoaded(load.scriptName, load.script, load.upgradeAfterLoad);
				queue.cancel(stop);
				return load;
			}
		}
		return null;
	}

	@Test
	public void servedModuleRunsAndIsCached() throws Exception {
		assertEquals(Boolean.FALSE, ModuleManager.loadModule("cache", "hello", Boolean.TRUE));
		ScriptLoadEvent load = runLoadEvent();
		assertEquals("hello", load.scriptName);
		assertEquals("stub", ScriptClass.vm.getGlobals().getValue("loadedBy"));
		assertTrue(ModuleManager.isLoaded("hello"));
		assertTrue(NetTestSupport.stored.get("modules/hello") instanceof Callback);
	}

	@Test
	public void fontArrivesAndIsStored() throws Exception {
		Cache.getInstance().requestFont("formula1", "dinm", 7.0, null);
		RepaintQueue queue = RepaintQueue.getInstance();
		queue.start();
		for (int i = 0; i < 100 && !NetTestSupport.stored.containsKey("fonts/dinm,7.0"); i++) {
			UiTestSupport.runQueue(100);
		}
		assertTrue(((FontData) NetTestSupport.stored.get("fonts/dinm,7.0")).getGlyphCount() > 0);
	}

	@Test
	public void serviceCallReachesTheServer() throws Exception {
		ConfigBundle params = new ConfigBundle();
		params.set("start", 2.0);
		Cache.getInstance().callService("stats", "log", params);
		assertTrue(NetTestSupport.await(() -> {
			synchronized (printed) {
				return printed.toString().contains("service call stats.log: {start=2.0}");
			}
		}));
	}
}
