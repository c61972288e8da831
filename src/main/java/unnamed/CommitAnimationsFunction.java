package unnamed;

/**
 * Script command taking no arguments that makes the current Animator
 * process its queue.
 */
final class CommitAnimationsFunction implements Function {

    CommitAnimationsFunction() {}
    
    public final int call(final FunctionContext locals, final int argCount) {
        
        // Takes no script arguments; any other count throws.
        if (argCount == 0) {
        
            final Animator instance = Animator.peekInstance();
            instance.processQueue();
            
            return 0;
        }
        else {
            throw new RuntimeException("Incorrect number of arguments, expecting none");
        }
    }
}
