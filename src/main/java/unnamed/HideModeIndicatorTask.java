package unnamed;

import com.jallador.m2active.client.j2me.hal.J2MEMultitapInputManager;

/** Runnable that hides the multitap mode indicator. */
public final class HideModeIndicatorTask implements Runnable {

    private final J2MEMultitapInputManager inputManager;
    
    /**
     * Removes the indicator view, then records it as hidden on the same manager so the shown flag
     * matches the screen.
     */
    public final void run() {
        
        J2MEMultitapInputManager.getIndicator(inputManager).removeFromSuperView();
        J2MEMultitapInputManager.setIndicatorShown(inputManager, false);
    }
    
    public HideModeIndicatorTask(final J2MEMultitapInputManager inputManager) {
        this.inputManager = inputManager;
    }
}
