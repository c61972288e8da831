/*
 * Parses a luac 5.1 chunk into FunctionPrototype objects and wraps the top-level one in a Callback
 * with the given environment. readHeader must run first, since it sets the byte order and size_t
 * width that readInt, readString and the number constants depend on. readFunction then recurses
 * into the nested prototypes.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads Lua 5.1 bytecode (luac output, either byte order, 4- or 8-byte size_t) as a Callback.
 * A null environment means the globals of the VM that runs it.
 */
public final class ObjectDecoder
{
	private final DataInputStream in;
	private boolean littleEndian;
	private int sizeTSize;

	private ObjectDecoder(InputStream in)
	{
		this.in = new DataInputStream(in);
	}

	public static Callback decode(InputStream in, Handle env) throws IOException
	{
		ObjectDecoder decoder = new ObjectDecoder(in);
		decoder.readHeader();
		return new Callback(decoder.readFunction(null), env);
	}

	private void readHeader() throws IOException
	{
		// DataInputStream reads big-endian, so this expects the bytes ESC, 'L', 'u', 'a', then
		// version 0x51 and format 0.
		if(in.readInt() != 0x1B4C7561 || in.read() != 0x51 || in.read() != 0)
			throw new IOException("Not Lua 5.1 bytecode");
		littleEndian = in.read() == 1;
		int intSize = in.read();
		sizeTSize = in.read();
		int instructionSize = in.read();
		int numberSize = in.read();
		int integral = in.read();
		// Any other int, instruction or number size is rejected, and so are integral numbers.
		if(intSize != 4 || (sizeTSize != 4 && sizeTSize != 8) || instructionSize != 4 || numberSize != 8 || integral != 0)
			throw new IOException("Unsupported bytecode format");
	}

	private int readInt() throws IOException
	{
		int value = in.readInt();
		if(littleEndian)
			value = (value >>> 24) | ((value >> 8) & 0xFF00) | ((value << 8) & 0xFF0000) | (value << 24);
		return value;
	}

	private String readString() throws IOException
	{
		// With an 8-byte size_t the two halves are combined by byte order, and the result is cast
		// to int below.
		long length = readInt() & 0xFFFFFFFFL;
		if(sizeTSize == 8)
		{
			long high = readInt() & 0xFFFFFFFFL;
			length = littleEndian ? length | (high << 32) : (length << 32) | high;
		}
		if(length == 0)
			return null;
		byte[] bytes = new byte[(int)length];
		in.readFully(bytes);
		// The last byte is the terminating zero and is dropped.
		return new String(bytes, 0, bytes.length - 1, "UTF-8");
	}

	private FunctionPrototype readFunction(String parentName) throws IOException
	{
		FunctionPrototype function = new FunctionPrototype();
		function.name = readString();
		// This is the inverse of FunctionPrototype.writeFunction, which leaves out a name equal to
		// its parent's.
		if(function.name == null)
			function.name = parentName;
		function.lineDefined = readInt();
		function.lastLineDefined = readInt();
		function.upvalueCount = in.read();
		function.paramCount = in.read();
		function.varargFlags = in.read();
		function.varargs = (function.varargFlags & 2) != 0;
		function.frameSize = in.read();
		int[] code = new int[readInt()];
		for(int i = 0; i < code.length; i++)
			code[i] = readInt();
		function.code = code;
		Object[] constants = new Object[readInt()];
		for(int i = 0; i < constants.length; i++)
		{
			// Type 0 leaves null for nil. At the end of the stream read returns -1, which fails as
			// a bad type.
			int type = in.read();
			if(type == 1)
				constants[i] = in.read() != 0 ? Boolean.TRUE : Boolean.FALSE;
			else if(type == 3)
			{
				long first = readInt() & 0xFFFFFFFFL;
				long second = readInt() & 0xFFFFFFFFL;
				constants[i] = new Double(Double.longBitsToDouble(littleEndian ? first | (second << 32) : (first << 32) | second));
			}
			else if(type == 4)
				constants[i] = readString();
			else if(type != 0)
				throw new IOException("Bad constant type " + type);
		}
		function.constants = constants;
		FunctionPrototype[] prototypes = new FunctionPrototype[readInt()];
		for(int i = 0; i < prototypes.length; i++)
			prototypes[i] = readFunction(function.name);
		function.prototypes = prototypes;
		int[] lines = new int[readInt()];
		for(int i = 0; i < lines.length; i++)
			lines[i] = readInt();
		function.lines = lines;
		// Each local entry, a string and two ints, is read and discarded, and so are the upvalue
		// names below.
		for(int i = readInt(); i > 0; i--)
		{
			readString();
			readInt();
			readInt();
		}
		for(int i = readInt(); i > 0; i--)
			readString();
		return function;
	}
}
