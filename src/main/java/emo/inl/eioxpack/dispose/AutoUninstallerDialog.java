package emo.inl.eioxpack.dispose;

import common.appsole.DelEioOtherFile;
import common.appsole.PreFinishConfig;
import common.data.DisposeData;
import common.ui.LabelFactory;
import common.util.IoHelper;
import common.util.Log;

import java.awt.BorderLayout;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Removes the previous release as an uninstall does (its file associations, the files of its
 * dispose log, its desktop links and templates, the files the finish step wrote, then its empty
 * folders, the info folder and its "1.31Linux" info file) while a non-modal dialog shows the
 * progress.
 */
public class AutoUninstallerDialog extends JDialog {

	private DisposeData data;

	private JProgressBar progressBar;

	public AutoUninstallerDialog(DisposeData data) {
		// Non-modal, so autoUninstaller keeps running while the dialog shows.
		super((java.awt.Frame) null, data.langpackMap.getString("AutoUninstallerDialog.title"), false);
		this.data = data;
		// The close box does nothing; the dialog closes only through dispose at the end.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		progressBar = new JProgressBar();
		progressBar.setStringPainted(true);
		JPanel content = new JPanel(new BorderLayout(10, 10));
		content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		content.add(LabelFactory.create(data.langpackMap.getString("AutoUninstallerDialog.message")),
				BorderLayout.NORTH);
		content.add(progressBar, BorderLayout.CENTER);
		setContentPane(content);
		pack();
		setSize(Math.max(getWidth(), 400), getHeight());
		setLocationRelativeTo(null);
	}

	/** Removes the previous release on the calling thread (not the event thread), then closes the dialog. */
	public void autoUninstaller() {
		data.setAutoUninstallMode(true);
		// Shown through the event thread, since this method runs on another thread; every progress
		// update below goes the same way.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				setVisible(true);
			}
		});

		// line 1 of the previous release's info file is its install path
		File infoFile = new File((String) data.info.getInstallInfoMap().get("1.31Linux"));
		String installedPath = null;
		try {
			BufferedReader reader = new BufferedReader(new FileReader(infoFile));
			installedPath = reader.readLine();
			reader.close();
		} catch (Exception e) {
			Log.writelog(e);
		}
		// the uninstall steps below work on the install path: the previous release's until the end
		String newInstallPath = data.getInstallPath();
		// When the info file could not be read, the new install path stays in place and the steps
		// that need installedPath are skipped.
		if (installedPath != null)
			data.setInstallPath(installedPath);
		DelEioOtherFile.handleGnomePref(data);

		try {
			final ArrayList files = IoHelper.getDisposeLogFilesList(data);
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					progressBar.setMaximum(files.size());
				}
			});
			for (int i = 0; i < files.size(); i++) {
				// folders are left to the empty-folder cleanup below
				File file = new File(String.valueOf(files.get(i)));
				if (file.isFile() && !file.delete())
					Log.writelog("could not delete " + file);
				// A final copy of i for the Runnable, which may run after the loop has moved on.
				final int done = i + 1;
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						progressBar.setValue(done);
					}
				});
			}
		} catch (Exception e) {
			Log.writelog(e);
		}

		try {
			if (installedPath != null) {
				DelEioOtherFile.handleDeskLink(data);
				new PreFinishConfig(data).undoPreFinishConfig();
				DelEioOtherFile.delFile(data);
				IoHelper.cleanupEmptyDirs(new File(installedPath), null);
			}
		} catch (Exception e) {
			Log.writelog(e);
		}
		// Restored even when a step above failed, because each step's exceptions are caught.
		data.setInstallPath(newInstallPath);
		try {
			IoHelper.delGUIDFile(data, data.variables.getProperty("EIOXPACK_INFO_DIR"));
		} catch (Exception e) {
			Log.writelog(e);
		}
		// Deleted even when its first line could not be read.
		if (!infoFile.delete())
			Log.writelog("could not delete " + infoFile);
		Log.writelog("The previous version has been uninstalled.");
		dispose();
	}
}
