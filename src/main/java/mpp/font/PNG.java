/*
 * Recolours an indexed PNG held in memory by rewriting its palette, then refreshes that chunk's
 * CRC so the decoder accepts the changed bytes. remapColorsInPLTE scans past the fixed header for
 * the four PLTE_TYPE bytes and reads the chunk length stored just before them. It then rewrites
 * each three-byte RGB entry in place and writes the new CRC straight after the entries. The given
 * array is changed in place and returned.
 */
package mpp.font;

public class PNG
{
	//png header
	private static final byte[] HEADER = { -119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, 0, 0, 0, 0, 0, 1, 3, 0, 0, 0 };
	private static final byte[] PLTE_TYPE = { 80, 76, 84, 69 };
	private static final byte[] IEND_CHUNK = { 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126 };

	private static int[] CRC_TABLE = new int[256];

	/**
	 * Builds the byte-at-a-time lookup table for the reflected CRC used by PNG chunk checksums.
	 */
	static
	{
		for (int i = 0; i < 256; ++i)
		{
			int val = i;
			int j = 8;
			while (--j >= 0) val = (val & 1) != 0 ? 0xedb88320 ^ (val >>> 1) : val >>> 1;
			CRC_TABLE[i] = val;
		}
	}

	public static byte[] remapColorsInPLTE(byte[] png, int foreColor, int backColor) throws Exception
	{
		if (png == null) return null;
		int plte = 0;
		int mask = foreColor ^ ~backColor;
		for (int i = HEADER.length; i < png.length; i++)
		{
			// The search stops before the IEND bytes at the end; with no match the method throws.
			if (i + 4 > png.length - IEND_CHUNK.length) throw new Exception("PLTE chunk not found!");

			if (png[i]		== PLTE_TYPE[0] &&
					png[i + 1]	== PLTE_TYPE[1] &&
					png[i + 2]	== PLTE_TYPE[2] &&
					png[i + 3]	== PLTE_TYPE[3])
			{
				plte = i;
				break;
			}
		}

		final int size	= readInt(png, plte - 4) / 3;
		int offset		= plte + 4;
		for (int i = 0; i < size; ++i, offset += 3)
		{
			final int color = readRgb(png, offset);
			// With mask = fore ^ ~back, an entry of 0x000000 becomes foreColor and 0xFFFFFF
			// becomes backColor in its low 24 bits, which are the only bits writeRgb stores.
			writeRgb(png, offset, (color | mask) ^ ~backColor);
		}

		// The CRC covers the four type bytes and size * 3 data bytes, because a chunk CRC leaves
		// out the length field.
		offset = writeInt(png, offset, computeCrc(png, plte, size * 3 + 4));
		return png;
	}

	private static int writeInt(byte[] buff, int offset, long val)
	{
		buff[offset++] = (byte) (val >> 24);
		buff[offset++] = (byte) (val >> 16);
		buff[offset++] = (byte) (val >> 8);
		buff[offset++] = (byte) val;
		return offset;
	}

	private static int readInt(byte[] buff, int offset)
	{
		return (buff[offset++] & 0xFF) << 24 | (buff[offset++] & 0xFF) << 16 | (buff[offset++] & 0xFF) << 8 | buff[offset] & 0xFF;
	}

	private static int readRgb(byte[] buff, int offset)
	{
		return (buff[offset++] & 0xFF) << 16 | (buff[offset++] & 0xFF) << 8 | buff[offset] & 0xFF;
	}

	private static int writeRgb(byte[] buff, int offset, int color)
	{
		buff[offset++] = (byte) (color >> 16);
		buff[offset++] = (byte) (color >> 8);
		buff[offset++] = (byte) color;
		return offset;
	}

	private static long computeCrc(byte[] buff, int offset, int length)
	{
		int crc = -1;
		while (--length >= 0) crc = CRC_TABLE[(crc ^ buff[offset++]) & 0xFF] ^ crc >>> 8;
		// Complementing and then masking gives the 32-bit CRC as a non-negative long.
		return ~crc & 0xFFFFFFFFL;
	}
}
