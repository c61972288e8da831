package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

/** ImageManager from Lua: a bundled /NAME.img, a served image, imageLoaded/imageLoading/dropImage, the listener. */
public class ImageManagerTest {
	@Test
	public void bundledAndServedImages() throws Exception {
		UiTestSupport.start();
		// the stand-in bitmap factory: any PNG data makes a 4x2 bitmap
		Field factory = PlatformServices.class.getDeclaredField("bitmapFactory");
		factory.setAccessible(true);
		factory.set(PlatformServices.getInstance(), new UiTestSupport.J2MEBitmapFactory() {
			public Picture createBitmap(byte[] data) {
				return new UiTestSupport.Bitmap(4, 2);
			}
		});
		// The state holds only the first four bytes of a PNG signature. The factory above ignores
		// the data.
		BitmapMessage image = new BitmapMessage().setTitle("badge.png").setState(ByteString.copyFrom(new byte[] {(byte)0x89, 'P', 'N', 'G'}));
		// Goes up two directories from the compiled UiTestSupport.class to the classes root. That
		// way badge.png.img is found as the resource /badge.png.img.
		Path classes = Path.of(UiTestSupport.class.getResource("/unnamed/UiTestSupport.class").toURI()).getParent().getParent();
		Files.write(classes.resolve("badge.png.img"), image.toByteArray());

		Object[] r = UiTestSupport.run(String.join("\n",
				"local seen = {}",
				"local listener = {imageLoaded = function(self, name) seen[#seen + 1] = name end}",
				"ImageManager.loadImage('cache', 'badge.png', false, listener)",
				"ImageManager.loadImage('cache', 'served.png', false, listener)",
				"return seen, ImageManager.imageLoaded('badge.png'), ImageManager.imageLoading('badge.png'),",
				"  ImageManager.imageLoaded('served.png'), ImageManager.imageLoading('served.png')"));
		// The listener is called for the bundled image only, because nothing has answered for the
		// served one yet.
		assertEquals("badge.png", ScriptClass.vm.lookup(r[0], Double.valueOf(1)));
		// The bundled image is loaded and not loading. The served image is not loaded and still
		// loading.
		assertArrayEquals(new Object[] {Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, Boolean.TRUE},
				new Object[] {r[1], r[2], r[3], r[4]});
		assertEquals(4.0, ImageManager.getInstance().getImage("badge.png").getWidth(), 0);

		ImageManager.getInstance().storeBitmap("served.png", image); // the server's answer, as Cache hands it over
		// After storeBitmap the served image counts as loaded, and dropImage leaves the bundled
		// one unloaded.
		r = UiTestSupport.run(String.join("\n",
				"local loaded, loading = ImageManager.imageLoaded('served.png'), ImageManager.imageLoading('served.png')",
				"ImageManager.dropImage('badge.png')",
				"return loaded, loading, ImageManager.imageLoaded('badge.png')"));
		assertArrayEquals(new Object[] {Boolean.TRUE, Boolean.FALSE, Boolean.FALSE}, r);
	}

	@Test
	public void tiledImageMadeAgainFromAnUpdatedBitmap() throws Exception {
		UiTestSupport.start();
		java.util.List<Object> drawn = new java.util.ArrayList<>();
		// Records every bitmap passed to drawBitmap and forwards all calls to NO_DRAWING.
		GraphicsContext recording = (GraphicsContext) java.lang.reflect.Proxy.newProxyInstance(GraphicsContext.class.getClassLoader(),
				new Class[] {GraphicsContext.class}, (proxy, method, args) -> {
					if (method.getName().equals("drawBitmap")) drawn.add(args[0]);
					return method.invoke(UiTestSupport.NO_DRAWING, args);
				});
		Field factory = PlatformServices.class.getDeclaredField("bitmapFactory");
		factory.setAccessible(true);
		factory.set(PlatformServices.getInstance(), new UiTestSupport.J2MEBitmapFactory() {
			public Picture createBitmap(byte[] data) {
				return new UiTestSupport.Bitmap(4, 2);
			}
			// A tiled image is drawn into a bitmap of the requested size whose graphics is the
			// recording proxy.
			public Picture createBitmap(double width, double height) {
				return new UiTestSupport.Bitmap(width, height) {
					public GraphicsContext getGraphics() { return recording; }
				};
			}
		});
		ImageManager images = ImageManager.getInstance();
		BitmapMessage image = new BitmapMessage().setState(ByteString.copyFrom(new byte[] {(byte)0x89, 'P', 'N', 'G'}));
		images.storeBitmap("tile", image);
		Picture first = images.getTiledImage("tile", 10, 10, 1);
		images.storeBitmap("tile", image); // updateImage's answer: a new bitmap under the same name
		Picture second = images.getTiledImage("tile", 10, 10, 1);
		// Storing under the same name again must give a new tiled image drawn from the newest
		// bitmap, not the earlier cached one.
		assertNotSame(first, second);
		assertSame(images.getImage("tile"), drawn.get(drawn.size() - 1));
	}
}
