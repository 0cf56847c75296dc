/*
 * Advances the stream past one ten-byte record, two bytes then four shorts, keeping nothing, so
 * the next read starts at the following record; a read error only prints the trace.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ReservedRecord {

	public ReservedRecord(DataInputStream dataInputStream) {
		skipRecord(dataInputStream);
	}


	/**
	 * Reads the record's fields and discards them.
	 */
	private void skipRecord(DataInputStream dataInputStream) {
	    try
	    {	
	    	dataInputStream.readByte();
	    	dataInputStream.readByte();
	    	dataInputStream.readShort();
			dataInputStream.readShort();
			dataInputStream.readShort();
			dataInputStream.readShort();
	    }   
	    catch(IOException exception)
	    {
	        exception.printStackTrace();
	    }		
	}

}
