/*
 * Script function that takes no arguments, starts login through the shared auth manager and pushes
 * no result.
 */
package unnamed;

final class AuthenticateFunction implements Function {
   AuthenticateFunction() {
   }

   public final int call(FunctionContext context, int argCount) {
      if(argCount == 0) {
         AuthManager.getInstance().login();
         return 0;
      } else {
         throw new RuntimeException("Incorrect number of arguments, expecting no arguments");
      }
   }
}
