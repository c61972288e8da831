/*
 * Holds values through weak references in a Hashtable, so collected values read as misses and get
 * removes their stale entries.
 */
package unnamed;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Hashtable;

public final class WeakCache {
   private Hashtable map = new Hashtable();

   public final Object get(Object key) {
      Reference holder = (WeakReference)this.map.get(key);
      if(holder != null) {
         Object value = holder.get();
         // A cleared reference means the value was collected, so the key is dropped and null
         // returned.
         if(value == null) {
            this.map.remove(key);
         }

         return value;
      } else {
         return null;
      }
   }

   public final void put(Object key, Object value) {
      // Only the value is weakly held; the key stays strongly referenced until get finds it
      // cleared.
      WeakReference holder = new WeakReference(value);
      this.map.put(key, holder);
   }
}
