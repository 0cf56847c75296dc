/*
 * Reads one short at construction and writes that value into the flags field of a Role, GridSprite
 * or Cell, replacing the previous flags rather than combining with them.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ValueAssigner {
	
	public short value=0;
	
	public ValueAssigner(DataInputStream dataInputStream){
		readFrom(dataInputStream);
	}	

	private void readFrom(DataInputStream dataInputStream) {
	    try
	    {		
		    	value=dataInputStream.readShort();
		}   
	    catch(IOException exception)
	    {
	        exception.printStackTrace();
	    }			
		
	}
	public final void applyTo(Role role) {
		role.flags = value;
	}
	public final void applyTo(GridSprite p) {
		p.flags = value;
	}

	public final void applyTo(Cell p) {
		p.flags = value;
	}
}
