package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * Buffers a fixed list of typed values for one record. values and types are parallel; loaded
 * receives what load() reads. Type codes: 0 boolean, 1 byte, 2 char, 3 chars, 4 UTF, 5 short, 6
 * int, 7 long, 8 float, 9 double.
 */
public final class RmsStore
{
	private Vector values = new Vector();
	private Vector loaded = new Vector();
	private Vector types = new Vector();
	
	/**
	 * loaded is kept, so values read earlier stay reachable through getByte and getShort.
	 */
	public final void clear() {
		values.removeAllElements();
		types.removeAllElements();
	}

	public final void addByte( byte src )
	{
		values.addElement(new Byte( src ));
		types.addElement(new Byte( (byte)1 ));
	}

	public final void addShort( short src )
	{
		values.addElement(new Short( src ));
		types.addElement(new Byte( (byte)5 ));
	}

	/**
	 * idx is the position in the order the values were added; the element there must have been
	 * read as a byte or the cast throws.
	 */
	public final byte getByte( int idx )
	{
		return ((Byte)(loaded.elementAt( idx ))).byteValue();
	}

	public final short getShort( int idx )
	{
		return ((Short)(loaded.elementAt( idx ))).shortValue();
	}

	/**
	 * read Record Store and select the record
	 * 
	 * @param recordNo (0,1,2,3,...etc)
	 * @return true when read record store success, else false
	 */
	public final boolean load( String name, int recordNo )
	{
		// types is the schema for decoding, so the same add calls, in the same order, must be made
		// before load as before the save that wrote the record.
		if( types == null || types.size() == 0 )
		{
			System.out.println("Loading RMS Failed !!");
			return false;
		}
		RecordStore rs = null;
		try
		{
			byte[] data;
			// Emptied first so indices match this record only; after a failed read it may hold
			// part of a record.
			loaded.removeAllElements();

			// openStore creates the store if missing and returns null for a name over 32
			// characters; that null then fails in getRecord and load returns false.
			rs = openStore( name );

			// no record error and not existing record store
			if( (data = rs.getRecord(recordNo)) == null ) { rs.closeRecordStore(); return false; }

			//Read data from Data Streams 
			ByteArrayInputStream tempBAIS = new ByteArrayInputStream( data );
			DataInputStream tempDIS = new DataInputStream( tempBAIS );

			// Fields are read back to back with no tags; a type list that differs from the one
			// used in save shifts every later field.
			for( int i = 0; i < types.size(); i++ )
			{
				switch( ((Byte)(types.elementAt( i ))).byteValue() )
				{
					case 0:     // boolean
						loaded.addElement( new Boolean(tempDIS.readBoolean()) );
						break;
					case 1:     // byte
						loaded.addElement( new Byte(tempDIS.readByte()) );
						break;
					case 2:     // char
						loaded.addElement( new Character(tempDIS.readChar()) );
						break;
					case 3:     // chars ( a utf-8 string with prefixed length )
						loaded.addElement( tempDIS.readUTF() );
						break;
					case 4:     // UTF
						loaded.addElement( tempDIS.readUTF() );
						break;
					case 5:     // short
						loaded.addElement( new Short(tempDIS.readShort()) );
						break;
					case 6:     // int
						loaded.addElement( new Integer(tempDIS.readInt()) );
						break;
					case 7:     // long
						loaded.addElement( new Long(tempDIS.readLong()) );
						break;
					case 8:     // float
						loaded.addElement( new Float(tempDIS.readFloat()) );
						break;
					case 9:     // double
						loaded.addElement( new Double(tempDIS.readDouble()) );
						break;
				}
			}
			tempDIS.close();
			tempDIS = null;
			tempBAIS.close();
			tempBAIS = null;

			rs.closeRecordStore();
			rs = null;
		}
		catch( Exception e )
		{
			e.printStackTrace();
			System.err.println("Load RMS error ! ");
			try{ if( rs != null ) rs.closeRecordStore(); } catch(Exception ex) { }
			return false;
		}
		return true;
	}

