package unnamed;

/**
 * A label view
 */
public class LabelView
extends View {
    /**
     * The text of the label
     */
    private String text = null;
    /**
     * The alignment: left, right, center
     */
    public char align = 'l', valign = 'c';
    /**
     * The label's font
     */
    private Font font;
    /**
     * The layout box cache
     */
    private Object layoutCache = null;
    /**
     * Extra width and height (not used)
     */
    private double extraWidth = 0, extraHeight = 0;
    /**
     * Optional font color override
     */
    private int fontColor = 0x0;

    /**
     * Register the properties
     */
    public static final void registerProperties() {
        ScriptClass.registerClass(
            "Label",
            labelClass == null ? (
                labelClass = LabelView.class
            ) : labelClass
        );
        ScriptClass.extendClass("View");
        ScriptClass.addFunction("setFont", new SetLabelFontFunction());
        // These names must match the keys handled in setStringProperty and setNumericProperty.
        ScriptClass.addPropertyName("text");
        ScriptClass.addPropertyName("align");
        ScriptClass.addPropertyName("valign");
        ScriptClass.addPropertyName("fontColor");
        ScriptClass.commitClass();
    }

    /**
     * The class user to identify labels
     */
    private static Class labelClass;

    /**
     * Constructor
     */
    public LabelView() {
        super("Label");
        // Set the default font
        font = FontManager.instance.defaultFont;
    }

    /**
     * Draw the background of the label
     */
    public final void drawBackground(GraphicsContext g) {
        super.drawBackground(g);
        // A label without a font falls back to the default font with the colour override applied;
        // a fontColor of 0 means no override.
        if (null == font && null != FontManager.instance.defaultFont) {
            font = FontManager.instance.defaultFont;
            if (0 != fontColor) {
                font = font.deriveColoredInstance(fontColor);
            }
        }
        // Render the text if we have some
        if (null != text
        && null != font) {

            double extraHeight = 0;

            g.setFont(font);

            // Compute the height of the text area
            double textHeight = height - (paddingTop + paddingBottom);
            double textWidth = width - (paddingLeft + paddingRight);

            // Compute our bounds
            // horizontal flags: 8 right, 4 left, 1 otherwise;
            // vertical flags: 2 centre, 0x10 top, 0x20 bottom
            int flags = 1;

            // Horizontal flag from align: 'r' gives 8, 'l' gives 4, anything else 1. With align
            // 'r' and valign 'b' the flags are 8 | 0x20 = 0x28; the defaults 'l' and 'c' give 4 |
            // 2 = 6.
            if ('r' == align)
                flags = 8;
            else if ('l' == align)
                flags = 4;

            // Resizing to content lays the text out top-aligned with unbounded height, so the
            // measured height is never clipped; valign is ignored.
            if (resizeToContent) {
                textHeight = Double.MAX_VALUE;
                flags |= 0x10;
            } else if ('c' == valign) {
                flags |= 2;
            } else if ('t' == valign) {
                flags |= 0x10;
            } else if ('b' == valign) {

                flags |= 0x20;

                // Bottom alignment shrinks the area by how far the baseline exceeds the font
                // height, e.g. height 14 and baseline 16 give 2.
                if(font.getFontHeight() < font.getBaseline()) {
                    extraHeight = font.getBaseline() - font.getFontHeight();
                }
            }

            // The layout is built once and reused; changes to text, font, alignment, colour or
            // size set layoutCache to null to force a rebuild.
            if (null == layoutCache) {
                layoutCache = g.layoutText(
                    text,
                    textWidth,
                    textHeight - extraHeight,
                    flags
                );
            }

            if (null != layoutCache) {
                g.drawTextBlock(
                    layoutCache,
                    paddingLeft,
                    paddingTop
                );
            }

            if (resizeToContent && null != layoutCache) {
                // Add padding to the text bounds to get our resized height
                double newHeight =
                    g.getLayedoutTextHeight(layoutCache)
                    + (paddingTop + paddingBottom);

                // preferredHeight only grows here and a zero height is ignored; e.g. a 40-unit
                // text block with padding 4 and 4 asks for 48.
                if (0 != newHeight
                && newHeight > preferredHeight) {
                    preferredHeight = newHeight;
                    invalidateLayout();
                }
            }
        }
    }

    /**
     * Set a font for this view
     * @param familyName the font family name
     * @param familyWeight the font weight
     * @param familySize the font size
     * @param familyResizeable true if this font is resizeable
     */
    public final void setFontSpec(
        String familyName,
        String familyWeight,
        double familySize,
        Boolean familyResizeable) {
        font = FontManager.instance.getFont(
            familyName,
            familyWeight,
            familySize,
            familyResizeable
        );
        // The colour override is reapplied to the newly fetched font.
        if (0 != fontColor) {
            font = font.deriveColoredInstance(fontColor);
        }
        layoutCache = null;
    }

    /**
     * Switch the font colour to white
     */
    public final void setWhiteFontColor() {
        // Stored so later font changes and the default-font fallback keep the white colour.
        fontColor = 0xFFFFFF;
        if (null != font) {
            font = font.deriveColoredInstance(0xFFFFFF);
        }
        repaintIfAttached();
    }

    /**
     * Set the label text
     */
    public final void setText(String text) {
        this.text = text;
        layoutCache = null;
        repaintIfAttached();
    }

    /**
     * Perform any layout computation if applicable
     */
    public final void performLayout() {
        super.performLayout();
        // The cached layout survives only when both width and height are 0.
        if (width != 0 || height != 0) {
            layoutCache = null;
        }
    }

    /**
     * Set a string property
     * @param key the property key
     * @param value the property value
     */
    public final void setStringProperty(String key, String value) {
        if ("text".equals(key)) {
            // Set the label text
            setText(value);
        } else if ("align".equals(key)) {
            // Only the first character counts, so "right" gives 'r'; an empty value throws
            // StringIndexOutOfBoundsException.
            align = value.charAt(0);
            layoutCache = null;
            repaintIfAttached();
        } else if ("valign".equals(key)) {
            valign = value.charAt(0);
            layoutCache = null;
            repaintIfAttached();
        }
        // Outside the chain above, and every key, including text and align, is still passed to the
        // superclass.
        if ("width".equals(key)) {
            layoutCache = null;
            repaintIfAttached();
        }
        super.setStringProperty(key, value);
    }

    /**
     * Set a numeric property
     * @param key the property name
     * @param value the numeric value
     */
    public final void setNumericProperty(String key, double value) {
        if ("fontColor".equals(key)) {
            // The cast truncates, so 16777215.9 becomes 0xFFFFFF; fontColor is handled only here
            // and not passed on.
            fontColor = (int) value;
            if (null != font) {
                font = font.deriveColoredInstance((int) value);
            }
            layoutCache = null;
            repaintIfAttached();
        } else {
            super.setNumericProperty(key, value);
        }
    }

    /**
     * Get a property value
     * @param key the property key
     * @return the property value
     */
    protected final Object getProperty(String key) {
        // Only text is answered here; align, valign and fontColor fall through to the superclass.
        if ("text".equals(key)) {
            return text;
        } else {
            return super.getProperty(key);
        }
    }
}
