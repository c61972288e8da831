package unnamed;

public interface LayoutSelector {

	public View chooseChild(View view, View prev, int direction);

}
