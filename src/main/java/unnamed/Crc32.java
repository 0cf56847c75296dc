/*
 * Computes the reflected CRC-32 with polynomial 0xedb88320, as PNG chunks use. The 256-entry table
 * is built on the first call, the register starts at all ones and crc32 complements the result.
 */
package unnamed;

public final class Crc32 {

	private static int[] crc_table = null;
	private static void make_crc_table() {
		crc_table = new int[256];
		int c;
		for (int n = 0; n < 256; n++) {
			c = n;
			for (int k = 0; k < 8; k++) {
				if ((c & 1) == 1) {
					c = 0xedb88320 ^ (c >>> 1);
				} else {
					c = c >>> 1;
				}
			}
			crc_table[n] = c;
		}
	}

	private static int update_crc(byte[] buf, int off, int len) {
		int c = -1;
		if (crc_table == null) {
			make_crc_table();
		}
		for (int n = off; n < len + off; n++) {
			c = crc_table[(c ^ buf[n]) & 0xff] ^ (c >>> 8);
		}
		return c;
	}

	public static int crc32(byte[] buf, int off, int len) {
		return ~update_crc(buf, off, len);
	}
}
