import java.io.DataInputStream;
import java.io.InputStream;

public final class DataInputStreamPeeker extends DataInputStream {
public DataInputStreamPeeker(InputStream in) { super( in ); }
/**
 * Returns the wrapped stream from the protected field, so callers can read past the data methods.
 */
public InputStream getIn() { return in; }
}