	/**
	 * store the added values into a record
	 * 
	 * @param name record store name
	 * @param recordNo record to overwrite when the store already has records
	 * @return true when the record was written, else false
	 */
	public final boolean save( String name, int recordNo )
	{
		//data Streams
		ByteArrayOutputStream tempBAOS;
		DataOutputStream tempDOS;
		RecordStore rs = null;

		// Every added value needs its type code; a count mismatch would make the loop cast the
		// wrong object.
		if( types == null || types.size() == 0 || values == null || values.size() == 0 || values.size() != types.size() )
		{
			System.out.println("Loading RMS Failed !!");
			return false;
		}
		try
		{
			// The store is opened, and created if missing, first; recordNo past the record count
			// is rejected only when the store already holds records. hasStore is not asked here:
			// it closes the store, and a host that does not count opens then closes rs as well.
			rs = openStore( name );
			// no record error and not existing record store
			if( recordNo > rs.getNumRecords() && rs.getNumRecords() != 0 )
			{
				System.out.println("RMS recordNo error ! "+rs.getNumRecords());
				rs.closeRecordStore();
				return false;
			}
			
			//Create temporary Streams 
			tempBAOS = new ByteArrayOutputStream();
			tempDOS = new DataOutputStream( tempBAOS );
			
			for( int i = 0; i < types.size(); i++ )
				{
					switch( ((Byte)(types.elementAt( i ))).byteValue() )
					{
						case 0:     // boolean
							tempDOS.writeBoolean( ((Boolean)(values.elementAt( i ))).booleanValue() );
							break;
						case 1:     // byte
							tempDOS.writeByte( ((Byte)(values.elementAt( i ))).byteValue() );
							break;
						case 2:     // char
							tempDOS.writeChar( ((Character)(values.elementAt( i ))).charValue() );
							break;
						case 3:     // chars ( with a prefixed length, as load reads them )
							tempDOS.writeUTF( ((String)(values.elementAt( i ))) );
							break;
						case 4:     // UTF
							tempDOS.writeUTF( ((String)(values.elementAt( i ))) );
							break;
						case 5:     // short
							tempDOS.writeShort( ((Short)(values.elementAt( i ))).shortValue() );
							break;
						case 6:     // int
							tempDOS.writeInt( ((Integer)(values.elementAt( i ))).intValue() );
							break;
						case 7:     // long
							tempDOS.writeLong( ((Long)(values.elementAt( i ))).longValue() );
							break;
						case 8:     // float
							tempDOS.writeFloat( ((Float)(values.elementAt( i ))).floatValue() );
							break;
						case 9:     // double
							tempDOS.writeDouble( ((Double)(values.elementAt( i ))).doubleValue() );
							break;
					}
				}

			byte data[] = tempBAOS.toByteArray();
			
			// An empty store gets a new record appended whatever recordNo is; otherwise record
			// recordNo is overwritten in place.
			if( rs.getNumRecords() <= 0 ) rs.addRecord( data, 0, data.length );
			else rs.setRecord( recordNo, data, 0, data.length );
			
			tempDOS.close();
			tempDOS = null;
			tempBAOS.close();
			tempBAOS = null;
			data = null;

			rs.closeRecordStore();
			rs = null;
		}
		catch( Exception e )
		{
			e.printStackTrace();
			System.err.println("Store error ! ");
			try{ if( rs != null ) rs.closeRecordStore(); } catch(Exception ex) { }
			return false;
		}
		return true;
	}

	/**
	 * delete a record store
	 * return false only if name.length > 32, else true
	 * 
	 * @param name
	 * @return
	 */
	public static boolean deleteStore( String name )
	{
		// Record store names are limited to 32 characters in MIDP. Errors from deleting, such as
		// an absent store, are swallowed.
		if( name.length() > 32 ) return false;
		try{ RecordStore.deleteRecordStore(name); }
		catch(Exception e) { System.err.println("-------delete Record Store error"); }
		return true;
	}

	private RecordStore openStore( String name )
	{
		RecordStore rs = null;
		if( name.length() > 32 ) return null;;
		try
		{
			rs = RecordStore.openRecordStore( name, true);
		} catch( Exception e )
		{
			System.err.println("Open RMS error !");
		}
		return rs;
	}

	/**
	 * returns false when there is no such store or it has no records
	 * (an empty store is deleted)
	 * 
	 * @param name
	 */
	public final boolean hasStore( String name )
	{
		boolean exist = false;
		RecordStore rs;
		try
		{
			// listRecordStores returns null when there are no stores; the resulting exception is
			// caught and the method returns false.
			String[] list = RecordStore.listRecordStores();        // names of all record stores

			if( name == null ) return false;

			// There is no break after a match with records, but store names are unique, so the
			// rest of the loop finds nothing more.
			for( int i = 0; i < list.length; i++ ) if( list[i].equals( name ) )
			{
				if( (rs = openStore( name )).getNumRecords() != 0 )
				{
					rs.closeRecordStore();
					rs = null;
					exist = true;
				} else
				{
					rs.closeRecordStore();
					rs = null;
					deleteStore( name );
					break;
				}
			}
			list = null;
		} catch( Exception e )
		{
		}
		return exist;
	}
}
