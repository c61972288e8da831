/*
 * Script function that queues an image name for a destination element, with an optional on-load
 * handler as third argument; it returns 0.
 */
package unnamed;

/**
 * Function used to bind images to elements in the layout
 */
final class UpdateImageFunction implements Function {

    public final int call(FunctionContext context, int numArgs) {
        int index = 0;

        if ((2 != numArgs) && (3 != numArgs)) {
            throw new RuntimeException("Incorrect number of arguments, expecting" +
                " destination and name of image to load");
        }

        String destination = (String) context.getValue(index++);
        String imageName = (String) context.getValue(index++);
        Handle onLoadHandler = null;
        // With a third argument, the handler is registered under the image name before the image
        // is queued.
        if (3 == numArgs) {
            onLoadHandler = (Handle) context.getValue(index++);
            ImageManager.addLoader(imageName, onLoadHandler);
        }

        ImageManager.getInstance().addPending(destination, imageName);

        return 0;
    }
}
