/*
 * Shows a small indicator of the multitap text mode on the softkey layer and schedules it to hide.
 * Each run cancels the manager's pending hide task, builds the indicator views on first use, sets
 * the label to the current mode, attaches the indicator once, and posts the hide task again for
 * 2000 ms later, so the hide happens two seconds after the last run. All state lives in the
 * manager and is reached through its static accessors.
 */
package unnamed;

import com.jallador.m2active.client.j2me.hal.J2MEMultitapInputManager;
import com.jallador.m2active.client.j2me.hal.J2MEScreen;

public final class MultitapTask implements Runnable {
   private final J2MEMultitapInputManager manager;

   public final void run() {
      // Cancelling before reposting restarts the two-second delay instead of leaving a second
      // pending run.
      EventQueue.getInstance().cancel(J2MEMultitapInputManager.getHideTask(this.manager));
      // Built once: an outer view holding a strip of preferred height 4, which holds the bordered,
      // centred label.
      if(null == J2MEMultitapInputManager.getIndicator(this.manager)) {
         J2MEMultitapInputManager.setIndicator(this.manager, new View());
         J2MEMultitapInputManager.getIndicator(this.manager).layoutManager = LayoutManagers.borderLayout;
         View v2 = new View();
         v2.preferredHeight = 4.0D;
         v2.layoutHint = 1;
         v2.layoutManager = LayoutManagers.borderLayout;
         J2MEMultitapInputManager.setIndicatorLabel(this.manager, new LabelView());
         J2MEMultitapInputManager.getIndicatorLabel(this.manager).layoutHint = 3;
         J2MEMultitapInputManager.getIndicatorLabel(this.manager).align = 'c';
         J2MEMultitapInputManager.getIndicatorLabel(this.manager).valign = 'c';
         J2MEMultitapInputManager.getIndicatorLabel(this.manager).border = true;
         J2MEMultitapInputManager.getIndicatorLabel(this.manager).backColorOpacity = 224;
         J2MEMultitapInputManager.getIndicatorLabel(this.manager).borderWidth = 1.0D / J2MEScreen.pixelSize;
         J2MEMultitapInputManager.getIndicatorLabel(this.manager).backColor = 0;
         J2MEMultitapInputManager.getIndicatorLabel(this.manager).setWhiteFontColor();
         J2MEMultitapInputManager.getIndicatorLabel(this.manager).preferredWidth = 7.0D;
         J2MEMultitapInputManager.getIndicator(this.manager).addSubView(v2);
         v2.addSubView(J2MEMultitapInputManager.getIndicatorLabel(this.manager));
      }

      // Modes 0 to 3 give lower-case, capitalised, upper-case and numeric labels; any other mode
      // keeps the previous text.
      switch (J2MEMultitapInputManager.getMode(this.manager)) {
      case 0:
         J2MEMultitapInputManager.getIndicatorLabel(this.manager).setText("abc");
         break;
      case 1:
         J2MEMultitapInputManager.getIndicatorLabel(this.manager).setText("Abc");
         break;
      case 2:
         J2MEMultitapInputManager.getIndicatorLabel(this.manager).setText("ABC");
         break;
      case 3:
         J2MEMultitapInputManager.getIndicatorLabel(this.manager).setText("123");
      }

      // The shown flag keeps the same indicator from being added to the softkey layer twice.
      if(!J2MEMultitapInputManager.isIndicatorShown(this.manager)) {
         J2MEMultitapInputManager.setIndicatorShown(this.manager, true);
         Screen.getSoftkeyLayer().addSubView(J2MEMultitapInputManager.getIndicator(this.manager));
      }

      EventQueue.getInstance().postDelayed(J2MEMultitapInputManager.getHideTask(this.manager), 2000L);
   }

   public MultitapTask(J2MEMultitapInputManager manager) {
      this.manager = manager;
   }
}
