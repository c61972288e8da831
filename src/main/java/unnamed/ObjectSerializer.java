package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class is used to serialize script objects for storage and transmission. 
 */
public class ObjectSerializer extends ScriptClass {

    /** Class object for this script class, cached */
    private static Class serializerClass;
    
    private ObjectSerializer() {
        super("Serializer") ;
    }

    /**
     * Parses a layout configuration object from a byte array.
     * @param data byte array containing encoded configuration data
     * @return the parsed object, or null if reading failed.
     */
    public static final LayoutOptions parseBytes(byte[] data) {
    
        final CodedInput reader = CodedInput.newInstance(data);
        // Returns null when reading fails, so callers must check for null.
        LayoutOptions results = null;
        
        try {
            
            results = LayoutOptions.parseFrom(reader);
            
        } catch (IOException ioe) {
            
            ioe.printStackTrace();
            results = null;
        }
            
        return results;
    }
    
    /**
     * Reads a serialized view list from a stream and turns it into a script map.
     * @param in stream containing the encoded view list
     * @return the deserialized map, or null if reading failed.
     */
    public static final Handle parseStream(InputStream in) {
    
        Handle results = null;
    
        try {
            
            ViewList view = ViewList.parseFrom(CodedInput.newInstance(in));
            // The top-level map is deserialized with a null context.
            results = fromMessage(null, view);
            
        } catch (IOException ioe) {
            
            ioe.printStackTrace();
            results = null;
        }
            
        return results;
    }
    
    /** Serialize the supplied script object */
    public static final ViewList toMessage(Handle map) {
    
        // Only LuaTable handles are accepted; any other Handle fails this cast.
        final LuaTable config = (LuaTable) map;
        final ViewList list = new ViewList();
        final Object[] keys = config.keys();
        
        for (int ii = 0 ; ii < keys.length; ii++) {
        
            final MapEntry entry = new MapEntry();
            entry.setKey(toValue(keys[ii]));
          
            final TokenPayload value = toValue(map.get(keys[ii]));
            // A value of unsupported type gives an entry without a value, and fromMessage reads
            // that back as null.
            if (value != null) {
                entry.setValue(value);
            }
            
            list.addItem(entry);
        }
        
        return list;
    }
    
    /** Deserializes the supplied view list into a new script map */
    public static final Handle fromMessage(Handle context, ViewList view) {
    
        final Handle map = new LuaTable();
        final int elements = view.getItemCount(); 
        
        for (int ii = 0; ii < elements; ii++) {
            
            final MapEntry entry = view.getItem(ii);
            
            final Object key = toObject(context, entry.getKey());
            Object value = null;
            
            if (entry.hasValue()) {
                value = toObject(context, entry.getValue());
            }
            
            map.put(key, value);
        }
        
        return map;
    }
    
    /** Serialize an object for transmission */
    public static final TokenPayload toValue(Object obj) {
    
        // Doubles go to the number field, Strings to text, Booleans to case-sensitive, Handles to
        // location and Callbacks to kind. Any other type returns null.
        final TokenPayload result = new TokenPayload();
        
        if (obj instanceof Double) {
            result.setNumber(((Double)obj).doubleValue());
        }
        else if (obj instanceof String) {
            result.setText((String)obj);
        }
        else if (obj instanceof Boolean) {
            result.setCaseSensitive(((Boolean)obj).booleanValue());
        }
        else if (obj instanceof Handle) {
            // Nested maps are serialized recursively as view lists.
            result.setLocation(toMessage((Handle) obj));
        }
        else if (obj instanceof Callback) {
        
            final Callback func = (Callback)obj;
            
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
            
                func.function.writeTo(out);
                final ByteString bytes = ByteString.copyFrom(out.toByteArray());
                out.close();
                
                // If writing the function fails, this is skipped and the payload comes back with
                // no field set. toObject then turns it into null.
                result.setKind(bytes);
            }
            catch (IOException ioe) {
                ioe.printStackTrace();
            }
        } 
        else {
            return null;
        }

        return result;
    }

    /**
     * Recreate a deserialized object with type information.
     */
    private static Object toObject (Handle parent, TokenPayload message) {
    
        // The checks run in a fixed order, so only the first set field counts: boolean, then
        // number, text, location, kind.
        if (message.getCaseSensitiveSet()) {
    
            Boolean b = Boolean.FALSE;
            if (message.getCaseSensitive()) {
                b = Boolean.TRUE;
            }

            return b;
        }
        else if (message.getNumberSet()) {
            // Numbers always come back as Double.
            return new Double(message.getNumber());
        }
        else if (message.getTextSet()) {
            return message.getText();
        }
        else if (message.getLocationSet()) {
            return fromMessage(parent, message.getLocation());
        }
        else if (message.getKindSet()) {
        
            final ByteString bytes = message.getKind();
            final ByteArrayInputStream bIn = new ByteArrayInputStream(bytes.toByteArray());
            
            try {
                
                // The parent handle passed to fromMessage is handed on to the decoder.
                return ObjectDecoder.decode(bIn, parent);
            }
            catch (IOException ioe) {
            
                ioe.printStackTrace();
                return null;
            }
        }
        else {
            return null;
        }
    }

    /**
     * Registers this class under the script name "Serializer".
     */
    public static final void register() {

        // The class object is cached on the first call and reused after that.
        ScriptClass.registerClass("Serializer", 
                (serializerClass != null ? serializerClass : 
                (serializerClass = ObjectSerializer.class)) );
                
        // The commit follows registerClass.
        ScriptClass.commitClass();
    }
    
    /**
     * The Serializer exposes no script properties. Reads always give null and writes are ignored.
     */
    protected final Object getProperty(String key) { return null; }
    protected final void setObjectProperty(String key, Object value) {}
    protected final void setNumericProperty(String key, double value) { }
    protected final void setStringProperty(String key, String value) { }
    protected final void setBooleanProperty(String key, boolean value) { }
    protected final void applyExtraProperty(String key, Callback value) { }
}
