/*
 * Publishes shared layout manager instances and a grid layout function to the script runtime, and
 * hands out grid layouts of a given size from a cache. register adds the constants and the
 * function between registerClass and commitClass. getGridLayout reuses a cached grid layout while
 * it is still reachable and builds a new one otherwise.
 */
package unnamed;

public abstract class LayoutManagers extends ScriptClass
{
    private final static java.util.Hashtable gridCache = new java.util.Hashtable();

    /**
     * Registers the shared layout managers and the grid layout function with the script runtime.
     */
    public final static void register()
    {
        // The static fields read below are declared later in the file, but class initialization
        // runs every static initializer before this method can be called, so none of them is null
        // here.
        ScriptClass.registerClass("LayoutManagers", LayoutManagers.class); 
        ScriptClass.addConstant("horizontalBoxLayout", horizontalBoxLayout); 
        ScriptClass.addConstant("horizontalDistributedBoxLayout", horizontalDistributedBoxLayout); 
        ScriptClass.addConstant("verticalBoxLayout", verticalBoxLayout); 
        ScriptClass.addConstant("limitedBoxLayout", limitedBoxLayout); 
        ScriptClass.addConstant("centerLayout", centerLayout); 
        ScriptClass.addConstant("borderLayout", borderLayout); 
        ScriptClass.addConstant("absoluteLayout", absoluteLayout); 
        ScriptClass.addConstant("edgeLayout", edgeLayout); 

        ScriptClass.addFunction("gridLayout", new GridLayoutFunction());
        ScriptClass.commitClass();

    }

    /**
     * Shared instances of the layout managers.
     */
    private static ContainerLayout horizontalBoxLayout = new HorizontalBoxLayout(); 
    private static ContainerLayout horizontalDistributedBoxLayout = new HorizontalDistributedBoxLayout(); 
    public static final ContainerLayout verticalBoxLayout = new VerticalStackLayout(); 
    private static ContainerLayout limitedBoxLayout = new LimitedBoxLayout();
    public static final ContainerLayout centerLayout = new CenterLayout();
    public static final ContainerLayout borderLayout = new BorderLayout();
	private static ContainerLayout absoluteLayout = new AbsoluteLayout();
	public static final ContainerLayout edgeLayout = new EdgeLayout(); 

    public final static GridLayout getGridLayout(int columns, int rows)
    {
        // The lock covers both the lookup and the insert, so two threads asking for the same size
        // at once get one shared layout, not two.
        synchronized(gridCache)
        {            
            final java.lang.ref.Reference ref = (java.lang.ref.WeakReference)gridCache.get(
                "grid:" + columns + "," + rows);
            // A key such as "grid:3,2" can still be present after its layout was collected;
            // ref.get then returns null, and a new layout is built and replaces the entry.
            if(ref != null)
            {
                GridLayout layout = (GridLayout)ref.get();
                if(layout != null)
                    return layout;
            }

            GridLayout layout = new GridLayout(columns, rows); 
            gridCache.put(
                "grid:" + columns + "," + rows, 
                new java.lang.ref.WeakReference(layout));

            return layout;
        }        
    }

    protected LayoutManagers()
    {
        super("LayoutManagers");
    }
}
