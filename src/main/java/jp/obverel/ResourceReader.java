/*
 * Reads a raw Android resource into a byte array sized by available(). Returns null if opening or
 * reading throws, and closes the stream whenever it was opened.
 */
package jp.obverel;

import java.io.InputStream;

public class ResourceReader
{
	public static byte[] readRawResource(int resId)
	{
		final int size;
		InputStream f = null;
		try {

		    f = ActivityHolder.getContext().getResources().openRawResource(resId);

			size = f.available();

			final byte buffer[] = new byte[size];

			f.read(buffer);

			return buffer;

		} catch (Exception e){
			// do nothing.
		} finally {
			if(f != null){
				try {
					f.close();
				} catch (Exception e) {
					// do nothing.
				} 
			}
		}

		return null;
	}

}
