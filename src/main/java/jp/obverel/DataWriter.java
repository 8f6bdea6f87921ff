/*
 * Builds the keyed binary layout that DataReader parses, in a fixed-size buffer. open allocates
 * the buffer and reserves 4 header bytes. Keyed writes and beginBlock append entries and count
 * them. writeHeader stores the count, and saveFile writes the buffer to a private file. Inside a
 * block, write contents with writeByte or writeInt, then call finishBlock.
 */
package jp.obverel;

import android.content.Context;

import java.io.OutputStream;

public class DataWriter {
	private byte[] buffer;
	private int capacity;
	private int pos;
	private int entryCount;
	private String fileName;
	private int blockStart;
	private int blockLengthPos;

	/**
	 * The capacity never grows. Writing past it throws ArrayIndexOutOfBoundsException.
	 */
	public DataWriter(int size) {
		capacity = size;
	}

	private void writeString(String key)
	{
		// Writes a one-byte length followed by the key's default-charset bytes.
		byte k[] = key.getBytes();
		buffer[pos++] = (byte)k.length;
		for (int i = 0;i < k.length;i++) {
			buffer[pos++] = k[i];
		}
	}

	public void finishBlock() {
		// Counts only the bytes written since the length field. For example, a block holding two
		// writeInt calls records 8.
		int l = pos - this.blockStart;
		for (int i=0;i<4;i++) {
			buffer[blockLengthPos+i] = (byte)((l >> (8*i)) & 0xff);
		}
	}

	public void writeByte(byte b) {
		buffer[pos++] = b;
	}

	public void writeInt(int i) {
		for (int j=0; j<4; j++) {
			buffer[pos++] = (byte)( ( i >> (8*j) ) & 0xff);
		}
	}

	public void writeIntKey(String key, int value) {
		writeString(key);
		// type tag 3: int
		buffer[pos++] = 3;
		for (int i=0;i<4;i++){
			buffer[pos++] = (byte)((value >> (8*i)) & 0xff);
		}
		entryCount++;
	}

	public void writeBoolKey(String key, boolean value) {
		writeString(key);
		// type tag 1: boolean
		buffer[pos++] = 1;
		if (value) {
			buffer[pos++] = 1;
		} else {
			buffer[pos++] = 0;
		}
		entryCount++;
	}

	boolean open(String file) {
		fileName = file;
		buffer = new byte[capacity];
		// Skips the 4 bytes that writeHeader fills later.
		pos = 4;
		entryCount = 0;
		return true;
	}

	/**
	 * Call this after the last entry and before saveFile, since the count is read only here.
	 */
	public void writeHeader() {
		for (int i=0;i<4; i++) {
			buffer[i] = (byte)( (entryCount >> (8*i)) & 0xff );
		}
	}

	public void beginBlock(String key) {
		writeString(key);
		// type tag 6: block
		buffer[pos++] = 6;

		blockLengthPos = pos;
		pos += 4;

		blockStart = pos; 

		entryCount++;
	}

	public byte[] getData(){
		return buffer;
	}

	/**
	 * Writes the full capacity, unused tail included. buffer is dropped on success and on failure,
	 * so call open again before writing more.
	 */
	boolean saveFile() {

		OutputStream f = null;

		try {
			f = ActivityHolder.getContext().openFileOutput(fileName, Context.MODE_PRIVATE);
			f.write(buffer);
			f.flush();
			
		} catch(Exception e) {

			return false;

		} finally {
			if (f != null) {
				try {
					f.close();
				} catch(Exception e) {
				}
			}

			buffer = null;
		}
		return true;
	}
}
