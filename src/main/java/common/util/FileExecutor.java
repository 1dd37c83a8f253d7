package common.util;

import common.ui.AbstractUIProgressHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Runs external programs: one command with its output, or the executable files of the packs.
 */
public class FileExecutor {

	/** ExecutableFile objects to run; null for a command executor. */
	private ArrayList files;

	/** An executor for executeCommand. */
	public FileExecutor() {
	}

	/** An executor for executeFiles, running these ExecutableFile objects. */
	public FileExecutor(ArrayList files) {
		this.files = files;
	}

	/**
	 * Runs params (the program, then its arguments) and waits for it. Puts its standard output in
	 * output[0] and its error output in output[1]; returns its exit code, -1 when it could not run.
	 */
	public int executeCommand(String[] params, String[] output) {
		try {
			Process process = Runtime.getRuntime().exec(params);
			// The error stream is drained on its own thread while this one reads standard output,
			// so a full pipe on either side cannot stall the program.
			StreamReader err = new StreamReader(process.getErrorStream());
			err.start();
			output[0] = new String(process.getInputStream().readAllBytes());
			// After join, err.text is visible here; it is null when reading failed.
			err.join();
			output[1] = err.text;
			return process.waitFor();
		} catch (Exception e) {
			Log.writelog(e);
			return -1;
		}
	}

	/**
	 * Runs each file (path and argList), made executable first, and waits for it. The files
	 * carry no stage: all run whatever currentStage is. Returns 0 when all end with 0, else the
	 * number of files that failed (each is logged); handler is not used.
	 */
	public int executeFiles(int currentStage, AbstractUIProgressHandler handler) {
		int failed = 0;
		for (int i = 0; i < files.size(); i++) {
			ExecutableFile ef = (ExecutableFile) files.get(i);
			// The second argument false sets execute permission for everyone, not only the owner;
			// the result is not checked.
			new File(ef.path).setExecutable(true, false);
			ArrayList cmd = new ArrayList();
			cmd.add(ef.path);
			if (ef.argList != null)
				cmd.addAll(ef.argList);
			String[] output = new String[2];
			// A file that cannot be started counts as failed with code -1.
			int code = executeCommand((String[]) cmd.toArray(new String[cmd.size()]), output);
			if (code != 0) {
				Log.writelog(ef.path + " ended with " + code + "\n" + output[0] + output[1]);
				failed++;
			}
		}
		return failed;
	}

	/** Reads a stream to its end in its own thread, so that a full pipe cannot block the program. */
	private static class StreamReader extends Thread {
		private InputStream in;
		private String text;

		StreamReader(InputStream in) {
			this.in = in;
		}

		public void run() {
			try {
				text = new String(in.readAllBytes());
			} catch (IOException e) {
				Log.writelog(e);
			}
		}
	}
}
