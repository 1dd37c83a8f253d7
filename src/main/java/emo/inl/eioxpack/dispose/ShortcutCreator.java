package emo.inl.eioxpack.dispose;

import common.data.DisposeData;
import common.data.Pack;
import common.data.ShortcutData;
import common.system.Housekeeper;
import common.system.Shortcut;
import common.system.WindowsShortcut;
import common.util.IoHelper;
import common.util.Log;
import common.util.OsConstraint;
import common.util.VariableSubstitutor;

import emo.inl.eioxpack.gui.DisposerFrame;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.Vector;

import net.n3.nanoxml.NonValidator;
import net.n3.nanoxml.StdXMLBuilder;
import net.n3.nanoxml.StdXMLParser;
import net.n3.nanoxml.StdXMLReader;
import net.n3.nanoxml.XMLElement;
import net.n3.nanoxml.XMLWriter;

/**
 * 创建快捷方式.
 * 
 *
 */
public class ShortcutCreator {
    
    /**
     * Null when built by the no-arg constructor; only unit-test mode skips every use of it.
     */
    protected DisposeData idata;
    
    /** 父窗口. */
    protected DisposerFrame parent;

    /**Unit test mode. */
    private boolean bUnitTest = false;

    /** shortcuts spec file. */
    private static final String SPEC_FILE_NAME = "shortcutSpec.xml";

    /** element tag. */
    private static final String SPEC_KEY_PROGRAM_GROUP = "programGroup";

    /** shortcut tag. */
    private static final String SPEC_KEY_SHORTCUT = "shortcut";

    /** packs tag. */
    private static final String SPEC_KEY_PACKS = "createForPack";

    /* attributes of the programGroup tag */
    /** element key value. */
    private static final String SPEC_ATTRIBUTE_DEFAULT_NAME = "defaultName";

    /** location key value. */
    private static final String SPEC_ATTRIBUTE_LOCATION = "location";

    /* attributes of the shortcut tag */
    /** name key value. */
    private static final String SPEC_ATTRIBUTE_NAME = "name";
    
    /** subgroup key value. */
    private static final String SPEC_ATTRIBUTE_SUBGROUP = "subgroup";
    
    /** description key value. */
    private static final String SPEC_ATTRIBUTE_DESCRIPTION = "description";

    /** target key value. */
    private static final String SPEC_ATTRIBUTE_TARGET = "target";
    
    /** command line key value. */
    private static final String SPEC_ATTRIBUTE_COMMAND = "commandLine";
    
    /** icon file key value. */
    private static final String SPEC_ATTRIBUTE_ICON = "iconFile";
    
    /** icon index key value. */
    private static final String SPEC_ATTRIBUTE_ICON_INDEX = "iconIndex";
    
    /** working directory key value. */
    private static final String SPEC_ATTRIBUTE_WORKING_DIR = "workingDirectory";
    
    /** desktop key value. */
    private static final String SPEC_ATTRIBUTE_DESKTOP = "desktop";
    
    /** applications key value. */
    private static final String SPEC_ATTRIBUTE_APPLICATIONS = "applications";
    
    /** start menu key value. */
    private static final String SPEC_ATTRIBUTE_START_MENU = "startMenu";
    
    /** spec attribute startup key value. */
    private static final String SPEC_ATTRIBUTE_STARTUP = "startup";    
    
    /** program group key value. */
    private static final String SPEC_ATTRIBUTE_PROGRAM_GROUP = "programGroup";
    
    /* Constants for the location attribute */
    /** application key. */
    private static final String SPEC_VALUE_APPLICATIONS = "applications";
    
    /** start menu key value. */
    private static final String SPEC_VALUE_START_MENU = "startMenu";

    /* values read from the spec file */
    /** shortcut spec. */
    private XMLElement spec;
    
    /** shortcuts group default name. */
    String programGroupDefaultName;
    
    /** shorcuts group location.*/
    String location = null;
    
    /** shortcuts group. */
    private int groupLocation;
    
    /** create desktop shortcuts. */
    private boolean hasDesktopShortcuts = false;
    
    /** shotcut list. */
    private Vector shortcuts = new Vector();
    
    /** created shortcut file list. for uninstaller. */
    private Vector files = new Vector();
    
    /** shortcut. */
    private Shortcut shortcut;
    
    /** shortcuts to create. */
    private boolean shortcutsToCreate = false;
    
    /** has shortcut spec. */
    private boolean haveShortcutSpec = false;
    
