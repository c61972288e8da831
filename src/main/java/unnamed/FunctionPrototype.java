/*
 * Writes a function tree in the luac 5.1 chunk layout that ObjectDecoder parses. writeTo emits the
 * fixed header, then writeFunction recurses through the nested prototypes, and every integer goes
 * out little-endian through writeInt.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The code of a Lua function as luac 5.1 writes it: instructions, constants, inner functions and lines.
 */
public final class FunctionPrototype
{
	public String name;
	public int lineDefined;
	public int lastLineDefined;
	public int upvalueCount;
	public int paramCount;
	public boolean varargs;
	public int varargFlags;
	public int frameSize;
	public int[] code;
	public Object[] constants;
	public FunctionPrototype[] prototypes;
	public int[] lines;

	/**
	 * Writes this function as a luac 5.1 chunk (little-endian, 8-byte size_t) that ObjectDecoder reads back.
	 */
	public void writeTo(OutputStream out) throws IOException
	{
		// These bytes pass ObjectDecoder.readHeader: little-endian flag 1, int size 4, size_t 8,
		// instruction 4, number 8, and non-integral numbers.
		out.write(new byte[] {0x1B, 'L', 'u', 'a', 0x51, 0, 1, 4, 8, 4, 8, 0});
		writeFunction(out, null);
	}

	private void writeFunction(OutputStream out, String parentName) throws IOException
	{
		// A child named like its parent is written with a null name, and the decoder puts the
		// parent's name back.
		writeString(out, name != null && name.equals(parentName) ? null : name);
		writeInt(out, lineDefined);
		writeInt(out, lastLineDefined);
		out.write(upvalueCount);
		out.write(paramCount);
		// The varargs boolean itself is not written; the decoder derives it from bit 2 of these
		// flags.
		out.write(varargFlags);
		out.write(frameSize);
		writeInt(out, code.length);
		for(int i = 0; i < code.length; i++)
			writeInt(out, code[i]);
		writeInt(out, constants.length);
		for(int i = 0; i < constants.length; i++)
		{
			Object constant = constants[i];
			if(constant == null)
				out.write(0);
			else if(constant instanceof Boolean)
			{
				out.write(1);
				out.write(((Boolean)constant).booleanValue() ? 1 : 0);
			}
			else if(constant instanceof Double)
			{
				out.write(3);
				// The low word goes first, matching the little-endian reassembly in the decoder.
				long bits = Double.doubleToLongBits(((Double)constant).doubleValue());
				writeInt(out, (int)bits);
				writeInt(out, (int)(bits >>> 32));
			}
			else
			{
				out.write(4);
				writeString(out, (String)constant);
			}
		}
		writeInt(out, prototypes.length);
		for(int i = 0; i < prototypes.length; i++)
			prototypes[i].writeFunction(out, name);
		int[] lines = this.lines == null ? new int[0] : this.lines;
		writeInt(out, lines.length);
		for(int i = 0; i < lines.length; i++)
			writeInt(out, lines[i]);
		// The locals and upvalue-name sections are always empty here; the decoder skips them.
		writeInt(out, 0); // locals
		writeInt(out, 0); // upvalue names
	}

	private static void writeInt(OutputStream out, int value) throws IOException
	{
		// write keeps only the low 8 bits, so 0x01020304 goes out as 04 03 02 01.
		out.write(value);
		out.write(value >> 8);
		out.write(value >> 16);
		out.write(value >> 24);
	}

	private static void writeString(OutputStream out, String value) throws IOException
	{
		// Null is written as a zero size_t, which the decoder reads back as null.
		if(value == null)
		{
			writeInt(out, 0);
			writeInt(out, 0);
			return;
		}
		byte[] bytes = value.getBytes("UTF-8");
		// The length includes the trailing zero byte, and the second int is the high half of the
		// 8-byte size_t.
		writeInt(out, bytes.length + 1);
		writeInt(out, 0);
		out.write(bytes);
		out.write(0);
	}
}
