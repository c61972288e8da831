package com.jallador.m2active.client.custom;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import stub.LiveTimingData.Fields;
import unnamed.Animator;
import unnamed.BitmapFactory;
import unnamed.BoxMetrics;
import unnamed.CodedInput;
import unnamed.CustomControlChecker;
import unnamed.FontManager;
import unnamed.Graphics2;
import unnamed.Handle;
import unnamed.ImageManager;
import unnamed.LuaVm;
import unnamed.ObjectDecoder;
import unnamed.Picture;
import unnamed.PlatformScreen;
import unnamed.PlatformServices;
import unnamed.ProtoRecord;
import unnamed.RepaintQueue;
import unnamed.ScriptClass;
import unnamed.TimerEvent;
import unnamed.View;

/** One VM for the custom-control tests, set up as EventLoop does for the classes they need. */
final class Harness {
	static LuaVm vm;

	static synchronized LuaVm boot() throws Exception {
		if (vm == null) {
			byte[] config = table("screen", "com.jallador.m2active.client.custom.Harness$Screen", "screenDPI", 160.0,
					"device", "com.jallador.m2active.client.j2me.hal.J2MEDevice",
					"socketFactory", "com.jallador.m2active.client.j2me.hal.J2MESocketFactory",
					"bitmapFactory", "com.jallador.m2active.client.custom.Harness$Bitmaps");
			PlatformServices.classPrefix = "";
			PlatformServices.setPlatform(path -> "/configuration.table".equals(path)
					? new ByteArrayInputStream(config) : Harness.class.getResourceAsStream(path));
			PlatformServices.reset();
			vm = new LuaVm(System.out);
			ScriptClass.vm = vm;
			vm.getGlobals().setValue("import", new CustomControlChecker());
			View.registerProperties();
			Animator.register();
			ImageManager.initialize();
			FontManager.init();
			FontManager.instance.defaultFont = (unnamed.Font) recorder(unnamed.Font.class, new ArrayList<>());
			run("log = {}");
		}
		return vm;
	}

	/** A Lua table of string keys, serialized as /configuration.table (ViewList of MapEntry). */
	static byte[] table(Object... keysAndValues) {
		Fields list = new Fields();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			Object value = keysAndValues[i + 1];
			Fields token = value instanceof Double ? new Fields().real(3, (Double) value) : new Fields().string(2, (String) value);
			list.message(1, new Fields().message(1, new Fields().string(2, (String) keysAndValues[i])).message(2, token));
		}
		return list.toByteArray();
	}

	static void run(String lua) throws Exception {
		Path source = Files.createTempFile("custom", ".lua");
		Path compiled = Files.createTempFile("custom", ".lbc");
		Files.writeString(source, lua);
		if (new ProcessBuilder("luac5.1", "-o", compiled.toString(), source.toString()).inheritIO().start().waitFor() != 0) {
			throw new IllegalArgumentException("luac5.1 refused: " + lua);
		}
		try (InputStream in = new FileInputStream(compiled.toFile())) {
			vm.invoke(ObjectDecoder.decode(in, vm.getGlobals()), null);
		}
	}

	static Object global(String name) {
		return vm.getGlobals().getValue(name);
	}

	static ProtoRecord record(Fields fields) throws Exception {
		return ProtoRecord.parseFrom(CodedInput.newInstance(fields.toByteArray()));
	}

	/** Runs the closures queued for the main loop, as EventLoop.run does. */
	static void drain() throws Exception {
		RepaintQueue queue = RepaintQueue.getInstance();
		while (((Vector<?>) field(queue, "queue")).size() + ((Vector<?>) field(queue, "urgentQueue")).size() > 0) {
			Object event = queue.take();
			if (event instanceof TimerEvent) {
				Object target = field(event, "target");
				Object[] args = (Object[]) field(event, "args");
				if (target != null) {
					Object[] withTarget = new Object[args == null ? 1 : args.length + 1];
					withTarget[0] = target;
					if (args != null) {
						System.arraycopy(args, 0, withTarget, 1, args.length);
					}
					args = withTarget;
				}
				vm.invoke(field(event, "timeout"), args);
			}
		}
	}

	/** Takes the Lua global 'log' (a list of strings) and starts a new one. */
	static List<String> log() throws Exception {
		drain();
		List<String> lines = new ArrayList<>();
		Handle log = (Handle) global("log");
		for (int i = 1; log.getValue((double) i) != null; i++) {
			lines.add((String) log.getValue((double) i));
		}
		run("log = {}");
		return lines;
	}

	static Object field(Object owner, String name) throws Exception {
		Class<?> type = owner.getClass();
		while (true) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(owner);
			} catch (NoSuchFieldException e) {
				type = type.getSuperclass();
				if (type == null) {
					throw e;
				}
			}
		}
	}

	/** A stand-in for a platform interface that records each call as "name arg,arg". */
	static Object recorder(Class<?> type, List<String> calls) {
		return Proxy.newProxyInstance(Harness.class.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			StringBuilder call = new StringBuilder(method.getName());
			for (int i = 0; args != null && i < args.length; i++) {
				call.append(i == 0 ? " " : ",").append(args[i] instanceof Double ? String.format("%.1f", args[i]) : args[i]);
			}
			calls.add(call.toString());
			Class<?> result = method.getReturnType();
			if (result == boolean.class) {
				return true;
			} else if (result == double.class) {
				return 10.0;
			} else if (result == int.class) {
				return 0;
			}
			return result.isInstance(proxy) ? proxy : null;
		});
	}

	public static final class Screen implements PlatformScreen {
		public void requestRepaint() {}
		public void drawError(String message) {}
		public int getDPI() { return 160; }
		public void setDPI(double scalefactor) {}
		public boolean hasPointerSupport() { return false; }
		public boolean requiresSoftkeyIndicators() { return false; }
		public double getScaleFactor() { return 1; }
		public double getPhysicalWidth() { return 240; }
		public double getPhysicalHeight() { return 320; }
	}

	/** Every image is a 100 x 100 picture. */
	public static final class Bitmaps implements BitmapFactory {
		public Picture createBitmap(double width, double height) { return createBitmap(new byte[0]); }
		public Picture createBitmap(byte[] data) {
			return new Picture() {
				public double getWidth() { return 100; }
				public double getHeight() { return 100; }
				public Graphics2 getGraphics() { return null; }
			};
		}
		public BoxMetrics createStretchableBitmap(byte[] data, int[] values, int[] ids, int a, int b, int c, int d) { return null; }
	}
}