    /** 默认构造函数. */
    public ShortcutCreator() {
        InputStream result = null;

            try {
                result = getClass().getResourceAsStream("/res/" + SPEC_FILE_NAME);
                if (result == null)
                {
                    haveShortcutSpec = false;
                    // Without a spec, shortcut stays null, so doCreateShortcuts creates nothing
                    // and raises no error.
                    return;
                }
                readShortcutSpec(result);
                shortcut = new WindowsShortcut();
                shortcut.initialize(1, "-");
            }
            catch (Exception e) {
                e.printStackTrace();
            }
    }
    
    /**
     * 构造函数.
     * 
     * @param idata
     * 		快捷方式所在卸载类.
     */
    public ShortcutCreator(DisposeData idata) {
        try {
        	this.idata = idata;
            // Seek the shortcut specification file
            InputStream result = getClass().getResourceAsStream("/res/" + SPEC_FILE_NAME);
            if (result == null) {
                haveShortcutSpec = false;
                // Caught just below; the instance is left with no spec and a null shortcut, which
                // makes doCreateShortcuts a no-op.
                throw new Exception("not found " + SPEC_FILE_NAME);
            }
            readShortcutSpec(result);
            shortcut = new WindowsShortcut();
            shortcut.initialize(1, "-");
        }
        catch (Exception e) {
            e.printStackTrace();
            // Do nothing.
        }
    }
    
    /**
     * do create shortcuts.
     */
    public void doCreateShortcuts() {
        // Analyze shortcut spec
        analyzeShortcutSpec();
        // Create the shortcuts if specified
        createShortcuts();
        // And add the shortcuts to the uninstaller
        if (!bUnitTest)
            addToUninstaller();
        return;
    }


    //////////////////////////////////////////////////////////////////////////
    // Internal methods
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Reads shortcut spec XML file from the given input stream.
     *
     * @param input
     *            input stream from the file
     */
    private void readShortcutSpec(InputStream input) throws Exception {
        StdXMLParser parser = new StdXMLParser();
        parser.setBuilder(new StdXMLBuilder());
        parser.setValidator(new NonValidator());
        parser.setReader(new StdXMLReader(input));
        spec = (XMLElement) parser.parse();
        input.close();
        // Set only after a successful parse, so a malformed spec counts as having none.
        haveShortcutSpec = true;
        return;
    }

    /**
     * Creates shortcuts.
     */
    private void createShortcuts() {
        if (shortcut == null) return;
        for (int i = 0; i < shortcuts.size(); i++) {
            ShortcutData data = (ShortcutData) shortcuts.elementAt(i);
            try
            {
                shortcut.setLinkName(data.name);
                shortcut.setLinkType(data.type);
                shortcut.setArguments(data.commandLine);
                shortcut.setDescription(data.description);
                shortcut.setTargetPath(data.target);
                shortcut.setWorkingDirectory(data.workingDirectory);
                shortcut.setIconLocation(data.iconFile, data.iconIndex);
                // The shortcut object is reused, so the group is reset to "" for entries outside
                // the group; otherwise the previous entry's group would carry over.
                if (data.addToGroup)
                    shortcut.setProgramGroup(programGroupDefaultName);
                else
                    shortcut.setProgramGroup("");
                try
                {
                    shortcut.save();
                    String fileName = shortcut.getFileName();
                    // Failures are caught per shortcut, so one bad entry does not stop the rest.
                    files.add(0, fileName); // Save for uninstaller
                    File file = new File(fileName);
                    File base = new File(shortcut.getBasePath());
                    // Create all intermediate folders in the uninstaller list
                    Vector intermediates = new Vector();
                    // Walks up from the link to the platform base path, collecting the folders
                    // created in between. If the walk reaches the root without meeting the base,
                    // none are recorded.
                    while ((file = file.getParentFile()) != null && !file.equals(base))
                        intermediates.add(file);
                    if (file != null)
                    {
                        Iterator iter = intermediates.iterator();
                        while (iter.hasNext())
                        {
                            // Inserting at the front puts outer folders first: for base/G/S/x.lnk
                            // the list becomes [G, S, ...].
                            files.add(0, iter.next().toString());
                        }
                    }
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                }
            } catch (Throwable e) {
                Log.writelog(e);
            }
            


        }


    }

