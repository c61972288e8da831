/*
 * Script function that pushes whether persistent storage holds a file at modules/ plus the given
 * name, e.g. modules/foo for foo. If storage is unavailable, it throws a RuntimeException instead.
 */
package unnamed;

final class ModuleExistsFunction implements unnamed.Function{
	
	public final int call(unnamed.FunctionContext ctx, int nparams) {
		if (1 == nparams) {
			unnamed.PersistentStorage store = unnamed.PlatformServices.getInstance().getPersistenceManager();

			String name = (String)ctx.getValue(0);
			
			try {
				if (!store.fileExists("modules/" + name)) {
					ctx.push(Boolean.FALSE);
					return 1;
				}
			} catch (unnamed.PersistenceUnavailableException e) {
				throw new RuntimeException("PersistenceUnavailable");
			}
			ctx.push(Boolean.TRUE);
			return 1;
			
		} else {
			throw new RuntimeException("Incorrect number of arguments, expecting one ore more strings");
		}
	}
	
	ModuleExistsFunction() {
	}
}

/* vim:set ts=4 sw=4 nosi: */
