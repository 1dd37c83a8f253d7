/*
 * Shows the progress of a disposal run and doubles as its progress handler. panelActivate prepares
 * the packs for the current disposeMode and passes this panel to the frame's install call. The
 * handler methods then drive the display: startAction sizes the bar, each progress call advances
 * it one step on the Swing thread, emitError records failure, and stopAction greys the display,
 * sets validated and unlocks Next.
 */
package emo.inl.eioxpack.gui.panels;

import common.appsole.UserConfigInfo;
import common.data.GUIDisposeData;
import common.data.SharedAttr;
import common.ui.AbstractUIProgressHandler;
import common.ui.LabelFactory;
import common.ui.ResourceManager;
import common.util.DefaultFont;
import common.util.OsVersion;

import emo.inl.eioxpack.gui.DisposerFrame;
import emo.inl.eioxpack.gui.EioxPanel;

import java.awt.Dimension;
import java.lang.reflect.InvocationTargetException;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Panel which shows the progression of the disposal.
 **/

public class DisposePanel extends EioxPanel implements AbstractUIProgressHandler
{
	
	private static final long serialVersionUID = 181391423918270013L;
	
	/**
	 * Static instruction text; reInitGUIText reloads it in the current language.
	 */
	protected JLabel tipLabel;
	
	/**
	 * Starts as a single space. It then shows the trimmed message of the latest progress call, or
	 * the text passed to emitError.
	 */
	protected JLabel pathLabel;
	
	/**
	 * label which shows the overall operation (pre/pre/post/post action)
	 **/
	protected JLabel overallOpLabel;
	
	/**
	 * the progression bar itself
	 **/
	protected JProgressBar progressBar;
	
	/**
	 * is already validated ?
	 **/
	private volatile boolean validated = false;
	
	/**
	 * The queued Swing task reads this field and packName when it runs, not the arguments that
	 * were passed to progress.
	 */
	private String message;
	
	private String packName;
	