    /**
     * Analyzes he shortcut specification an creates internal shortcut
     * definitions at runtime.
     */
    private void analyzeShortcutSpec() {
        // With no spec, nothing is queued and createShortcuts loops over an empty list.
        if (!haveShortcutSpec) {
            shortcutsToCreate = false;
            return;
        }


        XMLElement group = spec.getFirstChildNamed(SPEC_KEY_PROGRAM_GROUP);
        hasDesktopShortcuts = false;
        if (group != null) {
            programGroupDefaultName = group.getAttribute(SPEC_ATTRIBUTE_DEFAULT_NAME, "");
            location = group.getAttribute(SPEC_ATTRIBUTE_LOCATION, SPEC_VALUE_APPLICATIONS);
            
        } else {
            programGroupDefaultName = "";
            location = SPEC_VALUE_APPLICATIONS;
            
        }
        

        // A location other than these two values leaves groupLocation at 0.
        if (location.equals(SPEC_VALUE_APPLICATIONS)) {
            groupLocation = 1;
        } else if (location.equals(SPEC_VALUE_START_MENU)) {
            groupLocation = 2;
        }

        VariableSubstitutor substitutor = null;
        // In unit-test mode idata may be null, so paths are kept unsubstituted.
        if( ! bUnitTest )
            substitutor = new VariableSubstitutor(idata.getVariables());
        
        Vector shortcutSpecs = spec.getChildrenNamed(SPEC_KEY_SHORTCUT);
        for (int i = 0; i < shortcutSpecs.size(); i++) {
            XMLElement shortcutSpec = (XMLElement) shortcutSpecs.elementAt(i);
            /*
             * Test the current used OS with the the operating system requirements.
             * Skip element if none of the given constraints matches.
             */
            if (!OsConstraint.oneMatchesCurrentSystem(shortcutSpec))
                continue;
            ShortcutData data = new ShortcutData();
            data.name = shortcutSpec.getAttribute(SPEC_ATTRIBUTE_NAME);
            // process the subgroup attribute.
            data.subgroup = shortcutSpec.getAttribute(SPEC_ATTRIBUTE_SUBGROUP);

            data.description = shortcutSpec.getAttribute(SPEC_ATTRIBUTE_DESCRIPTION, "");

            String temp = IoHelper
                    .fixSeparatorChar(shortcutSpec.getAttribute(SPEC_ATTRIBUTE_TARGET,
                    ""));
            if( ! bUnitTest )
                data.target = substitutor.substitute(temp, null);
            else
                data.target = temp;
            
            temp = shortcutSpec.getAttribute(SPEC_ATTRIBUTE_COMMAND, "");
            if( ! bUnitTest )
                data.commandLine = substitutor.substitute(temp, null);
            else
                data.commandLine = temp;
            temp = IoHelper.fixSeparatorChar(shortcutSpec.getAttribute(SPEC_ATTRIBUTE_ICON, ""));
            if( ! bUnitTest )
                data.iconFile = substitutor.substitute(temp, null);
            else
                data.iconFile = temp;
            // iconIndex must be a decimal integer; when it is absent, index 0 is used.
            data.iconIndex = Integer.parseInt(shortcutSpec.getAttribute(
                    SPEC_ATTRIBUTE_ICON_INDEX, "0"));
            temp = IoHelper.fixSeparatorChar(
                   shortcutSpec.getAttribute(SPEC_ATTRIBUTE_WORKING_DIR, ""));
            if( ! bUnitTest )
                data.workingDirectory = substitutor.substitute(temp, null);
            else
                data.workingDirectory = temp;
            // Check if the name or at least the target is set. Otherwise
            // ignore this shortcut.
            if ((data.name == null) || (data.target == null)) {
                continue;
            }
            // check if shortcut is wanted, depending on installed packs
            Vector packs = shortcutSpec.getChildrenNamed(SPEC_KEY_PACKS);
            // Skipped when createForPack elements exist but none names a selected pack.
            if (!shortcutRequiredFor(packs)) {
                continue;
            }
            // Decide depending on the attributes, what shortcuts have to be
            // created. 
            if (IoHelper.attributeIsTrue(shortcutSpec, SPEC_ATTRIBUTE_DESKTOP)) {
                hasDesktopShortcuts = true;
                data.addToGroup = false;
                data.type = 3;
                // One spec entry can yield up to five shortcuts. The same data object is reused,
                // so each entry is cloned to keep its own type and group flag.
                shortcuts.add(data.clone());
                

            }
            if (IoHelper.attributeIsTrue(shortcutSpec, SPEC_ATTRIBUTE_APPLICATIONS)) {
                data.addToGroup = false;
                data.type = 1;
                shortcuts.add(data.clone());
                
            }
            if (IoHelper.attributeIsTrue(shortcutSpec, SPEC_ATTRIBUTE_START_MENU)) {

                data.addToGroup = false;
                data.type = 2;
                shortcuts.add(data.clone());
            }
            if (IoHelper.attributeIsTrue(shortcutSpec, SPEC_ATTRIBUTE_STARTUP)) {
                data.addToGroup = false;
                data.type = 4;
                shortcuts.add(data.clone());
            }
            // Program group entries share type 1 with applications entries and differ only by
            // addToGroup.
            if (IoHelper.attributeIsTrue(shortcutSpec, SPEC_ATTRIBUTE_PROGRAM_GROUP)) {
                data.addToGroup = true;
                data.type = 1;
                shortcuts.add(data.clone());
            }

        }
        if (shortcuts.size() > 0) {
            shortcutsToCreate = true;
        }
    }


