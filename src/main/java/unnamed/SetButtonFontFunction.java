/*
 * Script function setting a button's font from at least five arguments: the button, two strings, a
 * number and a Boolean.
 */
package unnamed;

final class SetButtonFontFunction implements Function {
   SetButtonFontFunction() {
   }

   public final int call(FunctionContext context, int argCount) {
      // The first argument is read before the count is checked.
      Button dest = (Button)context.getValue(0);
      if(argCount >= 5) {
         dest.setFontSpec((String)context.getValue(1), (String)context.getValue(2),
               ((Double)context.getValue(3)).doubleValue(), (Boolean)context.getValue(4));
         return 0;
      } else {
         throw new RuntimeException("Incorrect number of arguments, expecting 3 arguments: dest, fontname, size");
      }
   }
}
