package unnamed;

/**
 * Lua calls this function to add a child view to a parent view.
 *
 */
final class AddViewFunction implements Function
{
	/**
	 * Invoke the lua function.
	 * @param valueStack value stack
	 * @param count number of arguments
	 * @return number of values pushed
	 */
	public final int call(FunctionContext valueStack, int count)
	{
		if(count == 2 || count == 3)
		{
			View parent = (View)valueStack.getValue(0);
			View child = (View)valueStack.getValue(1);

			if(child == null) throw new RuntimeException("Cannot add a nil view");

			// A Lua number arrives as a Double and intValue truncates it, so a hint of 2.7 is
			// stored as 2.
			if(3 == count)
			{
				// Set layout if given
				child.layoutHint = ((Double)valueStack.getValue(2)).intValue();
			}

			parent.addSubView(child);
		}
		else
		{
			throw new RuntimeException("Incorrect number of arguments, expecting view to add and optional layout hint");
		}

		return 0;
	}
}
