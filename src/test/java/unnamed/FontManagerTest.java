package unnamed;

import static org.junit.Assert.*;

import com.jallador.m2active.client.j2me.hal.J2MEBitmapFontFactory;

import org.junit.Test;

/** FontManager.setDefaultFont / loadFont from Lua, labels taking the font, and the bundled /dinm.50.fnt. */
public class FontManagerTest {
	@Test
	public void defaultFontAndLabelFont() throws Exception {
		UiTestSupport.start();
		Object[] r = UiTestSupport.run(String.join("\n",
				"FontManager.setDefaultFont('dinm', 'dinm', 5.0, true)",
				"local default = Label.new()",
				"FontManager.loadFont('dinm', 'dinmb', 7.0, true)",
				"local other = Label.new()",
				"other:setFont('dinm', 'dinmb', 7.0, true)",
				"return default, other"));
		Font defaultFont = FontManager.instance.defaultFont;
		assertNotNull(defaultFont);
		// Reads LabelView's declared font field directly, so Font identities can be compared.
		java.lang.reflect.Field font = LabelView.class.getDeclaredField("font");
		font.setAccessible(true);
		assertSame(defaultFont, font.get(r[0]));
		assertNotNull(font.get(r[1]));
		// The same family with another style and size must give a Font object separate from the
		// default.
		assertNotSame(defaultFont, font.get(r[1]));
	}

	@Test
	public void bundledFontLoadsFromItsResource() {
		UiTestSupport.start();
		Font font = new J2MEBitmapFontFactory().createFont("formula1", "dinm", 5.0);
		assertTrue(font.hasFinishedLoading());
		// The factory registers what it creates in FontManager's cache under "name,size".
		assertSame(font, FontManager.instance.fontCache.get("dinm,5.0"));
		// The font height multiplied by the screen's pixelSize must come to 14.
		assertEquals(14.0, font.getFontHeight() * com.jallador.m2active.client.j2me.hal.J2MEScreen.pixelSize, 0);
		assertTrue(font.stringWidth("Hello") > font.stringWidth("Hi"));
		assertEquals(0.0, font.stringWidth("\u4e00"), 0); // not in the charmap
	}
}
