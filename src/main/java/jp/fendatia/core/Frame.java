/*
 * Record whose params and two byte buffers get fixed sizes at construction.
 */
package jp.fendatia.core;

public class Frame
{
	public Frame()
	{
		this.params = new int[4];
		this.payload = new byte[136];
		this.scratch = new byte[100];
	}
	
	public int kind;
	public int length;
	public int[] params;
	public byte[] payload;
	public byte[] scratch;
}
