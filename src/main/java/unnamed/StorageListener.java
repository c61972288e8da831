package unnamed;

public interface StorageListener {
	public void onSave(String name); 

	public void onDelete(String name);
	
	public void onRename(String name);

	public void onClear();

	public Buffer getEntry(int pos);

	public void onLoad(String receiverFn);
	
}
