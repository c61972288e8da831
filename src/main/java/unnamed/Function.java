package unnamed;

/**
 * Another name under which some of the script functions implement {@link Command2}.
 */
public interface Function extends Command2
{
}
