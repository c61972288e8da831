/*
 * Script function that pushes a Form onto a NavigationController's page stack and returns 0.
 */
package unnamed;

final class PushControllerViewFunction implements Function {
   PushControllerViewFunction() {
   }

   public final int call(FunctionContext context, int argumentCount) {
      // Exactly two arguments are accepted: a NavigationController, then a Form; other types throw
      // ClassCastException.
      if(argumentCount == 2) {
         NavigationController controller = (NavigationController)context.getValue(0);
         Form form = (Form)context.getValue(1);
         controller.pushPage(form);
         return 0;
      } else {
         throw new RuntimeException("Incorrect number of arguments, expecting view to add and optional layout hint");
      }
   }
}
