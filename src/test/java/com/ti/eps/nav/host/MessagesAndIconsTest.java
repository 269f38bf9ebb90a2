package com.ti.eps.nav.host;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;

/**
 * Scans the main sources for the message keys, action and menu prefixes and icon names they name
 * literally, and checks each against the message bundle and the /res/icons/ folder.
 */
public class MessagesAndIconsTest {

	/** Keys looked up directly, or through ErrorUtils; a literal followed by + is only a prefix. */
	private static final Pattern KEY = Pattern.compile("\\b(?:lookupMessage|formatMessage|lookupMnemonic"
			+ "|showError|showWarning|showErrorAndProceed|showWarningAndProceed)\\s*\\(\\s*\"([^\"]+)\"(?!\\s*\\+)");

	/** Action prefixes given to BaseAbstractAction (dotted, so apptool's short ids are left out). */
	private static final Pattern ACTION = Pattern.compile("(?:\\bsuper|new\\s+BaseAbstractAction|(new\\s+LaunchHelpAction)"
			+ "|setupProperties\\s*\\(\\s*this\\s*,)\\s*\\(?\\s*\"([^\"]+\\.[^\"]+)\"(?!\\s*\\+)");

	/**
	 * A menu needs only .text and .mnemonic, not the four action keys.
	 */
	private static final Pattern MENU = Pattern.compile("createMenu\\s*\\(\\s*\"([^\"]+)\"(?!\\s*\\+)");

	private static final Pattern ICON = Pattern.compile("createImageIcon\\s*\\(\\s*\"([^\"]+)\"(?!\\s*\\+)");

	@Test
	public void everyKeyAndIconTheCodeNamesExists() throws IOException {
		ResourceBundle bundle = ResourceBundle.getBundle("com.ti.eps.nav.host.messages");
		TreeSet<String> keys = new TreeSet<String>();
		TreeSet<String> icons = new TreeSet<String>();
		List<Path> files = new ArrayList<Path>();
		// The path is relative, so the test must run from the project root.
		try (Stream<Path> s = Files.walk(Paths.get("src/main/java"))) {
			s.filter(p -> p.toString().endsWith(".java")).forEach(files::add);
		}
		for (Path file : files) {
			// ISO-8859-1 decodes any byte sequence, so a file in another encoding cannot throw
			// here, and the ASCII literals still match.
			String src = new String(Files.readAllBytes(file), "ISO-8859-1");
			Matcher m = KEY.matcher(src);
			while (m.find()) {
				keys.add(m.group(1));
			}
			m = ACTION.matcher(src);
			while (m.find()) {
				for (String suffix : new String[] { ".text", ".mnemonic", ".desc", ".accel" }) {
					keys.add(m.group(2) + suffix);
				}
				// Group 1 matches only LaunchHelpAction, which also needs a help context key.
				if (m.group(1) != null) {
					keys.add(m.group(2) + ".helpContext");
				}
			}
			m = MENU.matcher(src);
			while (m.find()) {
				keys.add(m.group(1) + ".text");
				keys.add(m.group(1) + ".mnemonic");
			}
			m = ICON.matcher(src);
			while (m.find()) {
				icons.add(m.group(1));
			}
		}
		List<String> missing = new ArrayList<String>();
		for (String key : keys) {
			if (!bundle.containsKey(key)) {
				missing.add(key);
			}
		}
		// Icons named through the bundle's .icon keys are checked along with the literal ones.
		for (String key : bundle.keySet()) {
			if (key.endsWith(".icon")) {
				icons.add(bundle.getString(key));
			}
			// MessageFormat reads a single quote as the start of quoted text.
			if (bundle.getString(key).indexOf('\'') >= 0) {
				missing.add("quote in " + key);
			}
		}
		for (String icon : icons) {
			if (getClass().getResource("/res/icons/" + icon) == null) {
				missing.add("/res/icons/" + icon);
			}
		}
		// Comparing against an empty list prints every missing entry in the failure message.
		assertEquals(new ArrayList<String>(), missing);
	}
}
