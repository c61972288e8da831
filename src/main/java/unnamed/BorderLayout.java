/*
 * Positions a container's subviews in north, south, east, west and center regions chosen by each
 * child's layoutHint, and picks which child focus moves to for a given direction. Both methods
 * first sort the children into five slots. layout then sizes the regions in a fixed order: north
 * and south first, then west and east in the band between them, then center. Each step narrows the
 * bounds currentY, bottomY, currentX and rightX, and center fills whatever space remains.
 * chooseChild treats direction codes 1, 2, 4 and 8 as up, down, left and right.
 */
package unnamed;

import java.util.Vector;

/**
 * BorderLayout divides the container into north, south, east, west, and center
 * regions.  The corresponding subViews added to the container should have
 * their layout hint set to the matching region:
 * 
 * <code>
 * 1 = north
 * 2 = south
 * 3 = east
 * 4 = west
 * 0 = center
 * </code>
 * 
 */
public final class BorderLayout implements ContainerLayout
{
	/**
	 * Does nothing when getSubViews() returns null. Each region's edges use Screen.snapToGrid so
	 * they fall on whole device pixels.
	 */
	public final void layout(
		View container)
	{
		Vector children = container.getSubViews();
		// Check for child
		if (children != null)
		{
			final int count = children.size();
			View north = null;
			View south = null;
			View east = null;
			View west = null;
			View center = null;
			
			// We need to examine each child and see where it's been placed
			for (int i = 0; i < count; i++)
			{
				View next = (View)children.elementAt(i);
				// If two children share a hint, the later one overwrites the slot and the earlier
				// one is never positioned. A child with any other hint is printed and then
				// skipped.
				switch (next.layoutHint)
				{
					case 1:
						north = next;
						break;
					case 2:
						south = next;
						break;
					case 3:
						east = next;
						break;
					case 4:
						west = next;
						break;
					case 0:
						center = next;
						break;
					default:						
						System.out.println("Invalid layout hint for BorderLayout: " + next.toString());
				}				
			}
			
			// Space available inside the container
			boolean timeDeltaNotZero = Animator.hasTimeOffset();
			double gwidth = container.width;
			double gheight = container.height;
			// These four values bound the space still free. If a region is absent, its bound keeps
			// the container edge, so center grows into that space.
			double currentY = 0;
			double bottomY = gheight;
			double currentX = 0;
			double rightX = gwidth;
			
			// Northmost view
			if (north != null)
			{
				// The old size is kept so the child is only re-laid out when its size actually
				// changes or it is already flagged.
				double oWidth = north.width;
				double oHeight = north.height;
				
				// North spans the full container width minus its side margins. For example, width
				// 100 with margins 2 and 3 gives 95.
				double width = gwidth - Screen.snapToGrid(north.getMarginLeft()) - Screen.snapToGrid(north.getMarginRight());
				double height = Screen.snapToGrid(north.preferredHeight);
                
				double x = Screen.snapToGrid(north.getMarginLeft());                
				double y = Screen.snapToGrid(north.getMarginTop());
                
				// currentY becomes the top of the middle band. For example, preferredHeight 20
				// with top and bottom margins of 2 gives currentY 24.
				currentY += height + 
                    (Screen.snapToGrid(north.marginTop) + 
                     Screen.snapToGrid(north.marginBottom));
                
				// When Animator reports a time offset, the geometry goes through setValue instead
				// of being written straight to the fields.
				if (timeDeltaNotZero)
				{
					north.setValue("x", new Double(x));
					north.setValue("y", new Double(y));
					north.setValue("width", new Double(width));
					north.setValue("height", new Double(height));
				}
				else
				{
					north.x = x;
					north.y = y;
					north.width = width;
					north.height = height;
				}
				
				// This compares the view's size now against the size saved before the update.
				if (north.layoutNeeded || north.width != oWidth || north.height != oHeight)
				{
					// Our changes caused a re-layout to be needed.
					north.performLayout();
				}
			}
			
			// Southmost view
			if (south != null)
			{
				double oWidth = south.width;
				double oHeight = south.height;
				
                // Preferred height
				double height = Screen.snapToGrid(south.preferredHeight);                
                // Top edge of the south region
                bottomY = gheight - height - Screen.snapToGrid(south.getMarginBottom()) - Screen.snapToGrid(south.getMarginTop());
                
				double width = gwidth - south.getMarginLeft() - south.getMarginRight();
				double x = south.getMarginLeft();				
                
				if (timeDeltaNotZero)
				{
					south.setValue("x", new Double(x));
					// bottomY is the top of the south region including its top margin, so the view
					// starts one margin below it. For example, gheight 200, height 30, bottom
					// margin 2 and top margin 4 give bottomY 164 and y 168, so the view ends at
					// 198.
					south.setValue("y", new Double(bottomY + Screen.snapToGrid(south.getMarginTop())));
					south.setValue("width", new Double(width));
					south.setValue("height", new Double(height));
				}
				else
				{
					south.height = height;
					south.width = width;
					south.x = x;
					south.y = bottomY + Screen.snapToGrid(south.getMarginTop());
				}
				
				if (south.layoutNeeded || south.width != oWidth || south.height != oHeight)
				{
					// Our changes caused a re-layout to be needed.
					south.performLayout();
				}
			}
			
			// Westmost view
			if (west != null)
			{
				double oWidth = west.width;
				double oHeight = west.height;
				
				double width = Screen.snapToGrid(west.preferredWidth);
                // currentX moves past the west view and both of its side margins. Center and east
                // start from this value.
                currentX += width + Screen.snapToGrid(west.getMarginLeft()) + 
                    Screen.snapToGrid(west.getMarginRight());
				double x = Screen.snapToGrid(west.getMarginLeft());				
                
                // West fills the vertical band between the north and south regions, less its own
                // margins.
                double height = bottomY - currentY - Screen.snapToGrid(west.getMarginTop()) - 
                    Screen.snapToGrid(west.getMarginBottom());
				double y = currentY + Screen.snapToGrid(west.getMarginTop());
                
				if (timeDeltaNotZero)
				{
					west.setValue("x", new Double(x));
					west.setValue("y", new Double(y));
					west.setValue("width", new Double(width));
					west.setValue("height", new Double(height));
				}
				else
				{
					west.width = width;
					west.height = height;
					west.x = x;
					west.y = y;
				}
				
				if (west.layoutNeeded || west.width != oWidth || west.height != oHeight)
				{
					// Our changes caused a re-layout to be needed.
					west.performLayout();
				}
			}
			
			// Eastmost view
			if (east != null)
			{
				double oWidth = east.width;
				double oHeight = east.height;
				
				double width = Screen.snapToGrid(east.preferredWidth);                
                // Left edge of the east region
                rightX = gwidth - width - Screen.snapToGrid(east.getMarginRight()) - Screen.snapToGrid(east.getMarginLeft());
                
                double height = bottomY - currentY - Screen.snapToGrid(east.getMarginTop()) - 
                    Screen.snapToGrid(east.getMarginBottom());
				// East is anchored to the right edge. rightX, computed above, also subtracts
				// east's left margin so center stops before it.
				double x = gwidth - width - Screen.snapToGrid(east.getMarginRight());				
				double y = currentY + Screen.snapToGrid(east.getMarginTop());				
                
				if (timeDeltaNotZero)
				{
					east.setValue("x", new Double(x));
					east.setValue("y", new Double(y));
					east.setValue("width", new Double(width));
					east.setValue("height", new Double(height));
				}
				else
				{
					east.width = width;
					east.height = height;
					east.x = x;
					east.y = y;
				}
				
				if (east.layoutNeeded || east.width != oWidth || east.height != oHeight)
				{
					// Our changes caused a re-layout to be needed.
					east.performLayout();
				}
			}
			
			// Center view
			if (center != null)
			{
				double oWidth = center.width;
				double oHeight = center.height;
				
				double x = currentX + Screen.snapToGrid(center.getMarginLeft());
				double y = currentY + Screen.snapToGrid(center.getMarginTop());
                double height = bottomY - currentY - Screen.snapToGrid(center.getMarginTop()) - 
                    Screen.snapToGrid(center.getMarginBottom());
				// For example, gwidth 100, a west width of 20 with no margins, and an east width
				// of 10 with no margins give currentX 20 and rightX 90. Center then gets width 70
				// at x 20.
				double width = rightX - currentX - Screen.snapToGrid(center.getMarginLeft()) - 
                    Screen.snapToGrid(center.getMarginRight());
                
				if (timeDeltaNotZero)
				{
					center.setValue("x", new Double(x));
					center.setValue("y", new Double(y));
					center.setValue("width", new Double(width));
					center.setValue("height", new Double(height));
				}
				else
				{
					center.x = x;
					center.y = y;
					center.height = height;
					center.width = width;
				}
				
				if (center.layoutNeeded || center.width != oWidth || center.height != oHeight)
				{
					// Our changes caused a re-layout to be needed.
					center.performLayout();
				}
			}
		}
	}
    
