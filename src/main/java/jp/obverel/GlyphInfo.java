package jp.obverel;

/**
 * One atlas cell: its cached character, pen advance and texture coordinates.
 */
class GlyphInfo
{
	public int charCode;
	public int advance;
	public float u0, v0;
	public float u1, v1;
}
