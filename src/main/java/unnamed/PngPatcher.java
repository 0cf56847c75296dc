package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Patches the palette of a PNG resource and rebuilds the image.
 */
public final class PngPatcher {
	
	private int paletteCount;
	private int paletteStart;
	private int crcOffset;
	
	private byte[] data;
	
	/**
	 * Setting data also locates PLTE, so the offsets always match the current buffer.
	 */
	private void setData(byte[] data) {
		this.data = data;
		locatePalette();
	}

	
	/**
	 * Loads the resource and overwrites its bytes at offset with newPal.
	 */
	public final void replacePalette(String from, int offset, byte[] newPal) {
		InputStream fromStream = null;
		ByteArrayOutputStream baos = null;
		try {
			fromStream = getClass().getResourceAsStream(from);
			if (fromStream == null)
				System.out.println(from+"no find");
			baos = new ByteArrayOutputStream();
			int b;
			while ((b = fromStream.read()) != -1) {
				baos.write(b);
			}

			byte[] updatedData = baos.toByteArray();
			// newPal must fit inside the resource at offset. The patch is applied before PLTE is
			// located, so it must not alter chunk lengths or types.
			System.arraycopy(newPal, 0, updatedData, offset, newPal.length);
			setData(updatedData);

			baos.close();
			fromStream.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the image from the patched data and releases the data.
	 */
	public final Image toImage() {
		// The PLTE CRC is recomputed because the palette bytes changed.
		updateCrc();
		Image img = Image.createImage(this.data, 0, this.data.length);
		// data is dropped after use, so each replacePalette allows only one toImage.
		this.data = null;
		return img;
	}

	/**
	 * Walks the chunks after the PNG signature until the PLTE chunk.
	 */
	private void locatePalette() {
		// 8 skips the PNG signature. Each chunk is a 4-byte length, a 4-byte type, the data, then
		// a 4-byte CRC.
		int start = 8;
		while (!(data[start + 4] == 'P' 
			&& data[start + 5] == 'L' 
			&& data[start + 6] == 'T' 
			&& data[start + 7] == 'E')) {
			// For example, an IHDR of length 13 moves start from 8 to 8+8+13+4 = 33.
			start += 8 + readInt(start) + 4;
		}
		
		// Each palette entry is three bytes, so a size of 48 gives 16 entries.
		int size = readInt(start);
		this.paletteCount = size / 3;
		this.paletteStart = start + 8;
		this.crcOffset = start + 8 + size;
	}

	/**
	 * Reads a big-endian int from data.
	 */
	private int readInt(int startAt) {
		return (data[startAt] & 0xff) << 24 |
				(data[startAt + 1] & 0xff) << 16 |
				(data[startAt + 2] & 0xff) << 8 |
				(data[startAt + 3] & 0xff);
	}
	
	private void updateCrc() {
		// The CRC covers the chunk type and data but not the length, so it starts 4 bytes before
		// paletteStart.
		int crc = Crc32.crc32(this.data, this.paletteStart - 4, this.paletteCount * 3 + 4);
		// Written big-endian, like the other PNG integers.
		this.data[crcOffset] = (byte) (crc >> 24 & 0xff);
		this.data[crcOffset + 1] = (byte) (crc >> 16 & 0xff);
		this.data[crcOffset + 2] = (byte) (crc >> 8 & 0xff);
		this.data[crcOffset + 3] = (byte) (crc & 0xff);
	}

	
}
