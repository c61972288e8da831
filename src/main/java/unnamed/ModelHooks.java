package unnamed;

/**
 * Marks the script model classes.
 */
public interface ModelHooks
{
}
