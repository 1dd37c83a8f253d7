/*
 * Prepares the shared DisposeData for an installer run, and leaves fonts, language packs and
 * version checks to subclasses. initData is the single entry point and fixes the order of work. It
 * first loads the serialized resources and builds the pack lists, variables and local paths. It
 * then chooses the install mode from marker files and runs the subclass hooks. Finally it takes
 * the pack selection either from an existing disposelog.xml or from the minimum and typical flags.
 * Every step reads and writes the one DisposeData held in a field, so later steps depend on what
 * earlier ones stored there.
 */
package emo.inl.eioxpack.dispose;

import common.appsole.ILocalInfo;
import common.data.CustomData;
import common.data.DisposeData;
import common.data.Info;
import common.data.Pack;
import common.ui.ResourceManager;
import common.util.Log;
import common.util.OsConstraint;
import common.util.OsVersion;
import common.util.XMLParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.n3.nanoxml.XMLElement;

/** 
 * ======================================================================<p>
 * Handles platform independent part of installation. All platform
 * dependent parts must be implemented in inherited classes.  <p>  
 * 
 * ======================================================================<p>
 */

public abstract class DisposerBase
{
    /**
     * Platform helper created by reflection in loadDisposeData; it is also stored in
     * disposeData.localInfo.
     */
    private ILocalInfo linfo;

    private DisposeData disposeData;
    
    /** Initializes installdata */
    public void initData(DisposeData disposeData) throws Exception
    {
        // Must be stored first, because every step below reads and writes this object.
        this.disposeData = disposeData;
        
        loadDisposeData();
        
	    // Runs after loadDisposeData, because that call replaces disposeData.info with the
	    // deserialized Info on which the version is recorded.
	    checkJavaVersion();
        
        initialDisposeType();
      
        initFonts();
        
        loadLangPack();

        ResourceManager.create(disposeData);
        
        checkVerionInfo();
        
        // For an existing install the previous selection wins: selectedPacks, filled with
        // preselected and typical packs during loading, is cleared and refilled with the logged
        // packs that are still available.
        if (! disposeData.isNewInstallMode()) {
            
            String log = disposeData.variables.getProperty("EIOXPACK_INFO_DIR")
                            .concat(File.separator)
                            .concat("disposelog.xml");
            
            loadDisposeLogPacksList(log);
            disposeData.selectedPacks.clear();
            for(Iterator it = disposeData.disposeLogIdPacksMap.values().iterator(); it.hasNext();) {
                Pack pack = (Pack) it.next();
                disposeData.selectedPacks.add(pack);
            }
        } else {
            // A new install keeps the default selection made during loading and only records which
            // available packs are flagged minimum and typical.
            loadNewTypePacksIdList(); 
        }
    }
    
    abstract void loadLangPack();
    
    /** Initializes the fonts. */
    abstract void initFonts();
    
    abstract void checkVerionInfo();
    
	/** Records the version of the running Java runtime. */
	private void checkJavaVersion()
	{
	    disposeData.info.setJavaVersion(System.getProperty("java.version"));
	}
    
