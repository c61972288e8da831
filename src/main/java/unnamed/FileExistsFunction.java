/*
 * Script function that takes one application id and pushes TRUE or FALSE for whether storage holds
 * "application/" plus that id. It returns 1 result, or 0 if the storage check throws; any other
 * argument count throws.
 */
package unnamed;

final class FileExistsFunction implements Function {
	public final int call(FunctionContext args, int numArgs) {
		if (1 == numArgs) {
			String appId = (String) args.getValue(0);
			PersistentStorage ps = PlatformServices.getInstance().getPersistenceManager();
			try {
				if (ps.fileExists("application/" + appId)) {
					args.push(Boolean.TRUE);
					return 1;
				}
				
				args.push(Boolean.FALSE);
				return 1;
			} catch (PersistenceException pe) {
				pe.printStackTrace();
				return 0;
			}
		}
		throw new RuntimeException("Incorrect number of arguments, expecting path");
	}
	
}
