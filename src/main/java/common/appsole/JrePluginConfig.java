package common.appsole;

import common.data.DisposeData;
import common.util.FileExecutor;
import common.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Sets up and removes the browser plug-in of the product's Java runtime.
 */
public class JrePluginConfig {

	private DisposeData idata;

	public JrePluginConfig(DisposeData idata) {
		this.idata = idata;
	}

	/** Runs "command -install" or "command -uninstall" when the command file exists. */
	public void configPluginWin(boolean install, String command) {
		// A missing command is only logged, so the caller goes on either way.
		if (!new File(command).exists()) {
			Log.writelog(command + " not found");
			return;
		}
		new FileExecutor().executeCommand(new String[] { command, install ? "-install" : "-uninstall" }, new String[2]);
	}

	/**
	 * Removes, from /usr/lib/mozilla/plugins and $HOME/.mozilla/plugins, the symbolic links that
	 * point into <installPath>/Jre.
	 */
	public void unConfigPlugin() {
		// Absolute and normalized to match the resolved targets. Path.startsWith compares whole
		// name elements, so a sibling such as JreX does not match.
		Path jre = new File(idata.getInstallPath(), "Jre").toPath().toAbsolutePath().normalize();
		String[] dirs = { "/usr/lib/mozilla/plugins", System.getenv("HOME") + "/.mozilla/plugins" };
		for (int i = 0; i < dirs.length; i++) {
			File[] files = new File(dirs[i]).listFiles();
			// listFiles gives null for a missing or unreadable folder, which is skipped.
			if (files == null)
				continue;
			for (int j = 0; j < files.length; j++) {
				Path link = files[j].toPath();
				if (!Files.isSymbolicLink(link))
					continue;
				try {
					// A relative target is resolved against the link's folder; only the link is
					// deleted, never what it points to.
					Path target = link.toAbsolutePath().getParent().resolve(Files.readSymbolicLink(link)).normalize();
					if (target.startsWith(jre))
						Files.delete(link);
				} catch (IOException e) {
					Log.writelog(e);
				}
			}
		}
	}
}
