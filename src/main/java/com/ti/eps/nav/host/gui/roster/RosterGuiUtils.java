package com.ti.eps.nav.host.gui.roster;

import com.ti.eps.nav.host.model.roster.Person;
import com.ti.eps.nav.host.model.roster.Teacher;

import java.awt.Component;
import java.awt.Font;

import javax.swing.UIManager;

/**
 * Look of the rows and labels of people in the roster views: the teacher in bold, students
 * plain, all in the text colour.
 */
public class RosterGuiUtils {

	private RosterGuiUtils() {
	}

	/**
	 * Gives the component showing the person the look of that person's rows.
	 */
	public static void updateStudentRowAttributes(Person person, Component component) {
		setStyle(component, (person instanceof Teacher) ? Font.BOLD : Font.PLAIN);
	}

	/**
	 * Gives a component of a row that shows no person the plain look.
	 */
	public static void updateDefaultRowAttributed(Component component) {
		setStyle(component, Font.PLAIN);
	}

	private static void setStyle(Component component, int style) {
		Font font = component.getFont();
		// The font is replaced only when its style differs, and a null font is left alone.
		// deriveFont keeps the family and size.
		if (font != null && font.getStyle() != style) {
			component.setFont(font.deriveFont(style));
		}
		// The foreground is always set, whatever the style.
		component.setForeground(UIManager.getColor("textText"));
	}
}
