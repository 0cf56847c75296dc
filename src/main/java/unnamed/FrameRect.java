/*
 * Reads one eight-byte record of four big-endian shorts, x, y, width and height, at construction;
 * on a read error the trace is printed and unread fields stay 0.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class FrameRect {

	/**
	 * Source rectangle of a frame inside a sprite sheet image.
	 */
	public short x,y,width,height;
	public FrameRect(DataInputStream dataInputStream){
		readFrom(dataInputStream);
	}

	private void readFrom(DataInputStream dataInputStream) {
	    try
	    {		
	    	x=dataInputStream.readShort();
			y=dataInputStream.readShort();
			width=dataInputStream.readShort();
			height=dataInputStream.readShort();
	    }   
	    catch(IOException exception)
	    {
	        exception.printStackTrace();
	    }			
	}

}
