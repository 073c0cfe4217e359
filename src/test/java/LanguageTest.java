/*
 * Checks the language menu. The language property preselects an entry. Force-Locale and the
 * microedition.locale system property decide the preselection when no choice is stored. A choice
 * confirmed with the left soft key is stored in record slot 23 and preselected again after a
 * restart, even though the property still asks for another entry. The strings loaded for the
 * choice are compared with the bundled table of that language.
 */
import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;

public class LanguageTest {
	@Test
	public void propertyPreselectsKeysMoveAndTheChoiceIsKeptForTheNextStart() throws Exception {
		Harness.start("language: it", "X-NamcoLogoDisabled: true");
		Harness.toLanguageMenu();
		assertEquals(6, MenuController2.items[0].length);
		assertEquals(3, Harness.selection());
		Harness.press(Harness.DOWN);
		Harness.press(Harness.DOWN);
		assertEquals(5, Harness.selection());
		Harness.press(Harness.UP);
		Harness.press(Harness.UP);
		Harness.press(Harness.UP);
		// From the preselected entry 3, two downs reach 5 and three ups reach 2.
		assertEquals(2, Harness.selection());
		Harness.press(Harness.LEFT_SOFT);
		Harness.waitFor("sound question", () -> MenuController2.state == -1);

		assertEquals(2, Harness.record()[23]);
		String[] french = table(2);
		assertEquals(french[47], Strings.values[47]);
		assertEquals(french[14], Strings.values[14]);

		Harness.restart("language: it", "X-NamcoLogoDisabled: true");
		Harness.toLanguageMenu();
		assertEquals(2, Harness.selection());
	}

	@Test
	public void forceLocaleThenDeviceLocaleThenFirstEntryPreselect() throws Exception {
		// With sv-SE, auto-es gives entry 4 and no property gives entry 0. With de-DE, auto-es
		// gives entry 1 and menu gives entry 0, so a recognised device locale wins over the
		// fallback named after auto-.
		System.setProperty("microedition.locale", "sv-SE");
		assertEquals(4, preselected("Force-Locale: auto-es"));
		assertEquals(0, preselected());
		System.setProperty("microedition.locale", "de-DE");
		assertEquals(0, preselected("Force-Locale: menu"));
		assertEquals(1, preselected("Force-Locale: auto-es"));
	}

	/**
	 * Appends the logo property to the given ones, starts afresh and returns the entry preselected
	 * in the language menu.
	 */
	private static int preselected(String... properties) throws Exception {
		String[] all = java.util.Arrays.copyOf(properties, properties.length + 1);
		all[properties.length] = "X-NamcoLogoDisabled: true";
		Harness.start(all);
		Harness.toLanguageMenu();
		return Harness.selection();
	}

	/**
	 * Reads the first 98 lines of the UTF-8 resource lang<n>.txt and turns each literal
	 * backslash-n into a newline, so the lines compare directly with Strings.values.
	 */
	private static String[] table(int language) throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(
				LanguageTest.class.getResourceAsStream("/lang" + language + ".txt"), "UTF-8"));
		String[] lines = new String[98];
		for (int i = 0; i < 98; i++) {
			lines[i] = in.readLine().replace("\\n", "\n");
		}
		return lines;
	}
}
