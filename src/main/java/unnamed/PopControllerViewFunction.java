/*
 * Script function taking exactly one argument, a navigation controller, and popping its top page;
 * it pushes no result.
 */
package unnamed;

final class PopControllerViewFunction implements Function {
   PopControllerViewFunction() {
   }

   public final int call(FunctionContext context, int argCount) {
      if(argCount == 1) {
         // An argument of another type fails here with ClassCastException.
         NavigationController nc = (NavigationController)context.getValue(0);
         nc.popPage();
         return 0;
      } else {
         throw new RuntimeException("Incorrect number of arguments, expecting view to add and optional layout hint");
      }
   }
}
