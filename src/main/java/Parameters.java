import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class Parameters extends Hashtable {
    public void load(InputStream in)
            throws IOException {

        {
            // Holds the current logical line: key chars first, then value chars; the blanks and
            // separators between key and value are not copied, and endOfKeyIndex marks the split.
            char[] lineBuf = new char[128];

            int lineBuf_size = 0;

            final int newline = '\n';

            final int formfeed = '\f';
            final int cr = '\r';
            final int tab = '\t';
            final int space = ' ';
            final int slash = '\\';
            final int colon = ':';
            final int equals = '=';
            final int pound = '#';
            final int bang = '!';

            final int eof = -1;

            // escaped characters are carried as negative values so they are never taken as separators
            int newlineEscaped = -'\n';

            int formfeedEscaped = -'\f';
            int crEscaped = -'\r';
            int tabEscaped = -'\t';
            int spaceEscaped = -' ';

            int slashEscaped = -'\\';
            int colonEscaped = -':';
            int equalsEscaped = -'=';

            int poundEscaped = -'#';

            int bangEscaped = -'!';

            final int startOfKeyIndex_NOT_FOUND = -1;
            final int endOfKeyIndex_NONE = -1;

            // These marks, with lineBuf_size, give the state of the line: no key yet, key being
            // read, separators being skipped, or value being read; all are reset after each stored
            // entry.
            int startOfKeyIndex = startOfKeyIndex_NOT_FOUND;
            int endOfKeyIndex = endOfKeyIndex_NONE;
            int startOfValueIndex = -1;

            int numUnicodeEscapeDigitsExpected = 0;
            int currentUnicodeAccumulator = 0;

            // One pushed-back byte, used after a lone CR and for the decoded result of a backslash
            // escape; eof means empty, so the next byte comes from the stream.
            int lookaheadByte = eof;
            boolean nextCharEscaped = false;

            // consumingComment drops every byte up to the line end; lineContinuationMode drops the
            // leading blanks of the line that follows a backslash-newline.
            boolean consumingComment = false;
            boolean lineContinuationMode = false;

            boolean firstNonWhitespaceSeparatorSeen = false;

            boolean finished = false;

            while (!finished) {
                // A pushed-back byte is always used before anything more is read.
                int currentByte = (eof != lookaheadByte ? lookaheadByte : in.read());

                lookaheadByte = eof;

                if (numUnicodeEscapeDigitsExpected > 0) {
                    int digitValue = 0;

                    if (('0' <= currentByte) && (currentByte <= '9')) {
                        digitValue = currentByte - '0';
                    } else if (('a' <= currentByte) && (currentByte <= 'f')) {
                        digitValue = 10 + currentByte - 'a';
                    } else if (('A' <= currentByte) && (currentByte <= 'F')) {
                        digitValue = 10 + currentByte - 'A';
                    } else {
                        // Any non-hex byte, including the end of the stream in the middle of an
                        // escape, aborts the whole load.
                        throw new IllegalArgumentException("bad Unicode");
                    }

                    currentUnicodeAccumulator <<= 4;
                    currentUnicodeAccumulator += digitValue;

                    if (0 != --numUnicodeEscapeDigitsExpected) {
                        continue;
                    } else {
                        // Marked escaped like the others, so it is stored as a literal; codes 0
                        // and 1 stay as they are, since -1 is eof.
                        currentByte = (1 < currentUnicodeAccumulator ? -currentUnicodeAccumulator : currentUnicodeAccumulator);
                        currentUnicodeAccumulator = 0;
                    }
                } else {
                    currentUnicodeAccumulator = 0;
                }

                if (cr == currentByte) {
                    // The carriage return/line feed (CR/LF) sequence that marks the end of lines
                    int nextByte = in.read();

                    // A lone CR still ends the line; the byte read past it is pushed back instead
                    // of lost.
                    if (newline != nextByte) {
                        lookaheadByte = nextByte;
                    }

                    currentByte = newline;
                }

                switch (currentByte) {
                    case eof:
                    case newline:
                        // The end of the stream also ends the last line, so a final line with no
                        // newline is still stored.
                        if (eof == currentByte) {
                            finished = true;
                        }

                        if (consumingComment) {
                            consumingComment = false;
                            continue;
                        } else {
                            if ((0 >= lineBuf_size) && (endOfKeyIndex_NONE == endOfKeyIndex)) { // ignore blank lines
                                startOfKeyIndex = startOfKeyIndex_NOT_FOUND; // a line of only ':' or '='
                                continue;
                            } else {
                                if (startOfKeyIndex_NOT_FOUND == startOfKeyIndex) {
                                    startOfKeyIndex = 0;
                                }

                                // A line with no separator ends its key at the buffer end, so
                                // "flag" stores key "flag" with value "".
                                if (endOfKeyIndex_NONE == endOfKeyIndex) {
                                    endOfKeyIndex = lineBuf_size;
                                }

                                // The key is taken from index 0, since leading blanks were never
                                // copied into lineBuf.
                                String key = new String(lineBuf, 0, endOfKeyIndex);
                                String val = "";

                                // Example: "a = b" leaves 'a' and 'b' in lineBuf with
                                // endOfKeyIndex 1, giving key "a" and value "b".
                                if (endOfKeyIndex < lineBuf_size) {
                                    val = new String(lineBuf, endOfKeyIndex, lineBuf_size - endOfKeyIndex);
                                }

                                put(key, val);

                                // Only the size is reset, so the grown array is reused for the
                                // next line.
                                lineBuf_size = 0;

                                startOfKeyIndex = startOfKeyIndex_NOT_FOUND;
                                endOfKeyIndex = endOfKeyIndex_NONE;
                                startOfValueIndex = -1;
                            }
                        }
                        continue;

                    default:
                        if (consumingComment) {
                            continue;
                        }

                        // Only unescaped blanks are skipped after a continuation, and the first
                        // other byte ends the mode and is handled below. So key=b, a backslash, a
                        // newline, three spaces and then c give value "bc".
                        if (lineContinuationMode) {
                            switch (currentByte) {
                                case formfeed:
                                case tab:
                                case space:
                                    continue;
                                default:
                                    lineContinuationMode = false;

                                    // fall through
                            }
                        }

                        if (slash == currentByte && !nextCharEscaped) {
                            int nextByte = in.read();

                            switch (nextByte) {
                                case newline:
                                    lineContinuationMode = true;
                                    break;
                                case cr: {
                                    int nextNextByte = in.read();

                                    if (newline != nextNextByte) {
                                        lookaheadByte = nextNextByte;
                                    }

                                    lineContinuationMode = true;
                                    break;
                                }
                                case space:
                                case bang:
                                case pound:
                                case colon:
                                case equals:
                                case slash:
                                    // Negated, so an escaped space, '!', '#', ':', '=' or
                                    // backslash is kept as a literal; for example a\=b=c gives key
                                    // "a=b" and value "c".
                                    lookaheadByte = -nextByte;
                                    break;
                                case 'f':
                                    lookaheadByte = formfeedEscaped;
                                    break;
                                case 'n':
                                    lookaheadByte = newlineEscaped;
                                    break;
                                case 'r':
                                    lookaheadByte = crEscaped;
                                    break;
                                case 't':
                                    lookaheadByte = tabEscaped;
                                    break;
                                case 'u':
                                    numUnicodeEscapeDigitsExpected = 4;
                                    currentUnicodeAccumulator = 0;
                                    continue;
                                default:
                                    // Any other escaped char loses its backslash and is then
                                    // handled as if unescaped, so \q reads as q.
                                    lookaheadByte = nextByte;
                                    break;
                            }

                            continue;
                        }

                        // Before a key has begun, blanks are skipped, and only here does '#' or
                        // '!' start a comment.
                        if (startOfKeyIndex_NOT_FOUND == startOfKeyIndex) {
                            switch (currentByte) {
                                case space:
                                case tab:
                                case formfeed:
                                    continue;

                                case bang:
                                case pound:
                                    consumingComment = true;
                                    continue;

                                case colon:
                                case equals:
                                    startOfKeyIndex = lineBuf_size;
                                    continue;

                                default:
                                    startOfKeyIndex = lineBuf_size;
                            }
                        } else if (endOfKeyIndex_NONE == endOfKeyIndex) {
                            // While the key is read, the first blank, ':' or '=' ends it and is
                            // not stored, so "a b" gives key "a" and value "b".
                            switch (currentByte) {
                                case space:
                                case tab:
                                case formfeed:
                                case colon:
                                case equals:
                                    endOfKeyIndex = lineBuf_size;
                                    continue;

                                default:
                            }
                        } else if (-1 == startOfValueIndex) {
                            // Between key and value, any run of blanks, ':' and '=' is dropped
                            // while firstNonWhitespaceSeparatorSeen is false, so "k = = v" gives
                            // value "v".
                            switch (currentByte) {
                                case space:
                                case tab:
                                case formfeed:
                                    continue;

                                case colon:
                                case equals:

                                    // separators between key and value are skipped
                                    if (!firstNonWhitespaceSeparatorSeen) {
                                        continue;
                                    }

                                default:
                                    // From here on every byte up to the line end is kept, so "k=a
                                    // b = c " keeps value "a b = c " with its trailing space.
                                    startOfValueIndex = lineBuf_size;
                            }
                        }

                        // The escape mark is removed before storing; unescaped codes pass through
                        // unchanged.
                        currentByte = (eof > currentByte ? -currentByte : currentByte);

                        {
                            int lineBuf_size_needed = lineBuf_size + 1;

                            // Grows so that one free slot always remains: at size 127 in a
                            // 128-slot array, needed is 128 and the array doubles to 256.
                            if (lineBuf_size_needed >= lineBuf.length) {
                                int newLength = (lineBuf_size_needed > 2 * lineBuf.length ? lineBuf_size_needed : 2 * lineBuf.length);
                                char[] new_lineBuf = new char[newLength];

                                for (int i = 0; i < lineBuf_size; i++) {
                                    new_lineBuf[i] = lineBuf[i];
                                }

                                lineBuf = new_lineBuf;
                            }

                            lineBuf[lineBuf_size] = (char) currentByte;
                            ++lineBuf_size;
                        }
                }
            }
        }
    }

    /**
     * Returns the stored String, or null for an absent key, as Hashtable.get does.
     */
    public String getProperty(String key) {
        return (String) get(key);
    }

    /**
     * Enumerates keys in Hashtable order, which need not match the order of lines in the stream.
     */
    public Enumeration propertyNames() {
        return keys();
    }

    private static void out(String msgString) {
        System.out.println(msgString);
    }
}
