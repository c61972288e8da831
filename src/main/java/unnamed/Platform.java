package unnamed;

import java.io.InputStream;

/**
 * Access to the platform the client runs on.
 */
public interface Platform {

	/**
	 * Opens a resource bundled with the application.
	 *
	 * @param path the absolute path of the resource.
	 * @return the stream, or null when there is no such resource.
	 */
	public InputStream openResource(String path);
}
