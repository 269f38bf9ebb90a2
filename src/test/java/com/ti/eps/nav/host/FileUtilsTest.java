/*
 * Tests FileUtils' recursive delete and its collision-free naming.
 */
package com.ti.eps.nav.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class FileUtilsTest
{
	/** Shutdown removes the temporary folder with everything in it. */
	@Test
	public void deletesWholeTree() throws Exception
	{
		File tmp = Files.createTempDirectory("N2O-").toFile();
		// The nested folder and files check that deletion goes below the top level.
		new File(tmp, "a/b").mkdirs();
		new File(tmp, "a/b/c.8xp").createNewFile();
		new File(tmp, "d.txt").createNewFile();
		FileUtils.deleteDirTree(tmp);
		assertFalse(tmp.exists());
	}

	/** A collected file never overwrites one already there. */
	@Test
	public void uniqueNameKeepsExtension() throws Exception
	{
		File dir = Files.createTempDirectory("collect").toFile();
		File f = new File(dir, "Doe_Jane-L1.8xl");
		// A name not yet taken comes back unchanged.
		assertEquals(f, FileUtils.generateUniqueFilename(f));
		f.createNewFile();
		new File(dir, "Doe_Jane-L1(1).8xl").createNewFile();
		// With the base name and (1) taken, the counter moves to (2), inserted before the
		// extension.
		assertEquals(new File(dir, "Doe_Jane-L1(2).8xl"), FileUtils.generateUniqueFilename(f));
	}
}
