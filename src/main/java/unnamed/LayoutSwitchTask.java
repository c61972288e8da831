/*
 * Toggles the on-screen keyboard layout between the multitap and the constraint-based kind,
 * attaches the new layout to the softkey layer if needed, then repaints it.
 */
package unnamed;

final class LayoutSwitchTask implements Runnable {
   private KeyboardManager keyboardManager = KeyboardManager.instance;

   LayoutSwitchTask() {
   }

   public final void run() {
      // A FullKeyboardButton as first subview selects the multitap layout; an empty subview Vector
      // throws NoSuchElementException.
      if(KeyboardManager.currentLayout.subViews.firstElement() instanceof FullKeyboardButton) {
         this.keyboardManager.setLayout(this.keyboardManager.findMultitapLayoutForConstraint());
      } else {
         this.keyboardManager.setLayout(this.keyboardManager.findLayoutForConstraint());
      }

      // currentLayout is read again after setLayout, and the new layout is added only when it has
      // no parent.
      if(KeyboardManager.currentLayout.parent == null) {
         Screen.getSoftkeyLayer().addSubView(KeyboardManager.currentLayout);
      }

      KeyboardManager.currentLayout.repaintIfAttached();
   }
}
