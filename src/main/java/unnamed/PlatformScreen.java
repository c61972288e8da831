package unnamed;

/**
 * The screen implementation configured for a platform.
 */
public interface PlatformScreen extends DisplayPlatform {
}
