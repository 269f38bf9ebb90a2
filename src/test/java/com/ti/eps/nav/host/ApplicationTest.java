/*
 * Runs the host in a child JVM with its home, temporary folder and ports redirected into a fresh
 * temp directory, and drives it through Driver. The child's combined output goes to out.txt, which
 * serves both as the failure message and as proof that the main window showed the saved class.
 * After the child exits, the test checks the files shutdown must leave under the data folder, and
 * checks that the redirected temporary folder is empty.
 */
package com.ti.eps.nav.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The host started as a user starts it, in a JVM of its own because shutdown ends with
 * System.exit(0).
 */
public class ApplicationTest
{
	/**
	 * The roster holds one class, Period 1, with two students, which the expected line students=2
	 * and the roster check rely on.
	 */
	private static final String ROSTER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<roster><teacher/>"
			+ "<class-period device-type=\"0\"><name>Period 1</name>"
			+ "<student student-id=\"1001\"><name first=\"Ada\" last=\"Lovelace\" nick=\"Ada\"/>"
			+ "<user-info user-name=\"alovelace\" password=\"\"/></student>"
			+ "<student student-id=\"1002\"><name first=\"Alan\" last=\"Turing\" nick=\"Alan\"/>"
			+ "<user-info user-name=\"aturing\" password=\"\"/></student></class-period></roster>";

	/**
	 * From main to the main window showing the saved class, then closing the window saves
	 * properties, class history, activity settings and roster, removes the temporary folder and
	 * exits with 0.
	 */
	@Test(timeout = 90000)
	public void startsShowsClassAndSavesOnClose() throws Exception
	{
		File home = Files.createTempDirectory("navhome").toFile();
		File data = new File(home, "My TI-Navigator");
		data.mkdir();
		// The roster is written where the host reads its data, the My TI-Navigator folder under
		// nav.home.
		Files.write(new File(data, "roster.xml").toPath(), ROSTER.getBytes(StandardCharsets.UTF_8));
		File tmp = new File(home, "tmp");
		tmp.mkdir();
		int apiPort;
		int hubPort;
		// Binding to port 0 makes the system pick free ports; the sockets close at once, so the
		// child can bind the API port and nothing listens at the hub port.
		try (ServerSocket s = new ServerSocket(0); DatagramSocket d = new DatagramSocket())
		{
			apiPort = s.getLocalPort();
			hubPort = d.getLocalPort();
		}
		// No hub answers at hubPort: -nonet, as a user starts it without the hubs.
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-cp", System.getProperty("java.class.path"), "-Dnav.home=" + home,
				"-Djava.io.tmpdir=" + tmp, "-Dnav.api.port=" + apiPort,
				"-Dnavstack.hub=localhost:" + hubPort, "-Dnavstack.sendTimeout=300",
				"-Dnavstack.retries=1", Driver.class.getName(), "-nonet");
		// Merging stderr into the same file keeps stack traces next to the Driver's lines in the
		// failure text.
		pb.redirectErrorStream(true);
		File out = new File(home, "out.txt");
		pb.redirectOutput(out);
		Process p = pb.start();
		// The 60 second wait plus the test's 90 second timeout bound a child that hangs;
		// destroyForcibly then makes the exit-code assertion fail instead of blocking.
		if (!p.waitFor(60, TimeUnit.SECONDS))
		{
			p.destroyForcibly();
		}
		String text = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		// Passing the output as the message shows everything the child printed when the exit code
		// is wrong.
		assertEquals(text, 0, p.exitValue());
		assertTrue(text, text.contains("window=Classroom Host 1.0 shown=true class=Period 1 students=2"));

		String props = new String(Files.readAllBytes(new File(data, "navigator.properties").toPath()),
				StandardCharsets.ISO_8859_1);
		assertTrue(props, props.contains("classperiod.initial=Period 1"));
		assertTrue(new File(data, "Period 1/history.xml").isFile());
		assertTrue(new File(data, "Period 1/activity.act").isFile());
		assertTrue(new File(data, "seating.xml").isFile());
		String roster = new String(Files.readAllBytes(new File(data, "roster.xml").toPath()),
				StandardCharsets.UTF_8);
		assertTrue(roster, roster.contains("aturing") && roster.contains("alovelace"));
		// The host was given tmp as java.io.tmpdir, so an empty tmp shows shutdown deleted its
		// temporary folder.
		assertEquals("temporary folder removed", 0, tmp.list().length);
	}

	/**
	 * Runs Application.main, answers the network error dialog as the user does, reports the main
	 * window and then closes it.
	 */
	public static class Driver
	{
		public static void main(String[] args) throws Exception
		{
			// Polls every 200 ms and disposes each showing modal dialog on the event thread,
			// standing in for the user dismissing the network error dialog; without it a modal
			// dialog could block startup.
			Thread okPresser = new Thread()
			{
				public void run()
				{
					while (true)
					{
						for (final Window w : Window.getWindows())
						{
							if (w instanceof Dialog && ((Dialog) w).isModal() && w.isShowing())
							{
								System.out.println("dialog closed: " + ((Dialog) w).getTitle());
								SwingUtilities.invokeLater(w::dispose);
							}
						}
						try
						{
							Thread.sleep(200);
						}
						catch (InterruptedException e)
						{
							return;
						}
					}
				}
			};
			// As a daemon thread it does not keep the JVM alive once shutdown ends.
			okPresser.setDaemon(true);
			okPresser.start();
			// Application.main must return after building the GUI, or the code below never runs.
			Application.main(args);
			final Application app = Application.getInstance();
			// The Swing state is read and the close is sent on the event thread, and invokeAndWait
			// holds main until that is done.
			SwingUtilities.invokeAndWait(() ->
			{
				JFrame frame = app.getGui().getAppFrame();
				System.out.println("window=" + frame.getTitle() + " shown=" + frame.isShowing() + " class="
						+ app.getAppSelectionManager().getSelectedClassPeriod() + " students="
						+ app.getAppSelectionManager().getSelectedClassPeriod().getStudents().size());
				// A WINDOW_CLOSING event takes the same path as the user closing the window, and
				// that path starts shutdown.
				frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
			});
			// shutdown exits the JVM
			Thread.sleep(30000);
			// This is reached only if shutdown did not exit within 30 seconds; exit code 2 then
			// fails the test's check for 0.
			System.exit(2);
		}
	}
}
