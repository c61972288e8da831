package unnamed;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/** Race comment: optional string text = 1. */
public final class CommentMessage extends Message {

    public static final CommentMessage DEFAULT_INSTANCE = new CommentMessage();

    private boolean hasScriptText;
    private String scriptText = "";
    /**
     * -1 means not yet computed; setScriptText resets it.
     */
    private int cachedSize = -1;

    public final String getScriptText() {
      return scriptText;
    }

    public final void writeTo(CodedOutput output) throws UnsupportedEncodingException, CodedOutput.WriteException {
      // An unset text is not written, although getScriptText then returns the empty default.
      if (hasScriptText) {
        output.writeString(1, scriptText);
      }
    }

    public final int getSerializedSize() {
      int size = cachedSize;
      if (size != -1) return size;

      size = 0;
      if (hasScriptText) {
        size += CodedOutput.computeStringSize(1, scriptText);
      }
      cachedSize = size;
      return size;
    }

    public final void mergeFrom(CommentMessage other) {
      if (other.hasScriptText) {
        setScriptText(other.scriptText);
      }
    }

    public final void mergeFrom(CodedInput input) throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return;
          // Tag 10 is field 1, length-delimited (1 << 3 | 2); unknown tags are skipped.
          case 10: {
            setScriptText(input.readString());
            break;
          }
          default: {
            input.skipField(tag);
            break;
          }
        }
      }
    }

    private CommentMessage setScriptText(String value) {
      hasScriptText = true;
      cachedSize = -1;
      this.scriptText = value;
      return this;
    }

}
