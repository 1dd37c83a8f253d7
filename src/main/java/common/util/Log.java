/*
 * Each call reopens the file in append mode and closes it again, so lines from earlier runs stay
 * in the file.
 */
package common.util;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Appends timestamped lines to dispose.log under java.io.tmpdir.
 */
public class Log {

	private static final File LOG_FILE = new File(System.getProperty("java.io.tmpdir"), "dispose.log");

	/**
	 * Synchronized so that lines from several threads never interleave. A failure to write goes
	 * only to standard error and is never thrown to the caller.
	 */
	public static synchronized void writelog(String message) {
		try {
			PrintWriter out = new PrintWriter(new FileWriter(LOG_FILE, true));
			out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ").format(new Date()) + message);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void writelog(Throwable e) {
		writelog(String.valueOf(e));
	}
}
