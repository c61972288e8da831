package unnamed;

/**
 * Marks a TableView as loading and posts it to the event queue, once.
 */
final class ReloadTableFunction implements Function {

    public final int call(FunctionContext context, int frameSize) {
        if (frameSize == 1) {
            TableView self = (TableView) context.getValue(0);
	        // While loading stays true, further calls neither post the table again nor change it.
	        if (!self.loading) { 
			    self.loading = true;
			    EventQueue.getInstance().post(self);
	        }
			return 0;
		}
		throw new RuntimeException("Incorrect number of arguments, expecting 'self'");
	}
}
