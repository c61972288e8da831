/*
 * Places up to four children of a container along its edges by layoutHint: 1 north, 2 south, 3
 * east, 4 west. Any other hint is printed to standard output and that child is not moved. Each
 * edge child keeps its preferred thickness, spans the container's full width or height, and is
 * placed just outside the container's bounds. A null subview list leaves everything unchanged.
 */
package unnamed;

import java.util.Vector;

final public class EdgeLayout implements ContainerLayout {

	public final void layout(View view) {

		View north=null;
		View south=null;
		View east=null;
		View west=null;
		Vector subviews=view.getSubViews();

		if(subviews!=null) {
		int len=subviews.size();
		for(int i=0;i<len;i++) {
			View child=(View)subviews.elementAt(i);
			// When several children share a hint, the last one in subview order wins.
			switch(child.layoutHint) {
				case 1: north=child;break;
				case 2: south=child;break;
				case 3: east=child;break;
				case 4: west=child;break;
				default: System.out.println("Invalid layout hint for BorderLayout: "+child.getLayoutHint());
			}
		}

		double width=view.width;
		double height=view.height;
		boolean animate=Animator.hasTimeOffset();
	
		// With an animator time offset the same values go through setValue by property name
		// instead of direct field writes.
		if(animate) {
			if(null !=north) {
				north.setValue("height", new Double(north.preferredHeight));
				north.setValue("width", new Double(width));
				north.setValue("x", new Double(0.0));
				// Example: in a 100 by 50 container, a north child with preferredHeight 6 ends at
				// (0,-6) sized 100 by 6, and an east child with preferredWidth 8 ends at (100,0)
				// sized 8 by 50.
				north.setValue("y", new Double(-north.preferredHeight));
			}
			if(null !=south) {
				south.setValue("height", new Double(south.preferredHeight));
				south.setValue("width", new Double(width));
				south.setValue("x", new Double(0.0));
				south.setValue("y", new Double(height));
			}
			if(null !=west) {
				west.setValue("width", new Double(west.preferredWidth));
				west.setValue("height", new Double(height));
				west.setValue("x", new Double(-west.preferredWidth));
				west.setValue("y", new Double(0.0)); 
			}
			if(null !=east) {
				east.setValue("width", new Double(east.preferredWidth));
				east.setValue("height", new Double(height));
				east.setValue("x", new Double(width));
				east.setValue("y", new Double(0.0));
			}
		} else {	
			if(null !=north) {
				north.height=north.preferredHeight;
				north.width=width;
				north.x=0.0;
				north.y=-north.preferredHeight;
			}
			if(null !=south) {
				south.height=south.preferredHeight;
				south.width=width;
				south.x=0.0;
				south.y=height;
			}
			if(null !=west) {
				west.width=west.preferredWidth;
				west.height=height;
				west.x=-west.preferredWidth;
				west.y=0.0;
			}
			if(null !=east) {
				east.width=east.preferredWidth;
				east.height=height;
				east.x=width;
				east.y=0.0;
			}
		}
		}
	}

	public final View chooseChild(View view, View hint, int direction) {
		// Makes no focus choice and always returns null.
		return null;
	}


}
