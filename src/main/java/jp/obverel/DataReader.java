/*
 * Reads a keyed binary file back into memory. Call readFile first, then parseKeys, then the keyed
 * or block reads. The file starts with a 4-byte little-endian entry count. Each entry is a
 * one-byte key length, the key bytes, a one-byte type tag and the value. parseKeys indexes each
 * top-level key to the offset of its tag. Keyed reads check the tag before decoding. beginBlock
 * moves readPos into a block, and readByte and readInt then read its contents in order.
 */
package jp.obverel;

import java.io.InputStream;

public class DataReader {
	private byte[] data = null;
	private int size;

	private int readPos;
	private int parsePos;

	private String[] keys = null;
	private int[] offsets = null;
	private int keyCount;

	/**
	 * Linear scan in which the first matching key wins. The returned offset points at the entry's
	 * type tag. A missing key throws the checked exception without declaring it.
	 */
	private int searchKey(String key)
	{
		int i;
		for (i=0;i<keyCount;i++)
		{
			if (keys[i].equals(key)) {
				return offsets[i];
			}
		}
		throw sneakyThrow(new Exception(String.format("YukiInputStream.searchKey() not found (%s)", key)));
	}

	/**
	 * Does nothing; readFile and parseKeys replace all state.
	 */
	public void reset()
	{
	}

	public boolean readBoolean(String key){
		int offset = searchKey(key);
		// type tag 1: boolean
		if (data[offset++] != 1) {
			throw sneakyThrow(new Exception(String.format("YukiInputStream.readBoolean() not match (%s)", key)));
		}

		// Only a value byte of exactly 1 reads as true.
		return (data[offset] == 1);
	}

	/**
	 * Reads in order from readPos, which only beginBlock sets.
	 */
	public byte readByte(){
		return data[readPos++]; 
	}

	public int readIntKey(String key) {
		int offset = searchKey(key);
		// type tag 3: int
		if (data[offset++] != 3) {
			throw sneakyThrow(new Exception(String.format("YukiInputStream.readInt() not match (%s)", key)));
		}

		// Little-endian. For example, bytes 0x10 0x27 0 0 give 16 + 39*256 = 10000.
		int val = 0;
		for (int i = 0;i < 4;i++) {
			val += (data[offset++]&0xff) << (8*i);
		}
		return val;
	}

	/**
	 * Same little-endian layout as readIntKey. int multiplication wraps, so a top byte of 0xff
	 * gives a negative value, matching DataWriter.writeInt.
	 */
	public int readInt() {
		int val = 0;
		for (int i = 0;i < 4; i++) {
			val = val + ( data[readPos++]&0xff ) * (int)Math.pow(256, i);
		}
		return val;
	}

	public void beginBlock(String key) {

		readPos = searchKey(key);

		// type tag 6: block
		if (data[readPos++] != 6) {
			throw sneakyThrow(new Exception(String.format("YukiInputStream.readBlockBegin() not match (%s)", key)));
		}
		//block length
		readPos += 4; 
	}

	/**
	 * Loads the whole app-private file into data, using available() as the size. Logs and returns
	 * false on any exception.
	 */
	public boolean readFile( String file){

		InputStream f =  null;

		try {

			f = ActivityHolder.getContext().openFileInput(file);
			size = f.available();

			data = new byte[size];

			f.read(data);

		} catch(Exception e) {
			Logger.log("YukiInputStream.read() " + e);

			return false;

		} finally {
			if (f != null) {
				try{
					f.close();
				}catch(Exception e){
				}
			}
		}
		return true;
	}

	/**
	 * Returns the internal array itself.
	 */
	public byte[] getData(){
		return data;
	}

	/**
	 * For example, an int entry keyed "hp" is 2,'h','p',3 plus 4 value bytes. Its offset is the
	 * position of the tag, and parsePos moves 8 bytes past it.
	 */
	public void parseKeys ()
	{
		parsePos = 0;
		keyCount = 0;

		for (int i = 0;i < 4; i++) {
			keyCount = keyCount + ( data[parsePos++]&0xff ) * (int)Math.pow(256, i);
		}

		keys = new String[keyCount];
		offsets = new int[keyCount];
		for (int i = 0;i < keyCount; i++)
		{
			// The key length fits one unsigned byte, 0 to 255. The key is decoded with the
			// platform default charset.
			int len = data[parsePos++]&0xff;
			keys[i] = new String(data, parsePos, len);
			offsets[i] = parsePos+len;
			parsePos += len;

			// skip the entry's type tag and value
			switch (data[parsePos]) {
				case 1:
				case 2:
					parsePos += 2;
					break;

				case 3:
					parsePos += 5;
					break;

				case 4:
					parsePos += 9;
					break;

				case 5:
				{
					// Skips the tag, one length byte, and that many following bytes.
					parsePos++;
					int l = (data[parsePos]&0xff);
					parsePos += 1+l;
					break;
				}

				case 6:
				{
					// The block length counts only the bytes after its 4-byte length field, as
					// DataWriter.finishBlock writes it. The whole block is skipped, so entries
					// inside it are never indexed.
					parsePos++;
					int l = 0;
					for (int j = 0;j < 4;j++) {
						l += (data[parsePos++]&0xff) << (8*j);
					}
					parsePos += l;
					break;
				}
			}
		}
	}

	// Throws a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		// The cast erases to Throwable, so the checked exception propagates unchanged. The
		// RuntimeException return type only lets callers write throw.
		throw (T) t;
	}
}
