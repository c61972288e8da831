/*
 * Script function that takes a destination string and a table and hands both to the Cache
 * singleton's callFunction, returning 0.
 */
package unnamed;

final class GetTokenFunction implements Function {
   GetTokenFunction() {
   }

   public final int call(FunctionContext context, int argumentCount) {
      // Any other count throws; wrong argument types throw ClassCastException.
      if(argumentCount == 2) {
         String destination = (String)context.getValue(0);
         Handle table = (Handle)context.getValue(1);
         Cache.getInstance().callFunction(destination, table);
         return 0;
      } else {
         throw new RuntimeException("Incorrect number of arguments, expecting <destination>,<table>");
      }
   }
}
