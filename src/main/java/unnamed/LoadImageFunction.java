/*
 * Script function that takes a destination, an image name, an optional Boolean and an optional
 * loader handle. It registers the handle with ImageManager before asking it to load, and returns
 * no values.
 */
package unnamed;

/**
 * Asks the image manager to load an image into a destination.
 */
final class LoadImageFunction implements Function 
{
    public final int call(FunctionContext fc, int argc)
    {
        if(argc == 2 || argc == 3 || argc == 4) 
        {
			java.lang.String to = (java.lang.String)fc.getValue(0);
			java.lang.String image = (java.lang.String)fc.getValue(1);
			java.lang.Boolean makeisLoadedEvent = java.lang.Boolean.FALSE;
			
			// Without a third argument, the flag passed on is FALSE.
			if(argc >= 3)
				makeisLoadedEvent = (java.lang.Boolean)fc.getValue(2);
        
            if(4 == argc)
            	ImageManager.addLoader(image, (Handle)fc.getValue(3));
            	             
            ImageManager.getInstance().loadImage(to, image, makeisLoadedEvent);

            return 0;
        }
        else
            throw new RuntimeException("Incorrect number of arguments, expecting destination and name of image to load"); 
    }
}
