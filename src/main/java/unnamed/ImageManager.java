/*
 * Keeps named images for scripts and the UI, looking for each one first in persistent storage,
 * then in a bundled ".img" resource, and last asking the remote cache for it. Decoded images live
 * in the bitmaps map as either a stretchable bitmap or a plain picture. loadFlags marks names
 * whose load is under way and whether they are persisted when they arrive. pendingNames holds
 * names requested through addPending. storeBitmap is the common landing point: it stores the
 * image, may persist it, wakes script handlers registered through addLoader and requests a
 * repaint. initialize must run first, since getInstance returns null until then.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class ImageManager extends ScriptClass {

   /**
    * Set only by initialize; null before it runs.
    */
   private static ImageManager instance = null;
   /**
    * Static map from an image name to a Vector of handles waiting for that image; notifyLoaded
    * drains it.
    */
   private static final Hashtable loaders = new Hashtable();
   private Hashtable bitmaps;
   /**
    * Name to Boolean, present while a load has started but nothing has been stored yet; the value
    * says whether the image is persisted once it arrives.
    */
   private Hashtable loadFlags;
   /**
    * Names requested through addPending; when one of them is stored, the image is also persisted.
    */
   private Vector pendingNames;
   /**
    * Tiled pictures built by getTiledImage, keyed by name, size and style.
    */
   private WeakCache imageCache = new WeakCache();
   private static Class hostClass;

   public static final void initialize() {
      Class classHint;
      // The class object is cached after the first call and reused on later calls.
      if(hostClass != null) {
         classHint = hostClass;
      } else {
         classHint = ImageManager.class;
         hostClass = classHint;
      }

      // Publishes five script functions under the ImageManager class, then creates the singleton
      // that getInstance returns.
      ScriptClass.registerClass("ImageManager", classHint);
      ScriptClass.addFunction("loadImage", new LoadImageFunction());
      ScriptClass.addFunction("updateImage", new UpdateImageFunction());
      ScriptClass.addFunction("dropImage", new DropImageFunction());
      ScriptClass.addFunction("imageLoaded", new HasImageFunction());
      ScriptClass.addFunction("imageLoading", new ImageLoadingFunction());
      ScriptClass.commitClass();
      instance = new ImageManager();
   }

   private ImageManager() {
      super("ImageManager");
      this.bitmaps = new Hashtable();
      this.loadFlags = new Hashtable();
      this.pendingNames = new Vector();
      PlatformServices.getInstance().getBitmapFactory();
   }

   public static final ImageManager getInstance() {
      return instance;
   }

   /**
    * Forgets all stored images and load flags; pendingNames, registered loaders and the tiled
    * cache are left as they are.
    */
   public final void clear() {
      this.bitmaps.clear();
      this.loadFlags.clear();
   }

   /**
    * Exposes no script properties: every read yields null and every setter below ignores its
    * input.
    */
   protected final Object getProperty(String pname) {
      return null;
   }

   protected final void setNumericProperty(String pname, double value) {
   }

   protected final void setStringProperty(String pname, String value) {
   }

   protected final void setObjectProperty(String pname, Object value) {
   }

   protected final void applyExtraProperty(String command, Callback value) {
   }

   /**
    * Decodes the message's bytes into a bitmap and files it under name, replacing any earlier
    * entry of either kind.
    */
   public final void storeBitmap(String name, BitmapMessage image) {
      // images with stretch points become stretchable bitmaps
      if(image.getItemValueCount() > 0 || image.getItemIdCount() > 0) {
         // Item values become the horizontal stretch ranges and item ids the vertical ones, copied
         // in order.
         int[] horizontalRanges = new int[image.getItemValueCount()];

         for(int valueIdx = 0; valueIdx < horizontalRanges.length; ++valueIdx) {
            horizontalRanges[valueIdx] = image.getItemValue(valueIdx);
         }

         int[] verticalRanges = new int[image.getItemIdCount()];

         for(int idIdx = 0; idIdx < verticalRanges.length; ++idIdx) {
            verticalRanges[idIdx] = image.getItemId(idIdx);
         }

         StretchableBitmap stretchable = PlatformServices.getInstance().getBitmapFactory()
               .createStretchableBitmap(image.getState().getBytes(), horizontalRanges, verticalRanges, image.getExtra(),
                     image.getFlag(), image.getIndex(), image.getCount());
         this.bitmaps.put(name, stretchable);
      } else {
         Picture picture = PlatformServices.getInstance().getBitmapFactory().createBitmap(image.getState().getBytes());
         this.bitmaps.put(name, picture);
      }
      // tiled images made from a bitmap this one replaces are made again
      this.imageCache = new WeakCache();

      // The load flag is consumed whatever it holds, so a later loadImage for this name finds the
      // bitmap instead. The image is persisted if the name was queued by addPending or its flag is
      // TRUE; a local hit from loadImage carries FALSE and is not written back.
      Boolean cacheInfo = (Boolean)this.loadFlags.remove(name);
      if(this.pendingNames.removeElement(name) || cacheInfo != null && cacheInfo.booleanValue()) {
         try {
            PersistentStorage storage = PlatformServices.getInstance().getPersistenceManager();
            storage.store("images/" + name, image);
         } catch (PersistenceException ignored) {
            ;
         } catch (ValidationException e) {
            e.printStackTrace();
         }
      }

      // Handlers are woken and the screen repainted only after the bitmap is in the map, so they
      // can read it back with getImage or getBitmap.
      notifyLoaded(name);
      DisplayPlatform screen = PlatformServices.getInstance().getScreen();
      screen.requestRepaint();
   }

   /**
    * Returns the entry only when it was stored as a stretchable bitmap; null for a null or missing
    * name or a plain picture.
    */
   public final StretchableBitmap getBitmap(String name) {
      if(this.bitmaps != null && name != null && this.bitmaps.containsKey(name) && this.bitmaps.get(name)instanceof StretchableBitmap) {
         return (StretchableBitmap)this.bitmaps.get(name);
      } else {
         return null;
      }
   }

   /**
    * Does nothing when the name is already loading or stored. Otherwise tries persistent storage
    * under "images/" plus the name, then the bundled name plus ".img" resource; read or parse
    * failures fall through to the next step.
    */
   public final void loadImage(String destination, String name, Boolean appCache) {
      if(!this.loadFlags.containsKey(name) && !this.bitmaps.containsKey(name)) {
         PersistentStorage storage = PlatformServices.getInstance().getPersistenceManager();
         BitmapMessage image = null;

         try {
            image = storage.retrieveBitmap("images/" + name);
         } catch (PersistenceException ignored) {
            ;
         } catch (ConfigException ignored) {
            ;
         }

         if(image == null) {
            byte[] data = ScriptClass.resources.readResource(name + ".img");
            if(data != null) {
               ByteArrayInputStream stream = new ByteArrayInputStream(data);

               try {
                  CodedInput reader = CodedInput.newInstance(stream);
                  image = BitmapMessage.parseFrom(reader);
               } catch (IOException e) {
                  image = null;
               }
            }
         }

         // A local hit is stored at once with a FALSE flag, which storeBitmap removes without
         // persisting.
         if(image != null) {
            this.loadFlags.put(name, Boolean.FALSE);
            this.storeBitmap(name, image);
         } else {
            // On a miss the flag records appCache, so the arriving image is persisted only if
            // appCache is TRUE; Hashtable rejects null values, so appCache must be non-null on
            // this path. With a null destination no request is sent and the flag stays, so later
            // loadImage calls for the name do nothing until discard clears it.
            this.loadFlags.put(name, appCache);
            if(destination != null) {
               Cache cacheClient = Cache.getInstance();
               cacheClient.request(destination, name);
            }
         }
      }

   }

   /**
    * Requests name from the cache and queues it so the image is persisted when stored; a null
    * destination makes the call do nothing. Any load flag is dropped so the queue alone decides
    * persistence, and the call does not check whether the image is already stored.
    */
   public final void addPending(String destination, String name) {
      if(destination != null) {
         if(this.loadFlags.containsKey(name)) {
            this.loadFlags.remove(name);
         }

         // Duplicates are queued separately; storeBitmap removes one occurrence per arrival.
         this.pendingNames.addElement(name);
         Cache cacheClient = Cache.getInstance();
         cacheClient.request(destination, name);
      }

   }

   /**
    * If a load is still flagged, only the flag is dropped, letting a later loadImage start again;
    * otherwise the stored bitmap is removed.
    */
   public final void discard(String name) {
      if(this.loadFlags.containsKey(name)) {
         this.loadFlags.remove(name);
      } else {
         this.bitmaps.remove(name);
      }
   }

   /**
    * Counterpart of getBitmap for plain pictures: null when the name is null, missing or stored as
    * a stretchable bitmap.
    */
   public final Picture getImage(String name) {
      if(this.bitmaps != null && name != null && this.bitmaps.containsKey(name) && this.bitmaps.get(name)instanceof Picture) {
         return (Picture)this.bitmaps.get(name);
      } else {
         return null;
      }
   }

   /**
    * Stretchable bitmaps are stretched to width by height on every call and not cached. A plain
    * picture with style 1 is tiled into a new picture cached under a key such as
    * "bg:100.0:50.0:1"; any other style returns the plain picture, or null if absent, uncached.
    */
   public final Picture getTiledImage(String name, double width, double height, int style) {
      StretchableBitmap bmp = instance.getBitmap(name);
      if(bmp != null) {
         return bmp.getStretchedInstance(width, height);
      } else {
         String cacheKey = name + ":" + width + ":" + height + ":" + style;
         Picture result = (Picture)this.imageCache.get(cacheKey);
         if(result == null) {
            result = this.getImage(name);
            PlatformServices.getInstance().getScreen();
            if(result != null && style != 0) {
               switch(style) {
               case 1: {
                  // style 1 repeats the image until the requested size is covered
                  Picture tiled = PlatformServices.getInstance().getBitmapFactory().createBitmap(width, height);
                  GraphicsContext gc = tiled.getGraphics();
                  // One extra row and column cover the remainder: width 100 over a 30-wide image
                  // gives (int)3.33 + 1 = 4 columns.
                  int rows = (int)(height / result.getHeight()) + 1;
                  int columns = (int)(width / result.getWidth()) + 1;
                  // Tiles are stepped by the snapped image size, not the raw size.
                  double tileWidth = Screen.snapToGrid(result.getWidth());
                  double tileHeight = Screen.snapToGrid(result.getHeight());
                  double y = 0.0D;

                  for(int yi = 0; yi < rows; ++yi) {
                     double x = 0.0D;

                     for(int xi = 0; xi < columns; ++xi) {
                        gc.drawBitmap(result, x, y);
                        x += tileWidth;
                     }

                     y += tileHeight;
                  }

                  this.imageCache.put(cacheKey, tiled);
                  return tiled;
               }
               default:
                  break;
               }
            }
         }

         return result;
      }
   }

   protected final void setBooleanProperty(String pname, boolean value) {
   }

   /**
    * Takes handlers from the front one at a time and runs each Handle's imageLoaded script with
    * the name; other entries are dropped. The emptied Vector stays in loaders for later
    * registrations.
    */
   private static void notifyLoaded(String name) {
      Vector hndlrs = (Vector)loaders.get(name);
      if(hndlrs != null) {
         while(hndlrs.size() > 0) {
            Object obj = hndlrs.elementAt(0);
            hndlrs.removeElementAt(0);
            if(obj instanceof Handle) {
               Handle wh = (Handle)obj;
               ScriptClass.invokeScript(wh, "imageLoaded", name);
            }
         }
      }

   }

   private static Class loadClass(String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

   /**
    * Adds hndlr to the list for name; it is removed and called the next time that name is stored.
    */
   static void addLoader(String name, Handle hndlr) {
      Handle wh = hndlr;
      String imageName = name;
      Vector hndlrs = (Vector)loaders.get(imageName);
      if(hndlrs == null) {
         hndlrs = new Vector();
         loaders.put(imageName, hndlrs);
      }

      hndlrs.addElement(wh);
   }

   static ImageManager instance() {
      return instance;
   }

   /**
    * These return the live maps, not copies, so package code that changes them changes this
    * manager's state.
    */
   static Hashtable getBitmaps(ImageManager obj) {
      return obj.bitmaps;
   }

   static Hashtable getLoadFlags(ImageManager obj) {
      return obj.loadFlags;
   }
}
