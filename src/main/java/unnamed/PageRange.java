/*
 * Message with an optional page number and size. Fields are set from a CodedInput tag stream or
 * copied from another PageRange through the private setters, which mark the field present and drop
 * the cached size. writeTo and getSerializedSize then handle only the fields that are present.
 */
package unnamed;

import java.io.IOException;

public final class PageRange extends Message {

  public static final PageRange defaultInstance = new PageRange();

  // optional int32 page = 1;
  private boolean hasPage;
  private int page_ = 0;
  private PageRange setPage(int value) {
    hasPage = true;
    memoizedSize = -1;
    page_ = value;

    return this;
  }
  public final boolean hasPage() { return hasPage; }
  public final int getPage() { return page_; }

  // optional int32 size = 2;
  private boolean hasSize;
  private int size_ = 0;
  private PageRange setSize(int value) {
    hasSize = true;
    memoizedSize = -1;
    size_ = value;

    return this;
  }
  public final boolean hasSize() { return hasSize; }
  public final int getSize() { return size_; }

  /**
   * Holds -1 until getSerializedSize runs, and again after any setter call.
   */
  private int memoizedSize = -1;
  
  public final void writeTo(CodedOutput output)
    throws CodedOutput.WriteException {
    if (hasPage()) {
      output.writeInt(1, getPage());
    }
    if (hasSize()) {
      output.writeInt(2, getSize());
    }
  }
  
  public final int getSerializedSize() {
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    if (hasPage()) {
      size += CodedOutput.computeIntSize(1, getPage());
    }
    if (hasSize()) {
      size += CodedOutput.computeIntSize(2, getSize());
    }
    memoizedSize = size;
    return size;
  }

  /**
   * Only fields present in other overwrite this one, and absent fields leave the current values
   * unchanged.
   */
  public final void mergeFrom(PageRange other) {
    if (other.hasPage()) {
      setPage(other.getPage());
    }
    if (other.hasSize()) {
      setSize(other.getSize());
    }
  }

  public final void mergeFrom(CodedInput input)
    throws IOException {
    while (true) {
      int tag = input.readTag();
      switch (tag) {
        case 0:
          return;
        default: {
          input.skipField(tag);
          break;
        }
        // Tag 8 is field 1 and tag 16 is field 2, both varints. The setter resets the cached size,
        // and tag 0 ends the loop.
        case 8: {
          setPage(input.readInt());
          break;
        }
        case 16: {
          setSize(input.readInt());
          break;
        }
      }
    }
  }
}
