/*
 * Loads a map resource in one pass: a header of columns, rows and an enabled byte, five counted
 * name tables, the map name, then two row-by-column byte grids. Fields are filled in stream order.
 * step records the last section begun, so a failure reports where parsing stopped, and fields
 * after it stay unset.
 */
package unnamed;

import java.io.DataInputStream;

	public final class TileMap {
		
		public byte cols,rows;
		
		public boolean enabled;
		
		public String mapName;
		public byte[][] tileMap,collisionMap;
		
		public String kindNames[],typeNames[],tileNames[],objectNames[],layerNames[];
		
		// flags read alongside kindNames and typeNames
		
		public byte kindFlags[];
		public byte typeFlags[];
		
		public TileMap(String mapName){
			enabled = false;
	        loadResource(mapName);
		}
		
		
		
		private void loadResource(String mapName){
			DataInputStream dataInputStream;
			try
			{
				dataInputStream=new DataInputStream(getClass().getResourceAsStream(mapName));
				readFrom(dataInputStream);
				dataInputStream.close();
			}
			catch(Exception exception)
			{
				exception.printStackTrace();
			}
		}
		private void readFrom(DataInputStream dataInputStream){
			byte len,step=0;
			
			int i,j;
			try
			{				
				cols=dataInputStream.readByte();   		// cols
				rows=dataInputStream.readByte();		// rows
				// Only a stored 1 enables the map; any other value leaves it disabled.
				enabled=dataInputStream.readByte()==1?true:false;
				
				step=1;
				
				// Counts are signed bytes, so a count of 0, or one above 127 (read as negative),
				// leaves the arrays null and skips the loop.
				if((len=dataInputStream.readByte())>0)
				{
					 typeFlags=new byte[len];
					 typeNames=new String[len];
				}
				
				for(i=0;i<len;++i)
				{
					typeNames[i]=dataInputStream.readUTF();
					typeFlags[i]=dataInputStream.readByte();
				}
				step=2;
				
				if((len=dataInputStream.readByte())>0)
				{
					this.kindFlags=new byte[len];
					this.kindNames=new String[len];
				}
				
				for(i=0;i<len;++i)
				{
					this.kindNames[i]=dataInputStream.readUTF();
					this.kindFlags[i]=dataInputStream.readByte();
				}
				step=3;
				
				if((len=dataInputStream.readByte())>0)
					this.layerNames=new String[len];
				
				for(i=0;i<len;++i)
				{
					layerNames[i]=dataInputStream.readUTF();
				}
				step=4;
				if((len=dataInputStream.readByte())>0)
				objectNames=new String[len];
				
			for(i=0;i<len;++i)
			{
				objectNames[i]=dataInputStream.readUTF();
			}
			step=5;
			if((len=dataInputStream.readByte())>0)
				tileNames=new String[len];
			
			for(i=0;i<len;++i)
			{
				tileNames[i]=dataInputStream.readUTF();
			}
				mapName=dataInputStream.readUTF();
				
				// A negative cols or rows makes the grid allocation throw, which the catch reports
				// as step 6 or 7.
				step=6;
				// stored values are one higher than the cell values
				this.tileMap=new byte[rows][cols];
				for(i=0;i<tileMap.length;++i)
				{
					for(j=0;j<tileMap[0].length;++j)
					{
						this.tileMap[i][j]=dataInputStream.readByte();
						// Example: a stored 1 becomes 0 and a stored 0 becomes -1.
						this.tileMap[i][j]--;
					}
					
				}
				
				step=7;
				this.collisionMap=new byte[rows][cols];
				for(i=0;i<collisionMap.length;++i)
				{
					for(j=0;j<collisionMap[0].length;++j)
					{
						this.collisionMap[i][j]=dataInputStream.readByte();						
						this.collisionMap[i][j]--;
					}
					
				}
				
			}
			catch(Exception exception)
			{
				exception.printStackTrace();
				// The printed step is 0 in the header, 1 to 5 in the name tables or map name, 6 in
				// the tile grid and 7 in the collision grid.
				System.err.println("Map Error at :"+step);
			}
	}

}
