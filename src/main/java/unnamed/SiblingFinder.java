package unnamed;

import java.util.Vector;

public final class SiblingFinder implements FocusTraversal {

    /** The shared instance of this class. */
    protected static final SiblingFinder instance = new SiblingFinder();
    
    /**
     * Returns the sub-view before (directions 1 and 4) or after (directions 2 and 8)
     * the current focus. Without a current focus the last or the first sub-view
     * is returned. Returns null if there is none.
     */
    public final View chooseChild(View layoutContext, View currentFocus, int direction) {
        Vector vector = layoutContext.getSubViews();        
        int index = -1;
        
        if(currentFocus != null) {
            // indexOf gives -1 when the focus is not a sub-view; then directions 2 and 8 return
            // the first sub-view, and 1 and 4 return null.
            index = vector.indexOf(currentFocus);
        }
        
        // Any other direction returns null.
        switch(direction) {
            case 1:
            case 4: {
                if(index > 0) {
                    return (View) vector.elementAt(index - 1);
                }
                
                if(currentFocus == null && vector.size() != 0) {
                    return (View) vector.elementAt(vector.size() - 1);
                }
                
                break;   
            }
            case 2:
            case 8: {
                // With no focus the index is -1, so this already returns the first sub-view when
                // any exist.
                if(index < (vector.size() - 1)) {
                    return (View) vector.elementAt(index + 1);
                }
                
                if(currentFocus == null && vector.size() != 0) {
                    return (View) vector.elementAt(0);
                }
                
                break;
            }
        }
        
        return null;
    }
    
}