    /** Loads the contents of the internal installation station data into memory. */
    public void loadDisposeData() throws Exception
    {
        // Names of the serialized data resources bundled on the classpath.
        abstract class RC
        {
            public static final String INSTALLATION_INFO = "dispose.info";
            public static final String INSTDATA_INFO = "instdata.info";
        }
    	InputStream inputStream;
        ObjectInputStream objIn;
        
        // dispose.info holds five objects that must be read in exactly this order: the Info, the
        // variable Properties, the two panel lists and the custom data list.
        inputStream = DisposerBase.class.getResourceAsStream("/" + RC.INSTALLATION_INFO);
        objIn = new ObjectInputStream(inputStream);
        
        Info info = (Info) objIn.readObject();
        Properties variables = (Properties) objIn.readObject();
        List newInsTypePanelList = (List) objIn.readObject();
        List repModDelTypePanelList = (List)objIn.readObject();
        List customDataList = (List) objIn.readObject();

        objIn.close();
	    
		int size;
        // instdata.info starts with a pack count, followed by that many Pack objects.
        inputStream = DisposerBase.class.getResourceAsStream("/" + RC.INSTDATA_INFO);
	    objIn = new ObjectInputStream(inputStream);
        size = objIn.readInt();

        ArrayList availablePacks = new ArrayList();
		ArrayList allPacks = new ArrayList();
        Pack pk;
		// allPacks and allPacksSidMap cover every pack, while availablePacks keeps only those
		// whose OS constraints match the running system.
		for(int i = 0; i < size; ++i) {
			pk = (Pack) objIn.readObject();
            allPacks.add(pk);
            disposeData.allPacksSidMap.put(pk.id, pk.sid);
            
			if(OsConstraint.oneMatchesCurrentSystem(pk.osConstraints))
				availablePacks.add(pk);
        }
        objIn.close();
		disposeData.info = info;
        disposeData.customDataList = customDataList;
        disposeData.repModDelTypePanelList = repModDelTypePanelList;
        disposeData.newInsTypePanelList = newInsTypePanelList;
        disposeData.variables = variables;
        disposeData.availablePacks = availablePacks;
        disposeData.allPacks = allPacks;
	
 	    disposeData.setVariable("JAVA_HOME", System.getProperty("java.home"));
 		disposeData.setVariable("USER_HOME", System.getProperty("user.home"));
        disposeData.setVariable("USER_NAME",System.getProperty("user.name"));
        disposeData.setVariable("FILE_SEPARATOR",File.separator);
        disposeData.setVariable("APP_NAME",info.getAppName());
        disposeData.setVariable("APP_VER",info.getAppVersion());
        
        // setVariable add some system.properties
        Enumeration propertyNames = System.getProperties().keys();
        String varName;
        String varValue;
		// Each system property is exposed with a SYSTEM_ prefix and its dots turned into
		// underscores, e.g. java.version becomes SYSTEM_java_version.
		while (propertyNames.hasMoreElements()) {
            varName = (String) propertyNames.nextElement();
            varValue = System.getProperty(varName);
            if (varValue != null) {
                varName = varName.replace('.','_');
                disposeData.setVariable("SYSTEM_"+varName, varValue);
			}
        }

        // The helper class is chosen by application name: an app name Foo loads
        // common.appsole.FooLocalInfo, which needs a public no-argument constructor.
        linfo = (ILocalInfo) Class.forName ("common.appsole." + disposeData.info.getAppName() + "LocalInfo").newInstance();
        linfo.init(disposeData);
        Log.writelog("set information  of SYSTEM_FONTS_DIR,YOZOXPACK_INFO_DIR,SYSTEM_DIR ");
        // firstly to run buildProgramFilesDir()
        linfo.buildProgramFilesDir();
        linfo.buildDefaultInstallPath();
        linfo.buildEioXpackGuidPath();
        linfo.buildSystemFontsPath();
        linfo.buildSystemDir();
        linfo.buildInstalledPath();
        linfo.buildInstalledSource();
        // The app version is only built when InstallInfo.ini is present in the current path.
        if(new File(DisposeData.getCurrentPath().concat(File.separator).concat("InstallInfo.ini")).exists())
            linfo.buildAppVersion();
        
        disposeData.localInfo = linfo;
        
        // These three values go into the bundled Properties so that isNewInstall, the log path in
        // initData and the copy loop below can see them.
        variables.setProperty("SYSTEM_FONTS_DIR",linfo.getSystemFontsDir());
        variables.setProperty("EIOXPACK_INFO_DIR",linfo.getEioXpackGuidPath());
        variables.setProperty("SYSTEM_DIR",linfo.getSystemDir());
        
		String installPath;
		// An existing install reuses the path it was installed to; otherwise the platform default
		// path is used.
		if(isNewInstall(disposeData))
			installPath = linfo.getDefaultInstallPath();
		else
			installPath = linfo.getInstalledPath();

		disposeData.setInstallPath(installPath);
        
		// All bundled properties, including the three just added, are copied into disposeData's
		// variables after the built-in ones set above.
		if (variables != null) {
			Enumeration em = variables.keys();
			while (em.hasMoreElements()) {
				varName = (String) em.nextElement();
                varValue = variables.getProperty(varName);
				disposeData.setVariable(varName, varValue);
			}
		}
		
		// Default selection: a pack is selected if it is preselected or typical, and only packs
		// available on this system are considered.
		for(Iterator pack_it = disposeData.availablePacks.iterator(); pack_it.hasNext();)
		{
			Pack pack = (Pack)pack_it.next();
			if(!pack.preselected && !pack.typical)
				continue;
			else
				disposeData.selectedPacks.add(pack);
		}

		loadCustomData(disposeData);
    }
    
    
    /**
     * Collects the ids of available packs flagged minimum or typical; a pack with both flags
     * appears in both lists.
     */
    public void loadNewTypePacksIdList() {
        List minimumPacksIdList = new ArrayList();
        List typicalPacksIdList = new ArrayList();
        List availablePacks = disposeData.availablePacks;
        Pack pack;
        for(Iterator it = availablePacks.iterator(); it.hasNext();) {
            pack = (Pack) it.next();           
            if(pack.minimum)
                minimumPacksIdList.add(pack.id);
            if(pack.typical)
                typicalPacksIdList.add(pack.id);
        }
        
        disposeData.minimumPacksIdList = minimumPacksIdList;
        disposeData.typicalPacksIdList = typicalPacksIdList;
    }    
    
