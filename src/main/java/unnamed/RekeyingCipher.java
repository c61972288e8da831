package unnamed;

/**
 * Generates keying material from a digest, periodically refreshing its tag.
 */
public final class RekeyingCipher {
    /**
     * The number of key blocks after which the tag is refreshed.
     */
    private static long REKEY_INTERVAL = 10;

    /**
     * The sink to write data to.
     */
    private org.bouncycastle.crypto.Digest output;

    /**
     * The counter mixed into each key block.
     */
    private long counter;

    /**
     * The counter mixed into each refreshed tag.
     */
    private long blockCounter;

    /**
     * The tag mixed into each key block.
     */
    private byte[] tag;

    /**
     * The output block used to generate keying material.
     */
    private byte[] keyBlock;

    /**
     * Constructs a new rekeying cipher.
     */
    public RekeyingCipher(org.bouncycastle.crypto.Digest output) {
        this.output = output;
        tag = new byte[16];
        blockCounter = 1;
        keyBlock = new byte[16];
        counter = 1;
    }

    /**
     * Generates keying material. Fills the given byte array with as
     * many bytes as its length, starting at offset 0.
     * 
     * @param key the byte array to fill.
     */
    public final synchronized void readKeystream(byte[] key) {
        int offset = 0;
        int length = key.length;
        refillKeyBlock();
        int end = offset + length;
        for (int i = offset; i != end; i++) {
            if (offset == keyBlock.length) {
                refillKeyBlock();
                offset = 0;
            }
            key[i] = keyBlock[offset++];
        }
    }

    /**
     * Fills the key block, refreshing the tag when needed.
     */
    private void refillKeyBlock() {
        // Use the key block to generate the next key block
        writeLong(counter++);
        writeBytes(keyBlock);
        writeBytes(tag);
        writeMac(keyBlock);

        // Periodically fetch new tags
        if (counter % REKEY_INTERVAL == 0) {
            writeBytes(tag);
            writeLong(blockCounter++);
            writeMac(tag);
        }
    }

    /**
     * Writes the given long as a sequence of eight 8-bit chunks in
     * increasing order of significance.
     * 
     * @param number a long to write
     */
    private void writeLong(long number) {
        for (int i = 0; i != 8; i++) {
            output.update((byte) number);
            number = number >>> 8;
        }
    }

    /**
     * Writes all bytes from the given byte array.
     * 
     * @param block a byte array
     */
    private void writeBytes(byte[] block) {
        output.update(block, 0, block.length);
    }

    /**
     * Writes a MAC value.
     * 
     * @param block the block that receives the MAC value
     */
    private void writeMac(byte[] block) {
        output.doFinal(block, 0);
    }
}
