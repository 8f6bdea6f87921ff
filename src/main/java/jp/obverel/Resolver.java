package jp.obverel;

/**
 * Opening helpers that return the reader or writer on success and null on failure, so callers must
 * check for null. closeReader does nothing.
 */
public class Resolver
{
	public static DataReader openReader(String fileName, DataReader reader)
	{
		if (reader.readFile(fileName))
			return reader;
		return null;
	}
	
	public static DataWriter openWriter(String fileName, DataWriter writer)
	{
		if (writer.open(fileName))
			return writer;
		return null;
	}
	
	public static void closeReader(DataReader reader)
	{
	}

	public static void saveAndClose(DataWriter writer)
	{
		writer.saveFile();
	}
}