	/**
	 * Returns the child to focus next, or null when the move should leave this container. Sorting
	 * the children repeats layout's scan but does not check for a null child list.
	 */
	public final View chooseChild(View container, View current, int direction)
	{
		// Grab container children
		Vector children = container.getSubViews();
		final int count = children.size();
		
		View north = null;
		View south = null;
		View east = null;
		View west = null;
		View center = null;
		
		// We need to examine each child and see where it's been placed
		for (int i = 0; i < count; i++)
		{
			View next = (View)children.elementAt(i);
			switch (next.layoutHint)
			{
				case 1:
					north = next;
					break;
				case 2:
					south = next;
					break;
				case 3:
					east = next;
					break;
				case 4:
					west = next;
					break;
				case 0:
					center = next;
					break;
				default:						
					System.out.println("Invalid layout hint for BorderLayout: " + next.toString());
			}				
		}
		
		// Moving up
		if (direction == 1)
		{
			// A null current means focus is entering from below, so the bottom-most present region
			// is preferred.
			if (current == null)
			{
				if (south != null) return south;
				else if (center != null) return center;
				else if (east != null) return east;
				else if (west != null) return west;
				else return north;
			}
			
			// North has nothing above it, so null is returned.
			if (north == current) return null;
			
			if (west == current || center == current || east == current)
			{
				// This returns null when there is no north region.
				return north;
			}
			
			if (south == current)
			{
				if (center != null) return center;
				else if (west != null) return west;
				else if (east != null) return east;
				else return north;
			}
		}
		// Moving down
		else if (direction == 2)
		{
			// Entering downward starts from the top-most present region.
			if (current == null)
			{
				if (north != null) return north;
				else if (center != null) return center;
				else if (west != null) return west;
				else if (east != null) return east;
				else return south;
			}
			
			if (north == current)
			{
				if (center != null) return center;
				else if (west != null) return west;				
				else if (east != null) return east;
				// This may be null when only north exists.
				return south;
			}
			else if (south != null && (west == current || center == current || east == current)) {
				return south;
			}
			else if (west == current && south == null && center != null) {
				return center;
			}
			else if (west == current && south == null && east != null) {
				return east;
			}
			else if (center == current && south == null && east != null) {
				return east;
			}
			else if (south == current) return null;
		}
		// Moving left
		else if (direction == 4)
		{
			// Entering leftward starts at the right-most region, east.
			if (current == null)
			{
				if (east != null) return east;
				else if (center != null) return center;
				else if (west != null) return west;
				else if (south != null) return south; 
				else return north;
			}
			
			// North, west and south have no left neighbour, so null is returned. Only east and
			// center move left, and west may itself be null.
			if (north != current && west != current && south != current)
			{
				if (east == current)
				{
					if (center != null) { return center; }
					else return west;
				}
				else if (center == current) return west;
			}
			else return null;
		}
		// Moving right
		else if (direction == 8)
		{
			if (current == null)
			{
				if (west != null) return west;
				else if (center != null) return center;
				else if (east != null) return east;
				else if (north != null) return north; 
				else return south;
			}
			
			// This mirrors the leftward case: only west and center move right, toward center or
			// east.
			if (north != current && east != current && south != current)
			{
				if (west == current)
				{
					if (center != null) return center;
					else return east;
				}
				else if (center == current) return east;
			}
			else return null;
		}
		
		// Reached for unknown direction codes and for any case above that returns nothing.
		return null;
	}
}
