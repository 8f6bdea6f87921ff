package jp.fendatia.core;

/**
 * Callback interface receiving either one int or a pair of ints.
 */
public interface Listener
{
	void onValue(int value);
	void onValuePair(int party, int index);
}
