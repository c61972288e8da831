/*
 * Script function that takes exactly three strings (project, service and realm) and hands them to
 * AuthManager.startAuth; it pushes nothing and returns 0.
 */
package unnamed;

final class SetAuthConfigFunction implements unnamed.Function{
	
	public final int call(FunctionContext ctx, int nparams) {
		if (nparams == 3) {
			String project = (String)ctx.getValue(0);
			String service = (String)ctx.getValue(1);
			String realm = (String)ctx.getValue(2);
			
			unnamed.AuthManager.getInstance().startAuth(project, service, realm);
			return 0;
		} else {
			throw new RuntimeException("Incorrect number of arguments, expecting <project>, <service>, <realm>, <callback>");
		}
	}
	
	SetAuthConfigFunction() {
	}
	
}

/* vim:set ts=4 sw=4 nosi: */
