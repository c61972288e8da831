package unnamed;

public interface KeyPressHandler {
	public void keyPressed(int keyNumber);
}
