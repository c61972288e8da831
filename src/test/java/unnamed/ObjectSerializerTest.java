package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import org.junit.Test;

/**
 * Round-trips a table, including a compiled Lua function, through the serializer, and reads the
 * shipped configuration table.
 */
public class ObjectSerializerTest {

    @Test
    public void tableThroughBytesAndBack() throws Exception {
        LuaVm vm = new LuaVm(System.out);
        // Replaces the shared VM. UiTestSupport.start puts its own back.
        ScriptClass.vm = vm;
        File source = File.createTempFile("chunk", ".lua");
        File compiled = new File(source.getPath() + ".lbc");
        source.deleteOnExit();
        compiled.deleteOnExit();
        FileWriter writer = new FileWriter(source);
        // The chunk takes its first vararg a and returns a + 1 and type(a).
        writer.write("local a = ... return a + 1, type(a)\n");
        writer.close();
        // luac5.1 must be on the PATH. A non-zero exit fails the test.
        assertEquals(0, new ProcessBuilder("luac5.1", "-o", compiled.getPath(), source.getPath()).start().waitFor());
        FileInputStream in = new FileInputStream(compiled);
        Callback function = ObjectDecoder.decode(in, vm.getGlobals());
        in.close();

        LuaTable nested = new LuaTable();
        // Lua numbers are Doubles, so number keys are both stored and looked up as Double.
        nested.put(new Double(1), "first");
        LuaTable table = new LuaTable();
        table.put("nested", nested);
        table.put("number", new Double(-2.5));
        // A non-ASCII string checks that characters survive the byte form.
        table.put("string", "Zürich");
        table.put("flag", Boolean.TRUE);
        table.put("function", function);

        byte[] bytes = ObjectSerializer.toMessage(table).toByteArray();
        Handle back = ObjectSerializer.parseStream(new ByteArrayInputStream(bytes));

        assertEquals("first", ((Handle) back.get("nested")).get(new Double(1)));
        assertEquals(new Double(-2.5), back.get("number"));
        assertEquals("Zürich", back.get("string"));
        assertEquals(Boolean.TRUE, back.get("flag"));
        Object[] ret = vm.pcall(back.get("function"), new Object[] {new Double(41)});
        // pcall puts the success flag first: 41 gives true, 42, "number".
        assertArrayEquals(new Object[] {Boolean.TRUE, new Double(42), "number"}, ret);
    }

    @Test
    public void shippedConfigurationTable() {
        Handle config = ObjectSerializer.parseStream(ObjectSerializer.class.getResourceAsStream("/configuration.table"));
        // The shipped table holds short names, unlike the full class names NetTestSupport writes.
        assertEquals("J2MEScreen", config.get("screen"));
        assertEquals(new Double(160), config.get("screenDPI"));
        assertEquals("crypto.J2MEBouncyCastleCrypto", config.get("crypto"));
        assertEquals("J2MEPersistentStorage", config.get("persistenceManager"));
    }
}
