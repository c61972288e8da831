package unnamed;

/**
 * Device capabilities.
 */
public interface Device {
	public String getUniqueID();

	/**
	 * An int holds seconds since the epoch only up to 2^31 - 1.
	 */
	public int getUnixTimestamp();

	public boolean openUrl(String url);
}
