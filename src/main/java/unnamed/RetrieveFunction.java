/*
 * Script function that reads the data stored under "application/" plus the given path from the
 * platform's persistent storage, and pushes it as its single result.
 */
package unnamed;

/**
 * Script function to retrieve blob of data from the cache.
 */
final class RetrieveFunction implements Function
{
    public final int call(FunctionContext fc, int argc)
    {
        Handle data = null;

        if(1 == argc)
        {
            String path = (String)fc.getValue(0);
        
        	// Fetch the data stored under the path.
                
            final PersistentStorage persist = PlatformServices.getInstance().getPersistenceManager(); 
            // If storage is unavailable or a ConfigException is thrown, data stays null and null
            // is still pushed, so the script always gets one result.
            try
            {
                data = persist.retrieve("application/" + path);
            }
            catch(PersistenceUnavailableException e)
            {
                e.printStackTrace();
            }
            catch(ConfigException e)
            {
            }    
            
            fc.push(data);
            
            return 1;
        }
        else
            throw new RuntimeException("Incorrect number of arguments, expecting path");
    }
}
