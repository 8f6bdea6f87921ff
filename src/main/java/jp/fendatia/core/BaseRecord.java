/*
 * Abstract base type with no state; its constructor does nothing.
 */
package jp.fendatia.core;

public abstract class BaseRecord
{
	public BaseRecord()
	{
		
	}
}
