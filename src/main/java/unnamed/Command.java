/*
 * Abstract base whose subclasses each implement one no-argument, no-result execute action.
 */
package unnamed;

public abstract class Command {
	public abstract void execute();
}
