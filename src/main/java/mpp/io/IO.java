package mpp.io;

import java.io.IOException;
import java.io.InputStream;

public class IO {
	public static byte[] readBin(final InputStream in) throws IOException {
		// A null stream gives null, not an exception.
		if (in == null) return null;
		byte[] data = new byte[in.available()];
		in.read(data);
		return data;
	}
	
	public static byte[] readBin(final String file) throws IOException {
		InputStream in;
		// A name without a leading slash resolves relative to the java.lang package.
		if ((in = "".getClass().getResourceAsStream(file)) == null) throw new IOException("File: " + file + " not found!");
		byte[] data = readBin(in);
		in.close();
		return data;
	}
}
