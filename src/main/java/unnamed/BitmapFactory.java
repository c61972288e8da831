/*
 * Declares how pictures are created: blank at a size, from bytes, or stretchable with ranges.
 */
package unnamed;

public interface BitmapFactory {

    Picture createBitmap(double width, double height);
    
    Picture createBitmap(byte[] data);
    
    StretchableBitmap createStretchableBitmap(byte[] data, int[] horizontalRanges, int[] verticalRanges, int contentX, int contentY, int contentWidth, int contentHeight);
}