    public void loadDisposeLogPacksList(String log) 
    {
        List disposeLogPacksIdList = new ArrayList();
        Map disposeLogPacksSidMap = new HashMap();
        Map disposeLogPacksFilesMap = new HashMap();
        Map disposeLogIdPacksMap = new HashMap();
           
        int disposedPacksSize = 0;
        
        File logFile = new File(log);
        
        // A missing or read-only log ends the process with status -1 instead of falling back to a
        // new install.
        if (! logFile.exists() || ! logFile.canWrite()) {
            System.out.println("Can not parse " + log);
            System.exit(-1);
        }
        
        XMLParser parser = new XMLParser(log);
        
        try {
    		XMLElement root = parser.getXMLTree("packs");
    		
    		// Each pack element contributes its id, sid and file names. Ids not found among the
    		// available packs still go into the id list, the sid map and the file map, but are
    		// left out of the id-to-pack map and the size total.
    		for(Iterator iter = root.getChildrenNamed("pack").iterator(); iter.hasNext();) {
    			XMLElement packXML = (XMLElement) iter.next();
    			
    			String id = packXML.getAttribute("id");
    			disposeLogPacksIdList.add(id); 
                
                String sid = packXML.getAttribute("sid");
                disposeLogPacksSidMap.put(id, sid);
                
                int index;
                if ( (index = disposeData.findPacksListIndexWithId(disposeData.availablePacks, id)) != -1) {
                    Pack pack = (Pack) disposeData.availablePacks.get(index);
                    // The size is the sum of nbytes over the matched packs, e.g. packs of 100 and
                    // 250 bytes give 350.
                    disposedPacksSize += pack.nbytes;
                    disposeLogIdPacksMap.put(id, pack);
                } else {
                    System.out.println("Can not find pack in instdata, " + "id: " + id + " ignore!");
                }
    			
    			Iterator it = packXML.getChildrenNamed("file").iterator();
    			List installedPackFile = new ArrayList();
    			while (it.hasNext()) {
    				XMLElement file = (XMLElement) it.next();
    				String name = file.getAttribute("name");
    				installedPackFile.add(name);
    			}
    			disposeLogPacksFilesMap.put(id, installedPackFile);
    		}
    
    		disposeData.disposeLogPacksIdList = disposeLogPacksIdList;
    		disposeData.disposeLogPacksSidMap = disposeLogPacksSidMap;
    		disposeData.disposeLogPacksFilesMap = disposeLogPacksFilesMap;
            disposeData.disposeLogIdPacksMap = disposeLogIdPacksMap;
            disposeData.disposedPacksSize = disposedPacksSize;
            
            disposeLogPacksIdList = null;
            disposeLogPacksFilesMap = null;
            
    	} catch ( Exception e ) {
            // Any parse failure is fatal: the trace is printed and the process exits with -1.
            e.printStackTrace();
            System.exit(-1);
    	}
    }
    
