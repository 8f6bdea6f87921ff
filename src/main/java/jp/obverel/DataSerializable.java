/*
 * Contract for objects that save themselves through DataWriter and restore through DataReader.
 */
package jp.obverel;

public interface DataSerializable {
	public void write(DataWriter os);
	public void read(DataReader reader);
}
