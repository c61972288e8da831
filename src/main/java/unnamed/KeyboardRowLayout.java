package unnamed;

import java.util.Vector;

/**
 * Arranges its child views in levels (rows). The number of child views per
 * level may vary; the level of a KeyboardButton is its row.
 * 
 * <p>This class uses KeyboardManager as a persistent state.</p> 
 */
public final class KeyboardRowLayout implements ContainerLayout{
    
    /** The current minimum button size in the parent keyboard. */
    private double baseline;
    
    /** The highest row among the sub-views. */
    private int levels;
    
    /** The list of subviews. */
    private Vector items;
    
    /**
     * Set when a layout pass has run through all levels or out of sub-views.
     * A later pass over multitap buttons that are wide enough then moves on
     * to the next layout.
     */
    private boolean overflowed;
    
    /**
     * Shared keyboard state. baseline is copied once, so later changes to minimumButtonSize do not
     * reach this instance.
     */
    private KeyboardManager state = KeyboardManager.getInstance();

    public KeyboardRowLayout() {        
        this.baseline = state.minimumButtonSize;
    }

    /**
     * Compute the maximum row of the keyboard buttons among the sub-views and
     * store it in the variable 'levels' of this class.
     */
    private void computeMaxLevel() {
        // With no KeyboardButton, levels stays 0. The double divisions below then give Infinity or
        // NaN instead of throwing, and no level is laid out.
        levels = 0;
        
        for(int i = 0; i < items.size(); i++) {
            Object next = items.elementAt(i); 
            
            if(next instanceof KeyboardButton) {
                int current = ((KeyboardButton) next).getRow();
                
                if(current > levels) {
                    levels = current;
                }
            }
        }
    }
    
    /**
     * Counts the number of buttons that belong to a given level.
     * @param level the level to count 
     * @return the number of buttons in a level 
     */
    private int countAtLevel(int level) {
        int rc = 0;
        
        for(int i = 0; i < items.size(); i++) {
            Object next = items.elementAt(i);
            
            if(next instanceof KeyboardButton) {
                KeyboardButton keyboardButton = (KeyboardButton) next;
                
                if(keyboardButton.getRow() == level) {
                    rc++;
                }
            }
        }
        
        return rc;
    }
    
