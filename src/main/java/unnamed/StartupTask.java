package unnamed;

final class StartupTask implements Runnable {
   private KeyboardManager keyboardManager = KeyboardManager.instance;

   private StartupTask(byte unused) {
   }

   public final void run() {
      if(KeyboardManager.currentLayout.subViews.firstElement() instanceof FullKeyboardButton) {
         this.keyboardManager.setLayout(this.keyboardManager.findMultitapLayoutForConstraint());
      } else {
         this.keyboardManager.setLayout(this.keyboardManager.findLayoutForConstraint());
      }

      if(KeyboardManager.currentLayout.parent == null) {
         Screen.getSoftkeyLayer().addSubView(KeyboardManager.currentLayout);
      }

      KeyboardManager.currentLayout.repaintIfAttached();
   }

   // $FF: synthetic method
   StartupTask() {
      this((byte)0);
   }
}
