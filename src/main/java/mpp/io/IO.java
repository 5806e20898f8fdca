package mpp.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IO {
	public static byte[] readBin(final InputStream in) throws IOException {
		// A null stream gives null, not an exception.
		if (in == null) return null;
		// Read to the end: available() and one read may each give less than the whole stream.
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		for (int n; (n = in.read(buf)) != -1; ) data.write(buf, 0, n);
		return data.toByteArray();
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
