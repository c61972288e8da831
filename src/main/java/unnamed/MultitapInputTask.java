package unnamed;

import com.jallador.m2active.client.j2me.hal.J2MEMultitapInputManager;

/** Runnable executed when a multitap key sequence times out. */
public final class MultitapInputTask implements Runnable {

    private final J2MEMultitapInputManager inputManager;
    
    private MultitapInputTask(final J2MEMultitapInputManager inputManager, byte unused) {
        this.inputManager = inputManager;
    }
    
    public final void run() {
        
        J2MEMultitapInputManager.getIndicator(inputManager).removeFromSuperView();
        J2MEMultitapInputManager.setIndicatorShown(inputManager, false);
    }
    
    public MultitapInputTask(final J2MEMultitapInputManager inputManager) {
        this(inputManager, (byte) 0);
    }
}
