/*
 * Script function with no arguments that pushes the main screen layer as its single result,
 * returning 1 for that one pushed value.
 */
package unnamed;

final class RootViewFunction implements Function {
   RootViewFunction() {
   }

   public final int call(FunctionContext context, int argCount) {
      if(argCount == 0) {
         View screen = Screen.getMainLayer();
         context.push(screen);
         return 1;
      } else {
         throw new RuntimeException("Incorrect number of arguments, expecting none");
      }
   }
}