	/**
	 * Splits the bundled custom data into one list per action type, indexed by the type number, so
	 * each type must be a valid index into CUSTOM_ACTION_TYPES. Entries whose OS constraints do
	 * not match are skipped, and types outside 0 to 3 are ignored.
	 */
	private void loadCustomData(DisposeData installdata) throws Exception
	{
    	String[] streamNames = DisposeData.CUSTOM_ACTION_TYPES;
		List[] out = new List[streamNames.length];
        
        for(int i = 0; i < streamNames.length; i++){
            out[i] = new ArrayList();            
        }
        
        if (installdata.customDataList != null) {
			// To read action types
			List listeners = installdata.customDataList;
			Iterator keys = listeners.iterator();
            CustomData ca;
            Class clazz;
			while (keys != null && keys.hasNext()) {
				ca = (CustomData) keys.next();
				if (ca.osConstraints!= null && !OsConstraint.oneMatchesCurrentSystem(ca.osConstraints)) continue;
				switch (ca.type) {
					case 1:
					case 3:
						// Types 1 and 3 keep the whole CustomData, while type 2 keeps only its
						// contents.
						out[ca.type].add(ca);
						break;

					case 2:
						out[ca.type].add(ca.contents);
						break;

					case 0:
						// listener types are instantiated by class name
						clazz = Class.forName(ca.listenerName);
						if (clazz != null) {
							out[ca.type].add(clazz.newInstance());
                        } else {
                            throw new Exception("Custom action " + ca.listenerName + " not bound!");
                        }
						break;
				}
			}

			// customData only receives these lists when custom data was bundled; otherwise this
			// method adds no entries.
			for (int i = 0; i < streamNames.length; i++) {
                installdata.customData.put(streamNames[i], out[i]);
            }
		}
	}
    
    /**
     * Reports an existing install only when dispose.jar and disposelog.xml exist in
     * EIOXPACK_INFO_DIR, and on Linux also the file stored under the 1.37Linux key of the install
     * info map. That path is read on every platform, so the key must be present.
     */
    public boolean isNewInstall(DisposeData disposedata) {
        
		File primaryJarFile = new File(disposedata.getVariable("EIOXPACK_INFO_DIR") + File.separator + "dispose.jar");
		File disposeLogFile = new File(disposedata.getVariable("EIOXPACK_INFO_DIR") + File.separator + "disposelog.xml");

        File infoFile = new File((String)disposedata.info.getInstallInfoMap().get("1.37Linux"));         
        
        if(OsVersion.IS_LINUX) {
            if ( primaryJarFile.exists() && disposeLogFile.exists() && infoFile.exists() )
                return false;
            else
                return true;
        }else
            if ( primaryJarFile.exists() && disposeLogFile.exists() )
                return false;
            else
                return true;
    }
    
    public void initialDisposeType() {
        
        if (! isNewInstall(disposeData)) {
            disposeData.setNewInstallMode(false);
        } else {
            // The splash is closed before the mode is set, and only for a new install.
            closeSplashImg();
            disposeData.setNewInstallMode(true);
        }
    }
    
    private void closeSplashImg() {
        if(OsVersion.IS_LINUX) {
            try {
                // On Linux a single byte, 255, is written to /tmp/jre_fifo; any failure is logged
                // and otherwise ignored.
                FileOutputStream out = new FileOutputStream("/tmp/jre_fifo");
                out.write(255);
                out.close();
            } catch (IOException ex) {
                ex.printStackTrace();
                Log.writelog(ex.getMessage());
            }
        }
    }
}
