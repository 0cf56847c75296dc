/*
 * Reads one six-byte record of three big-endian shorts, x, y and key, at construction; on a read
 * error the trace is printed and fields not yet read stay 0.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class FrameOffset {
	
	/**
	 * Draw offset of a layer, keyed by animation frame.
	 */
	public short x,y;
	public short key;

	public FrameOffset(DataInputStream dataInputStream) {
		readFrom(dataInputStream);
	}


	private void readFrom(DataInputStream dataInputStream) {
	    try
	    {				
	    	x=dataInputStream.readShort();
	    	y=dataInputStream.readShort();
			key=dataInputStream.readShort();
	    }   
	    catch(IOException exception)
	    {
	        exception.printStackTrace();
	    }			
	}


}
