package unnamed;

/** A function for storing the contents of a table into persistent storage */
final class PersistStoreFunction implements Function {
	/**
	 * Data is stored under "application/" plus the given path. Both storage failures are rethrown
	 * as RuntimeException with "PersistenceUnavailable" or "PersistenceFull" as message.
	 */
	public final int call(FunctionContext ctx, int count) {
		if(2 == count) {
			String path = (String)ctx.getValue(0);
			Handle table = (Handle)ctx.getValue(1);

			PersistentStorage persistenceManager = PlatformServices.getInstance().getPersistenceManager();
			try {
				persistenceManager.store("application/" + path, table);
				return 0;
			}
			catch (PersistenceUnavailableException e) {
				throw new RuntimeException("PersistenceUnavailable");
			}
			catch (ValidationException e) {
				throw new RuntimeException("PersistenceFull");
			}
		}

		throw new RuntimeException("Incorrect number of arguments, expecting path, table");
	}
}
