// Stand-in for a real OpenGL ES 1 context (not a GL driver): for running the engine without a GPU,
// e.g. under Robolectric. Every call does nothing, except glGenTextures, which hands out distinct names.
package jp.obverel.host;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/** StubGL.create() returns a GL10 that is also a GL11, as Renderer2D and TextRenderer cast it. */
public final class StubGL
{
	/**
	 * Shared by all proxies; real GL gives each context its own names.
	 */
	private static int nextName = 1;

	private StubGL()
	{
	}

	public static GL10 create()
	{
		return (GL10) Proxy.newProxyInstance(StubGL.class.getClassLoader(),
				new Class<?>[] { GL10.class, GL11.class }, (proxy, method, args) -> {
					if (method.getName().equals("glGenTextures") && args[1] instanceof int[]) {
						int[] names = (int[]) args[1];
						for (int i = 0; i < (Integer) args[0]; i++) {
							names[(Integer) args[2] + i] = nextName();
						}
						return null;
					}
					Class<?> t = method.getReturnType();
					if (t == boolean.class) return false;
					if (t == int.class) return 0;
					if (t == float.class) return 0f;
					return null;
				});
	}

	private static synchronized int nextName()
	{
		return nextName++;
	}
}
