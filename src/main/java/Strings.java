import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * The string table of the chosen language, read from "/lang<i>.txt": UTF-8, one entry per line,
 * a backslash and n inside an entry standing for a line break.
 */
public final class Strings {
	/**
	 * load replaces the array only after a full read, so a failed load keeps the previous table.
	 */
	public static String[] values = new String[98];

	public static final void load(int language) {
		try {
			InputStream in = Strings.class.getResourceAsStream("/lang" + language + ".txt");
			InputStreamReader reader = new InputStreamReader(in, "UTF-8");
			String[] table = new String[98];
			StringBuffer entry = new StringBuffer();
			int index = 0;
			int c;
			// Lines past 98 are ignored; carriage returns are dropped so CRLF files read like LF
			// ones.
			while ((c = reader.read()) != -1 && index < table.length) {
				if (c == '\n') {
					table[index++] = entry.toString();
					entry.setLength(0);
				} else if (c == '\\') {
					// A backslash before any other character keeps just that character, so a
					// doubled backslash gives one.
					c = reader.read();
					entry.append(c == 'n' ? '\n' : (char) c);
				} else if (c != '\r') {
					entry.append((char) c);
				}
			}
			// The last line may lack a newline; entries missing from the file stay null.
			if (index < table.length) {
				table[index] = entry.toString();
			}
			reader.close();
			values = table;
		} catch (Exception e) {
			System.out.println("strings " + language + ": " + e);
		}
	}
}
