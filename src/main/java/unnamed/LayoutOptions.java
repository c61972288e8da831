/*
 * Holds optional layout fields, each with a presence flag, and converts them to and from a tagged
 * binary form through CodedOutput and CodedInput. Setters set the flag and clear the cached size.
 * writeTo and getSerializedSize visit the present fields in the same order with the same field
 * numbers. mergeFrom reads tags until a zero tag and merges sub-messages into any already present.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public final class LayoutOptions extends Message {
  /**
   * A field is written only when its flag is set; a field set to its default value is still
   * written, and one never set is skipped.
   */
  private boolean hasCache;
  private String cache = "";
  private boolean hasShadow;
  private int glyphMetricsX = 0;
  private boolean hasDrawingSettings;
  private int drawingSettings = 1;
  private boolean hasSpacing;
  /**
   * Sub-message fields start at their type's shared default instance, so their getters return null
   * only if null was passed to a setter.
   */
  private ViewList spacing = ViewList.DEFAULT_INSTANCE;
  private boolean hasAlignment;
  private ModeMessage alignment = ModeMessage.DEFAULT_INSTANCE;
  private boolean hasStyle;
  private BitmapMessage style = BitmapMessage.EMPTY;
  private boolean hasPadding;
  private FontSpec padding = FontSpec.DEFAULT_INSTANCE;
  private boolean hasBackground;
  private FontData background = FontData.DEFAULT_INSTANCE;
  private boolean hasBorder;
  private StringField border = StringField.DEFAULT_INSTANCE;
  private boolean hasRotation;
  private ModuleMessage rotation = ModuleMessage.DEFAULT_INSTANCE;
  private boolean hasTransform;
  private String transform = "";
  private boolean hasFlags;
  private String flags = "";
  private boolean hasAnimationIn;
  private int animationIn = 0;
  private boolean hasAnimationOut;
  private int animationOut = 0;
  private boolean hasPreferredWidth;
  private int preferredWidth = 0;
  /**
   * -1 means the size must be recomputed; every setter and mergeFrom set it back to -1.
   */
  private int cachedSize = -1;

  static {
    new LayoutOptions();
  }

  public String getCache() { return cache; }
  /**
   * Returns drawingSettings, which is written as enum field 3 and starts at 1.
   */
  public int getKind() { return drawingSettings; }
  /**
   * Sets the field written under number 6, whose presence hasImage reports.
   */
  public LayoutOptions setImage(BitmapMessage value) { hasStyle = true; style = value; cachedSize = -1; return this; }
  public LayoutOptions setBackground(FontData value) { hasBackground = true; background = value; cachedSize = -1; return this; }
  public LayoutOptions setRotation(ModuleMessage value) { hasRotation = true; rotation = value; cachedSize = -1; return this; }
  public boolean hasSpacing() { return hasSpacing; }
  public ViewList getSpacing() { return spacing; }
  public boolean hasImage() { return hasStyle; }
  public BitmapMessage getImage() { return style; }
  public boolean hasPadding() { return hasPadding; }
  public FontSpec getPadding() { return padding; }
  public boolean hasBackground() { return hasBackground; }
  public FontData getBackground() { return background; }
  public boolean hasRotation() { return hasRotation; }
  public ModuleMessage getRotation() { return rotation; }
  public boolean hasBorder() { return hasBorder; }
  public StringField getBorder() { return border; }

  /**
   * Fields go out in ascending field number; these numbers must match those in getSerializedSize
   * and the tags decoded in mergeFrom.
   */
  public void writeTo(CodedOutput output)
                      throws UnsupportedEncodingException, CodedOutput.WriteException {
    if (hasCache) {
      output.writeString(1, cache);
    }
    if (hasShadow) {
      output.writeInt32(2, glyphMetricsX);
    }
    if (hasDrawingSettings) {
      output.writeEnum(3, drawingSettings);
    }
    if (hasSpacing) {
      output.writeMessage(4, spacing);
    }
    if (hasAlignment) {
      output.writeMessage(5, alignment);
    }
    if (hasStyle) {
      output.writeMessage(6, style);
    }
    if (hasPadding) {
      output.writeMessage(7, padding);
    }
    if (hasBackground) {
      output.writeMessage(8, background);
    }
    if (hasBorder) {
      output.writeMessage(10, border);
    }
    if (hasRotation) {
      output.writeMessage(11, rotation);
    }
    if (hasAnimationIn) {
      output.writeInt32(12, animationIn);
    }
    if (hasAnimationOut) {
      output.writeInt32(13, animationOut);
    }
    if (hasPreferredWidth) {
      output.writeInt32(14, preferredWidth);
    }
    if (hasTransform) {
      output.writeString(20, transform);
    }
    if (hasFlags) {
      output.writeString(21, flags);
    }
  }

  /**
   * The total is computed once and reused until a setter or mergeFrom sets cachedSize back to -1.
   */
  public int getSerializedSize() {
    int size = cachedSize;
    if (size != -1) return size;

    size = 0;
    if (hasCache) {
      size += CodedOutput.computeStringSize(1, cache);
    }
    if (hasShadow) {
      size += CodedOutput.computeInt32Size(2, glyphMetricsX);
    }
    if (hasDrawingSettings) {
      size += CodedOutput.computeEnumSize(3, drawingSettings);
    }
    if (hasSpacing) {
      size += CodedOutput.computeMessageSize(4, spacing);
    }
    if (hasAlignment) {
      size += CodedOutput.computeMessageSize(5, alignment);
    }
    if (hasStyle) {
      size += CodedOutput.computeMessageSize(6, style);
    }
    if (hasPadding) {
      size += CodedOutput.computeMessageSize(7, padding);
    }
    if (hasBackground) {
      size += CodedOutput.computeMessageSize(8, background);
    }
    if (hasBorder) {
      size += CodedOutput.computeMessageSize(10, border);
    }
    if (hasRotation) {
      size += CodedOutput.computeMessageSize(11, rotation);
    }
    if (hasAnimationIn) {
      size += CodedOutput.computeInt32Size(12, animationIn);
    }
    if (hasAnimationOut) {
      size += CodedOutput.computeInt32Size(13, animationOut);
    }
    if (hasPreferredWidth) {
      size += CodedOutput.computeInt32Size(14, preferredWidth);
    }
    if (hasTransform) {
      size += CodedOutput.computeStringSize(20, transform);
    }
    if (hasFlags) {
      size += CodedOutput.computeStringSize(21, flags);
    }
    cachedSize = size;
    return size;
  }
  
  /**
   * Starts from a fresh instance with every field at its default, so the result holds only what
   * the input contains.
   */
  public static LayoutOptions parseFrom(CodedInput input) throws java.io.IOException {
    LayoutOptions result = new LayoutOptions();
    result.mergeFrom(input);
    return result;
  }
  /**
   * Each tag is the field number shifted left by three, ORed with the wire type, so 10 is field 1
   * length-delimited, 16 is field 2 as a varint and 24 is field 3 as a varint.
   */
  public final void mergeFrom(CodedInput input) throws java.io.IOException {
    // The cache is cleared up front because some cases below assign fields directly, without going
    // through a setter.
    cachedSize = -1;
    while (true) {
      int tag = input.readTag();
      switch (tag) {
        // The loop ends only on a zero tag, which readTag must return at the end of input.
        case 0:
          return;
        case 10:
          setCache(input.readString());
          break;
        case 16:
          setGlyphMetrics(input.readInt32());
          break;
        // The enum number is stored as read, with no range check, so unknown values are kept and
        // written back unchanged.
        case 24: {
          int rawValue = input.readEnum();
          hasDrawingSettings = true;
          drawingSettings = rawValue;
          break;
        }
        case 34: {
          ViewList subMessage = new ViewList();
          // When the field is already present, its old contents are copied into the new
          // sub-message first and the incoming bytes are merged over them, so a field that appears
          // twice is combined rather than replaced.
          if (hasSpacing) {
            subMessage.mergeFrom(spacing);
          }
          input.readMessage(subMessage);
          setSpacing(subMessage);
          break;
        }
        case 42: {
          ModeMessage subMessage = new ModeMessage();
          if (hasAlignment) {
            subMessage.mergeFrom(alignment);
          }
          input.readMessage(subMessage);
          setAlignment(subMessage);
          break;
        }
        case 50: {
          BitmapMessage subMessage = new BitmapMessage();
          if (hasStyle) {
            subMessage.mergeFrom(style);
          }
          input.readMessage(subMessage);
          hasStyle = true;
          style = subMessage;
          break;
        }
        case 58: {
          FontSpec subMessage = new FontSpec();
          if (hasPadding) {
            // Same merge as the other sub-messages; FontSpec's copy method is named
            // mergeFromOther.
            subMessage.mergeFromOther(padding);
          }
          input.readMessage(subMessage);
          setPadding(subMessage);
          break;
        }
        case 66: {
          FontData subMessage = new FontData();
          if (hasBackground) {
            subMessage.mergeFrom(background);
          }
          input.readMessage(subMessage);
          hasBackground = true;
          background = subMessage;
          break;
        }
        case 82: {
          StringField subMessage = new StringField();
          if (hasBorder) {
            subMessage.mergeFrom(border);
          }
          input.readMessage(subMessage);
          setBorder(subMessage);
          break;
        }
        case 90: {
          ModuleMessage subMessage = new ModuleMessage();
          if (hasRotation) {
            subMessage.mergeFrom(rotation);
          }
          input.readMessage(subMessage);
          hasRotation = true;
          rotation = subMessage;
          break;
        }
        case 96:
          setAnimationIn(input.readInt32());
          break;
        case 104:
          setAnimationOut(input.readInt32());
          break;
        case 112:
          setPreferredWidth(input.readInt32());
          break;
        // Tags 162 and 170 are fields 20 and 21, length-delimited; since they exceed 127, each
        // takes two bytes on the wire.
        case 162:
          setTransform(input.readString());
          break;
        case 170:
          setFlags(input.readString());
          break;
        // Any other tag has its value skipped and dropped, so such fields are lost when the
        // message is written again.
        default: {
          input.skipField(tag);
          break;
        }
      }
    }
  }
  /**
   * Each setter marks its field present and clears the cached size so getSerializedSize
   * recomputes; setters return this so calls can be chained.
   */
  public LayoutOptions setCache(String value) {
    hasCache = true;
    cachedSize = -1;
    cache = value;
    return this;
  }
  public LayoutOptions setGlyphMetrics(int value) {
    hasShadow = true;
    cachedSize = -1;
    glyphMetricsX = value;
    return this;
  }
  public LayoutOptions setKind(int value) {
    hasDrawingSettings = true;
    drawingSettings = value;
    cachedSize = -1;
    return this;
  }
  public LayoutOptions setSpacing(ViewList value) {
    hasSpacing = true;
    cachedSize = -1;
    spacing = value;
    return this;
  }
  public LayoutOptions setAlignment(ModeMessage value) {
    hasAlignment = true;
    cachedSize = -1;
    alignment = value;
    return this;
  }
  public LayoutOptions setPadding(FontSpec value) {
    hasPadding = true;
    cachedSize = -1;
    padding = value;
    return this;
  }
  public LayoutOptions setBorder(StringField value) {
    hasBorder = true;
    cachedSize = -1;
    border = value;
    return this;
  }
  public LayoutOptions setTransform(String value) {
    hasTransform = true;
    cachedSize = -1;
    transform = value;
    return this;
  }
  public LayoutOptions setFlags(String value) {
    hasFlags = true;
    cachedSize = -1;
    flags = value;
    return this;
  }
  public LayoutOptions setAnimationIn(int value) {
    hasAnimationIn = true;
    cachedSize = -1;
    animationIn = value;
    return this;
  }
  public LayoutOptions setAnimationOut(int value) {
    hasAnimationOut = true;
    cachedSize = -1;
    animationOut = value;
    return this;
  }
  public LayoutOptions setPreferredWidth(int value) {
    hasPreferredWidth = true;
    cachedSize = -1;
    preferredWidth = value;
    return this;
  }
}