    /**
     * Returns true if the configuration require to install the shortcut,
     * depending on the installed packs. If no CreateForPack elements
     * are specified, the shortcut will always be created. If one of
     * the elements matches one of the selected packs, the shortcut will
     * be created.
     *
     * @param packs elements of the configuration
     * @return false if shortcut shall be not be created
     */
    private boolean shortcutRequiredFor(Vector packs)
    {
        if (bUnitTest) return (true); // Install all shortcuts for test
        // Without createForPack elements the shortcut is wanted for any selection.
        if (packs.size() == 0) return (true);
        // At least one selected pack must match to the specified names.
        for (int i = 0; i < idata.selectedPacks.size(); i++)
        {
            String selected = ((Pack)idata.selectedPacks.get(i)).name;
            for (int k = 0; k < packs.size(); k++)
            {
                // Matching uses the pack name, not its id; a createForPack element without a name
                // never matches.
                String required = ((XMLElement)packs.elementAt(k)).getAttribute("name", "");
                if (selected.equals(required)) return (true);
            }
        }
        return (false);
    }

    /**
     * Adds the generated shortcuts to the uninstaller list.
     */
    private void addToUninstaller() {
        File log = new File(idata.variables.getProperty("EIOXPACK_INFO_DIR")
           .concat(File.separator).concat("disposelog.xml"));
        StdXMLParser parser = new StdXMLParser();
        parser.setBuilder(new StdXMLBuilder());

        try {
            FileInputStream in = new FileInputStream(log);
            parser.setReader(new StdXMLReader(in));
            parser.setValidator(new NonValidator());
            XMLElement data = (XMLElement) parser.parse();
            in.close();
            // The log needs at least one pack element. Without one, the exception is caught before
            // the file is reopened, so the log is left unchanged.
            XMLElement firstChild = data.getFirstChildNamed("pack");

            for (int i = 0; i < files.size(); i++) {
                XMLElement file = new XMLElement("file");
                file.setAttribute("name", (String) files.elementAt(i));
                firstChild.addChild(file);
            }

            // The whole log is rewritten, with the shortcut entries appended under the first pack.
            FileOutputStream fos = new FileOutputStream(log);
            XMLWriter writer = new XMLWriter(fos);
            writer.write(data);
            fos.close();
            fos.flush();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return;
    }
    
    /**
     * 
     * 快捷方式测试函数.
     * 
     * @param args 指定参数
     */
    public static void main(String[] args) {
        ShortcutCreator creator = new ShortcutCreator();
        // Unit-test mode bypasses every use of idata, which this constructor leaves null.
        creator.setBUnitTest(true);
        creator.getCurrentPath();
        creator.doCreateShortcuts();
        return;
    }
    
    /**
     * Gets the install directory
     * 
     * @return current path .
     */
    public String getCurrentPath() {
        String className = getClass().getName();
        int pos = className.lastIndexOf('.');
        className = className.substring(pos + 1) + ".class";
        String path = (getClass().getResource(className)).toString();
        path = path.substring(path.indexOf(":")+1);
        if (path.indexOf("!") != -1) // installer or uninstalle
            path = path.substring(1, path.lastIndexOf("/dispose.jar"));
        else
            path = path.substring(1,path.lastIndexOf(
                    "/emo/inl/eioxpack/dispose/ShortcutCreator.class"));
        try {
            // Decoding turns URL escapes such as %20 back into path characters. A decode failure
            // shuts the process down.
            path = URLDecoder.decode(path, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            Housekeeper.getInstance().shutDown(-1); // wrong code issue, can't continue
        }

        return path;
    }

    public boolean isBUnitTest() {
        return bUnitTest;
    }

    public void setBUnitTest(boolean unitTest) {
        bUnitTest = unitTest;
    }

}
