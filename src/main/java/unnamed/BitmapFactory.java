package unnamed;

public interface BitmapFactory {

    Picture createBitmap(double d, double d0);
    
    Picture createBitmap (byte[] abyte);
    
    BoxMetrics createStretchableBitmap(byte[] abyte, int[] as, int[] ai, int i, int j, int k, int l);
}
