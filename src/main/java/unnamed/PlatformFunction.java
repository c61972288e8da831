package unnamed;

final class PlatformFunction implements Command2 {
   PlatformFunction() {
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