    /**
     * @param container the view element to be laid out.
     */
    public final void layout(View container) {
        // The container's own vector is used, so sub-views must not be added or removed during a
        // pass. An empty container throws NoSuchElementException at firstElement.
        this.items = container.subViews;
        
        /* If we are going to create buttons that are too small, just skip to next layout. */
        double aveButtonWidth = container.width / countAtLevel(1);
        // For example, width 240 with 12 buttons in row 1 gives 20. Below a baseline of 24, a full
        // keyboard moves on to the next layout without placing anything.
        if((aveButtonWidth < baseline) && (container.subViews.firstElement() instanceof FullKeyboardButton)) {
            state.nextLayout(true);
            return;
        }
        else if(container.subViews.firstElement() instanceof MultitapButton)  {                      
            double aveTapWidth;
            int tapsInFirstLevelButton = 0;
            
            // Multitap layouts measure the first stored layout's row 1. If its taps would be wide
            // enough and an earlier pass overflowed, the keyboard advances, unless inputConstraint
            // is 3.
            LayoutEntry nextLayout = (LayoutEntry) state.layouts.firstElement();
            View nextContainer = nextLayout.getLayout();
            
            for(int i = 0; i < nextContainer.subViews.size(); i++) {
                // Every sub-view of that layout must be a KeyboardButton, or the cast throws.
                KeyboardButton nextButton = (KeyboardButton) nextContainer.subViews.elementAt(i);
                
                if(nextButton.getRow() == 1)  {
                    tapsInFirstLevelButton++;
                }
            }
            
            // With no row 1 taps this is Infinity, which always exceeds baseline.
            aveTapWidth = container.width / tapsInFirstLevelButton;
            
            if((aveTapWidth > baseline) && overflowed) {
                if(state.inputConstraint != 3) {
                    state.nextLayout(true);
                    overflowed = false;
                    return;
                }
            }
        }
        
        /* Start with some parameters of the container. */
        computeMaxLevel();
        Vector subViewList = this.items;
        // Rows use only the top half of the container.
        double containerHeight = container.height / 2;
        double containerLeftHorizontal = 1;
        double containerRightHorizontal = 0;
        
        /* Compute the vertical space between levels. */
        double cellHeight = (containerHeight - containerRightHorizontal - containerLeftHorizontal)
            / levels;        
        // For example, height 200 with 4 levels gives containerHeight 100, cellHeight (100 - 1) /
        // 4 = 24.75, extraSpace 1 / 5 = 0.2 and buttonHeight 24.55.
        double extraSpace = (containerHeight - (cellHeight * levels)) 
            / (levels + 1);
        double buttonHeight = cellHeight - extraSpace;
        
        /* Containers with more than 11 sub-views start at half their height. */
        if(container.subViews.size() > 11 && !(container instanceof KeyboardButton)) { // a page stays where its key put it
            container.y = containerHeight;
        }

        /* Lay out each successive level. */
        int activeButtonIndex = 0;
        int stopAt = subViewList.size();
        
        double nextVerticalPosition = extraSpace;
        double nextHorizontalPosition;
        
        for(int i = 0; i < levels; i++) {
            int level = i + 1; // Levels are numbered from one.
            
            double horizontalSpace;
            double buttonWidth;        
            
            /* Check to see if any button at the current level has a preferred width. */
            boolean hasPreferredWidth = false;
            // Scans every item, not just this level's slice, to find any preferred width.
            for(int w = 0; w < items.size(); w++) {
                Object activeButton = items.elementAt(w);
                
                if(activeButton instanceof KeyboardButton) {
                    if(((KeyboardButton) activeButton).getRow() == level) {
                        if(((KeyboardButton) activeButton).prefWidth > 0) {
                            hasPreferredWidth = true;
                            
                            break;
                        }
                    }
                }
            }
            
            double totalPrefWidths = 0;
            double preferredWidthSum = 0;
            double rescaleFactor = 0;
            int buttonsToOmit = 0;
            int countInLevel = countAtLevel(level); 
            if(hasPreferredWidth) {
                /* The following widths are used to calculate number of pixels assigned
                 * to any button having a preferred width. Strategy: add the percentages 
                 * of all buttons having a preferred width.
                 * 
                 * We'll need these values later:
                 * 
                 * totalPrefWidth is for scaling; mixed mode buttons need to grow larger
                 * as percentages add up to something larger than 100%.
                 * 
                 * preferredWidthSum is for scaling; mixed mode buttons need to shrink
                 * as percentages add up to something smaller than 100%
                 */
                for(int i2 = 0; i2 < countInLevel; i2++) {
                    // Sub-views must be ordered by row: this level's buttons are taken as the next
                    // countInLevel entries from activeButtonIndex.
                    Object activeButton = subViewList.elementAt(activeButtonIndex + i2);
                    
                    if(activeButton instanceof KeyboardButton) {
                        KeyboardButton keyboardButton = (KeyboardButton) activeButton;
                        if(keyboardButton.prefWidth > 0) {
                            totalPrefWidths += keyboardButton.prefWidth;
                        }
                        else {
                            buttonsToOmit++;
                        }
                    }
                }
                
                /* Subdivide the remaining space among un-sized buttons. */
                if(buttonsToOmit != 0) {
                    // Over 100, unsized buttons get an even share of 100 on top. For example,
                    // prefs 60 + 60 with 2 unsized of 4 give a share of 25 and a total of 170. At
                    // or under 100, unsized buttons split the rest: pref 30 with 2 unsized gives
                    // 35 each out of 100. When every button is sized, widths scale to their raw
                    // sum.
                    if(totalPrefWidths > 100) {
                        preferredWidthSum = 100;
                        rescaleFactor = preferredWidthSum / countInLevel;   
                        totalPrefWidths = totalPrefWidths + (rescaleFactor * buttonsToOmit);
                    }
                    else {
                        preferredWidthSum = 100 - totalPrefWidths;
                        rescaleFactor =  preferredWidthSum / buttonsToOmit;
                        totalPrefWidths = 100;
                    }
                }
            }
            
            /* Get total space available for buttons after accounting for interstitial spaces. */
            double tempHorizontalSpace = container.width - containerLeftHorizontal - containerRightHorizontal;
           
            /* Average button width. */
            buttonWidth = tempHorizontalSpace / countInLevel;
            // The left and right insets total 1, so each gap is 1 / (n + 1). For example, width
            // 241 with 4 buttons gives width 60 and gaps of 0.2.
            horizontalSpace = (container.width - (buttonWidth * countInLevel)) 
                / (countInLevel + 1);
            
            /* Reset horizontal parameters. */
            nextHorizontalPosition = horizontalSpace;
             
            /* For each entry at the current level, lay out the view
             * and take note of the index of the next button to put on screen. */
            for(int j = 0; j < countInLevel; j++) {
                /* If the last button has been laid out, then quit laying 
                 * out at any level. */
                if(activeButtonIndex == stopAt) {
                    // Running out of sub-views mid-level leaves later levels unplaced and marks
                    // the pass overflowed.
                    overflowed = true;
                    return;
                }
                // Every sub-view reached must be a KeyboardButton, or the cast throws.
                KeyboardButton keyboardButton = (KeyboardButton) subViewList.elementAt(activeButtonIndex);
                double thisPercent;
                double thisWidth = buttonWidth;

                if(hasPreferredWidth) { 
                    if(keyboardButton.prefWidth > 0) {
                      thisPercent = keyboardButton.prefWidth;
                  }
                    else {
                        thisPercent = rescaleFactor;
                    }

                    // Each button's share of the row is its percent over totalPrefWidths.
                    thisWidth = tempHorizontalSpace * thisPercent / totalPrefWidths;
                }

                keyboardButton.x = Screen.snapToGrid(nextHorizontalPosition);
                keyboardButton.y = Screen.snapToGrid(nextVerticalPosition);
                // The gap and both margins come out of the width. The position is not shifted by
                // the left margin.
                keyboardButton.width = thisWidth - horizontalSpace - keyboardButton.getMarginLeft() - keyboardButton.getMarginRight();
                keyboardButton.height = buttonHeight - keyboardButton.getMarginTop() - keyboardButton.getMarginBottom();
                
                activeButtonIndex++;   
                
                /* Buttons flagged for layout also place the multi-tap container. */
                if(keyboardButton.layoutNeeded && !(container instanceof KeyboardButton))  {
                    // Cleared first, so the popup is placed only once per flag. Buttons inside a
                    // KeyboardButton page never place it.
                    keyboardButton.layoutNeeded = false;
                    if(!(keyboardButton instanceof MultitapButton)) {
                        keyboardButton.border = false;
                    }
                    
                    /* Position the multi-tap container on the screen. */
                    View keys = KeyboardManager.multitapKeys;
                     
                    // For an ordinary key, the popup sits 1.1 cells above, sized at 0.75 of the
                    // average width per key. For example, 4 keys at width 60 give 180, centred on
                    // the button. Key code -11 fills the top half of the popup's parent with a new
                    // row layout.
                    if(!(keyboardButton instanceof MultitapButton) && keyboardButton.getKeyCode() != -11) {
                        keys.y = keyboardButton.y - (cellHeight * 1.1);
                        keys.width = (buttonWidth * .75) * keys.subViews.size();
                        keys.x = (keyboardButton.x + (keyboardButton.width / 2)) - (keys.width / 2);
                        keys.height = cellHeight * 1.3;
                    }
                    else if(keyboardButton.getKeyCode() == -11 && keys.parent != null) {
                        keys.layoutManager = new KeyboardRowLayout();
                        keys.x = 0;
                        keys.y = 0;
                        keys.height = keys.parent.height / 2;
                        keys.width = keys.parent.width;
                    }
                    else {
                        // Multitap popups use rows of up to 16 keys. For example, 20 keys give 2
                        // rows and a height of 2/3 of a cell.
                        int rows = 1;
                        if(keys.subViews.size() > 16) {
                            rows = (keys.subViews.size() / 16) + 1;
                        }
                        
                        keys.y = keyboardButton.y - ((cellHeight / 3) * rows);
                        keys.width = (keyboardButton.width * .25) * keys.subViews.size();
                        keys.x = (keyboardButton.x + (keyboardButton.width / 2)) - (keys.width / 2);
                        keys.height = (cellHeight / 3) * rows;
                        
                        if(keys.subViews.size() > 16) {
                            keys.layoutManager = new GridLayout(16, rows);
                        }
                        else {
                            keys.layoutManager = new GridLayout(keys.subViews.size(), 1);
                        }
                    }
                    
                    /* Position x so as not to overlap parent view on the right. */
                    while ((keys.x + keys.width) > keyboardButton.parent.width || keys.x < 0)
                    {
                        // Too wide is pinned at 0 and cut to the parent width. A negative x is set
                        // to 0. An overflow on the right moves left one unit per step until it
                        // fits.
                        if (keys.width > keyboardButton.parent.width)
                        {
                            keys.x = 0;
                            keys.width = keyboardButton.parent.width;
                            break;
                        }
                        else if (keys.x < 0)
                        {
                            keys.x = 0;
                        }
                        else
                        {
                            keys.x--;
                        }
                    }
                    // Keys are laid out only after the popup's final geometry is set.
                    keys.layoutSubViews();
                }
                
                nextHorizontalPosition += thisWidth + horizontalSpace;                    
            }

            nextVerticalPosition += cellHeight + extraSpace;
        }
        // A full pass also sets overflowed, so the next multitap call can advance.
        overflowed = true;
    }

    /**
     * Required per interface, not used.
     * 
     * @param context the target layout
     * @param sibling the current focus
     * @param relativePosition the relative position to look for siblings
     * @return always null
     */
    public final View chooseChild(View context, View sibling, int relativePosition) {
        return null;
    }

}
