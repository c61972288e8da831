package unnamed;

import java.io.InputStream;
import java.io.PrintStream;

/**
 * The Lua 5.1 virtual machine: globals, the bytecode interpreter and the base library.
 */
public final class LuaVm
{
	private final PrintStream out;
	private final ConfigBundle globals = new ConfigBundle();
	final ValueStack stack;

	public LuaVm(PrintStream out)
	{
		this.out = out;
		stack = new ValueStack(globals);
	}

	public Handle getGlobals()
	{
		return globals;
	}

	public Handle getEnv()
	{
		return globals;
	}

	public Handle getRuntime()
	{
		return globals;
	}

	public ConfigBundle getRegistry()
	{
		return globals;
	}

	public Object tableGet(Object table, Object key)
	{
		throw new RuntimeException("not yet");
	}

	public Object lookup(Object table, Object key)
	{
		return tableGet(table, key);
	}

	public Object getField(Object table, Object key)
	{
		return tableGet(table, key);
	}

	public Object[] pcall(Object function, Object[] args)
	{
		throw new RuntimeException("not yet");
	}

	public Object[] call(Object function, Object[] args)
	{
		return pcall(function, args);
	}

	public Object[] execute(Object function)
	{
		return pcall(function, null);
	}

	public Object[] invoke(Object function, Object[] args)
	{
		return pcall(function, args);
	}

	public static Callback load(String path, Handle env)
	{
		InputStream in = LuaVm.class.getResourceAsStream(path + ".lbc");
		if(in == null)
			return null;
		try
		{
			return ObjectDecoder.decode(in, env);
		}
		catch(java.io.IOException e)
		{
			throw new RuntimeException(e.toString());
		}
		finally
		{
			try
			{
				in.close();
			}
			catch(java.io.IOException ignored)
			{
			}
		}
	}
}
