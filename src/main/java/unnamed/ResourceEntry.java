package unnamed;

/**
 * An entry that links a storage listener to a label.
 */
public final class ResourceEntry {

    /**
     * The order of this entry.
     */
    int order;

    /**
     * The target of the entry.
     */
    ChannelListener target;

    /**
     * A label describing the entry.
     */
    String label;

    /**
     * Constructs a new ResourceEntry. The order always starts at -1.
     */
    ResourceEntry(int order, ChannelListener target, String label) {
        // Whatever order is passed, the entry starts at -1. Target and label are stored as given.
        this.order = -1;
        this.target = target;
        this.label = label;
    }

}
