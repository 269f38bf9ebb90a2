package com.ti.eps.scripting.engines.packages;

import com.ti.eps.nav.host.Application;
import com.ti.eps.scripting.engines.ScriptRunner;
import com.ti.eps.scripting.engines.python.PythonRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.python.core.PyString;

/**
 * Runs a script package: a zip archive of python scripts. The archive is unpacked into a folder
 * of the application's temporary directory (removed at shutdown), which goes first on the python
 * path so the scripts can import each other, and its main script {@link #MAIN_SCRIPT} is run.
 */
public class ScriptPackageRunner implements ScriptRunner {
    private static final Logger log = Logger.getLogger(ScriptPackageRunner.class.getName());

    /** The script of a package that is run. */
    public static final String MAIN_SCRIPT = "main.py"; //$NON-NLS-1$

    public void execute(InputStream inputStream) throws Throwable {
        // Each run unpacks into its own new folder, so packages run one after another do not
        // overwrite each other's files.
        File dir = Files.createTempDirectory(Application.getInstance().getTmpDir().toPath(),
                "script").toFile(); //$NON-NLS-1$
        ZipInputStream zip = new ZipInputStream(inputStream);
        for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
            File file = new File(dir, entry.getName());
            if (entry.isDirectory()) {
                file.mkdirs();
                continue;
            }
            // Parents are created because an archive may list a file before its folder entry, or
            // without one.
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[4096];
                // Reads to the end of the current entry only; the stream reports the end of each
                // entry, not of the whole archive.
                for (int n = zip.read(buffer); n > 0; n = zip.read(buffer)) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        }
        log.info("running script package unpacked in " + dir); //$NON-NLS-1$

        PythonRunner runner = new PythonRunner();
        // The folder goes in through repr as a python string literal, so backslashes and quotes in
        // the path survive.
        runner.execute("import sys\nsys.path.insert(0, " //$NON-NLS-1$
                + new PyString(dir.getAbsolutePath()).__repr__() + ")"); //$NON-NLS-1$
        // Runs in the same interpreter, so the path inserted above is in effect for the main
        // script and its imports.
        runner.executeFile(new File(dir, MAIN_SCRIPT));
    }
}
