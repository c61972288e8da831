/*
 * Script-visible base for controls: registers the "Control" script class as an extension of
 * "View", and treats a control as focusable only while it is also enabled.
 */
package unnamed;

public class ControlBase extends View {
   private static Class controlClass;

   protected ControlBase(String name) {
      super(name);
   }

   public static void registerProperties() {
      Class control;
      if(controlClass != null) {
         control = controlClass;
      } else {
         control = ControlBase.class;
         controlClass = control;
      }

      ScriptClass.registerClass("Control", control);
      ScriptClass.extendClass("View");
      ScriptClass.commitClass();
   }

   protected boolean isFocusable() {
      return this.focusable && this.enabled;
   }
}
