import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Build step: turns each src/main/lang/LOCALE.txt (one "TXT_NAME=text" line per string, in
 * RealioCanvas's order from 1, with \n for a line break) into the string table /language.LOCALE
 * that RealioCanvas.bab_init and bab read: an int holding the payload's size, then the payload:
 * one int per string, string w's at byte 4(w-1), giving the distance from just after that int to
 * the string's record; each record is two bytes (the string's number) and the string as
 * writeUTF writes it.
 *
 * Usage: java LanguageTables.java SOURCE_DIR OUTPUT_DIR
 */
public class LanguageTables {
    public static void main(String[] args) throws IOException {
        final File outDir = new File(args[1]);
        outDir.mkdirs();
        for (File source : new File(args[0]).listFiles()) {
            final String locale = source.getName().replaceFirst("\\.txt$", "");
            final List<String> lines = Files.readAllLines(source.toPath(), StandardCharsets.UTF_8);
            final int count = lines.size();

            final ByteArrayOutputStream records = new ByteArrayOutputStream();
            final DataOutputStream recordsOut = new DataOutputStream(records);
            final ByteArrayOutputStream payload = new ByteArrayOutputStream();
            final DataOutputStream payloadOut = new DataOutputStream(payload);
            for (int w = 1; w <= count; w++) {
                final String line = lines.get(w - 1);
                final String text = line.substring(line.indexOf('=') + 1).replace("\\n", "\n");
                // the record lands after the table, at 4 * count + records.size()
                payloadOut.writeInt(4 * count + records.size() - 4 * w);
                recordsOut.writeShort(w);
                recordsOut.writeUTF(text);
            }
            records.writeTo(payloadOut);

            try (DataOutputStream out = new DataOutputStream(
                    new FileOutputStream(new File(outDir, "language." + locale)))) {
                out.writeInt(payload.size());
                payload.writeTo(out);
            }
        }
    }
}
