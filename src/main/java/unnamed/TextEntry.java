/*
 * Reads one string at construction, in DataInputStream's length-prefixed modified UTF-8 form; if
 * the read fails, text stays null.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class TextEntry {
	
	public String text;
	public TextEntry(DataInputStream dataInputStream){
		readFrom(dataInputStream);

	}

	private void readFrom(DataInputStream dataInputStream) {
		   try
		    {		
		    	text=dataInputStream.readUTF();		 
		    }   
		    catch(IOException exception)
		    {
		        exception.printStackTrace();
		    }
		
	}
}