	/**
	 * Constructor.
	 * 
	 * @param parent
	 * @param idata
	 **/
	public DisposePanel(DisposerFrame parent, GUIDisposeData idata)
	{
		super(parent, idata);
		// Null layout: every child is placed with setBounds, and all of them are added to the
		// background label rather than to the panel itself.
		this.setLayout(null);
		setBounds(0, 0, parent.getFrameWidth(), parent.getInsPanelHeight());
		ImageIcon backgroundImage = null;
		
		try {
			ResourceManager rm = ResourceManager.getInstance();
			
			try {
				// The image is looked up first under its bare key and, if that throws, under the
				// key with a .png suffix. If both fail the stack trace is printed and
				// backgroundImage stays null.
				backgroundImage = rm.getImageIconResource("Installer.image.0");
			} catch (Exception e) {
				backgroundImage = rm.getImageIconResource("Installer.image.0.png");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		JLabel backgroundLabel = LabelFactory.create(backgroundImage);
		backgroundLabel.setBounds(0, 0, parent.getFrameWidth(), parent.getInsPanelHeight());
		this.add(backgroundLabel);
		
		tipLabel = LabelFactory.create(parent.langpack.getString("DisposePanel.tip"));
		tipLabel.setBounds(60, 170, 300, 30);
		tipLabel.setHorizontalAlignment(SwingConstants.LEFT);
		backgroundLabel.add(tipLabel);
		
		pathLabel = LabelFactory.create(" ", SwingConstants.TRAILING);
		pathLabel.setHorizontalAlignment(SwingConstants.LEFT);
		
		pathLabel.setBounds(60, 200, 500, 25);
		backgroundLabel.add(pathLabel);
		
		// The range is 0..100 until startAction sets the maximum. With the string painted, the
		// pack name set by progress replaces the percentage text.
		progressBar = new JProgressBar();
		progressBar.setStringPainted(true);
		progressBar.setString("");
		progressBar.setValue(0);
		progressBar.setBounds(60, 240, 500, 20);
		backgroundLabel.add(progressBar);
	}
	
	@Override
	public boolean isValidated()
	{
		return this.validated;
	}
	
	/**
	 * Hides the frame's button and sets the bar range to 0..max; name is not used. Each progress
	 * call adds one, so with max 10 the bar is full after ten calls.
	 */
	public void startAction(String name, int max)
	{
		this.parent.hideButton();
		
		this.progressBar.setMinimum(0);
		this.progressBar.setMaximum(max);
	}
	
	@Override
	public void emitError(String title, String error)
	{
		this.pathLabel.setText(error);
		// FinishPanel reads this flag to choose between the success text and the failure text. The
		// title argument is ignored, and the dialog uses the localized error title instead.
		this.idata.installSuccess = false;
		
		JOptionPane.showMessageDialog(this, error, parent.langpack.getString("installer.error"), JOptionPane.ERROR_MESSAGE);
	}
	
	public void stopAction()
	{
		this.parent.lockPrevButton();
		// This final progress call adds one more step to the bar and shows the finished text as
		// the bar string.
		this.progress(" ", parent.langpack.getString("DisposePanel.finished"));
		this.progressBar.setEnabled(false);
		this.pathLabel.setEnabled(false);
		// Set before Next is unlocked, so isValidated already reports true once the user can press
		// Next.
		this.validated = true;
		
		// Next becomes the default button only when this panel is not the last entry in
		// idata.panels.
		if (idata.panels.indexOf(this) != idata.panels.size() - 1)
			this.parent.getRootPane().setDefaultButton(this.parent.getNextButton());
		
		this.parent.unlockNextButton();
		// mode 3: uninstall
		if (SharedAttr.disposeMode == 3)
			this.parent.getQuitButton().setEnabled(false);
	}
	
	public void nextStep(String packName, int stepno, int max)
	{}
	
	public void progress(String msg, String pack)
	{
		// The arguments are stored in fields that the Runnable below reads later.
		this.message = msg;
		this.packName = pack;
		final Runnable doProgress = new Runnable() {
			@Override
			public void run()
			{
				synchronized (progressBar)
                {
                    // Every call advances the bar by exactly one step, whatever the message.
                    progressBar.setValue(progressBar.getValue() + 1);
                    progressBar.setString(packName);
                }
                pathLabel.setText(message.trim());
            }
        };
		
		// invokeAndWait runs the update on the Swing event thread but cannot be called from that
		// thread itself. Calling it from a fresh thread lets progress be called from any thread,
		// and the caller does not block.
		ProgressThread pthread = new ProgressThread() {
			@Override
			public void run()
			{
				try {
					SwingUtilities.invokeAndWait(doProgress);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		};
		pthread.start();
	}
	
	/**
	 * Base thread type with an empty run; progress overrides run in an anonymous subclass.
	 */
	class ProgressThread extends Thread
    {
		
		public ProgressThread()
		{}
		
		@Override
		public void run()
		{}
	}
	
	/**
	 * activate the panel
	 */
	@Override
	public void panelActivate()
	{
		// Marks disposal as under way before any pack configuration runs.
		this.idata.isBeingDispose = true;
		Dimension dim = super.parent.getPanelsContainerSize();
		// Width becomes three quarters of the container, height a fixed 150. For example, a
		// 640-wide container gives 640 - 160 = 480.
		dim.width -= dim.width / 4;
		dim.height = 150;
		this.setMinimumSize(dim);
		this.setMaximumSize(dim);
		this.setPreferredSize(dim);
		// Next stays locked until stopAction unlocks it.
		this.parent.lockNextButton();
		
		if (idata.isNewInstallMode())
		{
			// In new-install mode, pack selection is configured only for modes 4 and 5.
			if (SharedAttr.disposeMode == 4 || SharedAttr.disposeMode == 5)
			{
				this.idata.configSelectedPacksForNewType(SharedAttr.disposeMode);
			}
		} 
		else
		{//modify/uninstall mode
			if (OsVersion.IS_LINUX)// on Linux, EIO must not be running while it is being removed.
			{
				// If either check is true, a message is shown and the process exits with status 0
				// without disposing anything.
				if (UserConfigInfo.getInstance().isEIORunning() || UserConfigInfo.getInstance().isEIOFileConvertRunning())
				{// EIO is running or EIO FileConvert is transforming files.
					JOptionPane.showMessageDialog(this, parent.langpack.getString("uninstaller.quit.eio.info"), parent.langpack.getString("installer.warning"), JOptionPane.ERROR_MESSAGE);
					System.exit(0);
				}
			}
			
			// In the other branch, pack configuration runs only for modes 1 and 2, after the Linux
			// running check.
			if (SharedAttr.disposeMode == 1 || SharedAttr.disposeMode == 2)
			{
				this.idata.configPacksForModifyType(SharedAttr.disposeMode);
			}
		}
		
		// Runs last, after the pack configuration above.
		parent.install(this);
	}
	
	/**
	 * reinit GUI Text when language is changed.
	 */
	@Override
	public void reInitGUIText()
	{
		// Only the tip text is reloaded here. The bar font changes only when idata reports a font
		// change.
		tipLabel.setText(parent.langpack.getString("DisposePanel.tip"));
		tipLabel.setFont(DefaultFont.getFont());
		
		if (idata.isFontChanged())
		{
			progressBar.setFont(DefaultFont.getFont());
		}
	}
}
