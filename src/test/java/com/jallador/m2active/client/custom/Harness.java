package com.jallador.m2active.client.custom;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import stub.LiveTimingData.Fields;
import unnamed.BitmapFactory;
import unnamed.CodedInput;
import unnamed.LuaTable;
import unnamed.GraphicsContext;
import unnamed.Handle;
import unnamed.ObjectDecoder;
import unnamed.ObjectSerializer;
import unnamed.Picture;
import unnamed.PlatformServices;
import unnamed.ProtoRecord;
import unnamed.ScriptClass;
import unnamed.StretchableBitmap;
import unnamed.UiTestSupport;

/** Runs Lua on the script classes registered as the program's start does (UiTestSupport). */
final class Harness {

	/**
	 * log() reads and empties the Lua table 'log' set up here.
	 */
	static void boot() throws Exception {
		UiTestSupport.start();
		run("log = {}");
	}

	static void run(String lua) throws Exception {
		// Every run compiles with luac5.1 into temporary files, so luac5.1 must be on the path.
		Path source = Files.createTempFile("custom", ".lua");
		Path compiled = Files.createTempFile("custom", ".lbc");
		Files.writeString(source, lua);
		// A non-zero exit is reported with the Lua text that failed.
		if (new ProcessBuilder("luac5.1", "-o", compiled.toString(), source.toString()).inheritIO().start().waitFor() != 0) {
			throw new IllegalArgumentException("luac5.1 refused: " + lua);
		}
		try (InputStream in = new FileInputStream(compiled.toFile())) {
			// The chunk runs in the VM's globals, so globals set by one run stay for the next.
			ScriptClass.vm.invoke(ObjectDecoder.decode(in, ScriptClass.vm.getGlobals()), null);
		}
	}

	static Object global(String name) {
		return ScriptClass.vm.getGlobals().getValue(name);
	}

	static ProtoRecord record(Fields fields) throws Exception {
		return ProtoRecord.parseFrom(CodedInput.newInstance(fields.toByteArray()));
	}

	/** Runs what the event loop has been given, then takes the Lua global 'log' (a list of strings). */
	static List<String> log() throws Exception {
		UiTestSupport.runQueue(50);
		List<String> lines = new ArrayList<>();
		Handle log = (Handle) global("log");
		// This reads log[1], log[2], ... up to the first nil. Lua numbers are doubles, so the keys
		// are doubles too.
		for (int i = 1; log.getValue((double) i) != null; i++) {
			lines.add((String) log.getValue((double) i));
		}
		// Each call empties log, so it returns only the lines written since the last call.
		run("log = {}");
		return lines;
	}

	/** Switches to a platform whose bitmap factory makes 100 x 100 pictures (the UI tests' makes none), or back. */
	static void usePictures(boolean on) {
		LuaTable config = new LuaTable();
		config.set("screen", "unnamed.UiTestSupport$J2MEScreen");
		config.set("screenDPI", 160.0);
		config.set("bitmapFactory", "com.jallador.m2active.client.custom.Harness$Bitmaps");
		byte[] table = ObjectSerializer.toMessage(config).toByteArray();
		// When pictures are on, the configuration names full class names, so no prefix is used.
		PlatformServices.classPrefix = on ? "" : "unnamed.UiTestSupport$";
		// Only /configuration.table is replaced; every other resource still comes from
		// UiTestSupport's.
		PlatformServices.setPlatform(path -> on && "/configuration.table".equals(path)
				? new ByteArrayInputStream(table) : UiTestSupport.class.getResourceAsStream(path));
		// The reset makes the platform build itself again from the new configuration.
		PlatformServices.reset();
	}

	public static final class Bitmaps implements BitmapFactory {
		/**
		 * Every picture is 100 x 100, whatever size or data is asked for.
		 */
		public Picture createBitmap(double width, double height) { return createBitmap(new byte[0]); }
		public Picture createBitmap(byte[] data) {
			return new Picture() {
				public double getWidth() { return 100; }
				public double getHeight() { return 100; }
				public GraphicsContext getGraphics() { return null; }
			};
		}
		public StretchableBitmap createStretchableBitmap(byte[] data, int[] values, int[] ids, int a, int b, int c, int d) { return null; }
	}

	/** A GraphicsContext that records each call as "name arg,arg". */
	static GraphicsContext recorder(List<String> calls) {
		return (GraphicsContext) Proxy.newProxyInstance(Harness.class.getClassLoader(), new Class<?>[] { GraphicsContext.class }, (proxy, method, args) -> {
			StringBuilder call = new StringBuilder(method.getName());
			for (int i = 0; args != null && i < args.length; i++) {
				// Doubles are written to one decimal place, the form the tests' expected strings
				// use.
				call.append(i == 0 ? " " : ",").append(args[i] instanceof Double ? String.format("%.1f", args[i]) : args[i]);
			}
			calls.add(call.toString());
			// Boolean methods return true, double methods 0.0, and all others null. A method
			// returning any other primitive would fail when null is unboxed.
			return method.getReturnType() == boolean.class ? Boolean.TRUE : method.getReturnType() == double.class ? 0.0 : null;
		});
	}
}
