package com.ti.eps.nav.host.propertyManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ti.eps.nav.host.model.queue.ClassQueueHistoryElement;
import com.ti.eps.nav.host.model.roster.ClassPeriod;
import com.ti.eps.nav.host.model.roster.ClassPeriodName;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Test;

public class PropertyManagerTest
{
	/** Preferences and class folders set in one run are there after the next start. */
	@Test
	public void savedPropertiesAreReadBackAndEventsFired() throws Exception
	{
		File dataDir = Files.createTempDirectory("data").toFile();
		ClassPeriod algebra = new ClassPeriod(new ClassPeriodName("Algebra"), 0);
		PropertyManager pm = new PropertyManager(dataDir);
		final int[] fired = new int[1];
		pm.addPropertyManagerListener(new PropertyManagerListener()
		{
			public void teacherInClassViewChanged(PropertyManagerEvent e)
			{
				fired[0]++;
			}
		});
		pm.setTeacherInClassView(true);
		pm.setTeacherInClassView(true);
		assertEquals(1, fired[0]);
		assertEquals(new File(dataDir, "Algebra/Collect"), pm.getUnsolicitedFileLocation(algebra));
		pm.setUnsolicitedFileLocation(algebra, new File("/tmp/in"));
		pm.getApplicationProps().setProperty("main.size", "800,600");
		pm.saveAppProperties();

		PropertyManager next = new PropertyManager(dataDir);
		next.loadAllProps();
		assertTrue(next.isTeacherInClassView());
		assertEquals(new File("/tmp/in"), next.getUnsolicitedFileLocation(algebra));
		assertEquals("800,600", next.getApplicationProps().getProperty("main.size"));
		next.setUnsolicitedFileLocation(algebra, null);
		assertEquals(new File(dataDir, "Algebra/Collect"), next.getUnsolicitedFileLocation(algebra));
	}

	/** The table reads back, per model column, the view position it was moved to. */
	@Test
	public void tableSettingsUseTheKeysTheTablesRead()
	{
		PropertyManager pm = new PropertyManager(new File("."));
		pm.setFilesColumnOrder("A.order.", new int[] { 2, 0, 1 });
		pm.setFilesSortOrder("A.sort.", Arrays.asList("3,1", "1,-1"));
		pm.setFilesSortOrder("A.sort.", Arrays.asList("2,1"));
		Properties p = pm.getApplicationProps();
		assertEquals("0", p.getProperty("A.order.2"));
		assertEquals("1", p.getProperty("A.order.0"));
		assertEquals("2,1", p.getProperty("A.sort.0"));
		assertEquals(null, p.getProperty("A.sort.1"));
	}

	/** Recent files: newest first, no repeats, as the send wizard's list reads them. */
	@Test
	public void recentFilesPutLatestFirst()
	{
		PropertyManager pm = new PropertyManager(new File("."));
		ClassPeriod p1 = new ClassPeriod(new ClassPeriodName("P1"), 0);
		pm.addRecentHostFile(p1, ClassQueueHistoryElement.ACTION_SEND_FILE, "A|a.8xp");
		pm.addRecentHostFile(p1, ClassQueueHistoryElement.ACTION_SEND_FILE, "B|b.8xp");
		pm.addRecentHostFile(p1, ClassQueueHistoryElement.ACTION_SEND_FILE, "A|a.8xp");
		assertEquals("A|a.8xp,B|b.8xp", pm.getApplicationProps().getProperty("P1.recent.sent"));
	}
}
