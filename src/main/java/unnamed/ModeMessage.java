package unnamed;

import java.io.IOException;

/** Layout mode; no field of it is read anywhere, so every field is skipped. */
public final class ModeMessage extends Message {

    public static final ModeMessage DEFAULT_INSTANCE = new ModeMessage();

    public final void writeTo(CodedOutput output) {
    }

    public final int getSerializedSize() {
      return 0;
    }

    public final void mergeFrom(ModeMessage other) {
    }

    public final void mergeFrom(CodedInput input) throws IOException {
      while (true) {
        int tag = input.readTag();
        if (tag == 0) {
          return;
        }
        input.skipField(tag);
      }
    }

}
