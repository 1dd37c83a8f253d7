/*
 * Runs the graphical installer. It loads GUI preferences and language pack names from a bundled
 * resource, hands its GUIDisposeData to the shared initialization, and then opens the installer
 * window with a title taken from the loaded language pack.
 */
package emo.inl.eioxpack.dispose;

import common.appsole.IVersionChecker;
import common.data.GUIDisposeData;
import common.data.GUIPrefs;
import common.system.Housekeeper;
import common.util.DefaultFont;
import common.util.Log;

import emo.inl.eioxpack.gui.DisposerFrame;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.List;

public class GUIDisposer extends DisposerBase
{
    private GUIDisposeData disposedata = new GUIDisposeData();

    private IVersionChecker vchecker;
    
    public GUIDisposer() throws Exception 
    {
        // Must come before initData, whose font and language pack hooks read the list loaded here.
        loadGuiData();

        super.initData(disposedata);

        loadGUI();
    }
    
    private void loadGuiData() throws Exception
    {
        abstract class RC
        {
            public static final String GUI_INFO = "guidata.info";
        }
        
        // guidata.info holds the GUI preferences followed by the list of language pack names, read
        // in that order.
        InputStream inputStream = GUIDisposer.class.getResourceAsStream("/" + RC.GUI_INFO);
        ObjectInputStream objIn = new ObjectInputStream(inputStream);        
        disposedata.setGuiPrefs((GUIPrefs) objIn.readObject());
        disposedata.setLangpackNameList((List) objIn.readObject());
        objIn.close();
    }
    
    void loadLangPack() {
        disposedata.loadLangPack();
    }
    
    /** Initializes the fonts. */
    public void initFonts()
    {
        try {
            // With no language packs the exception is caught and only printed, so fonts are not
            // prepared but construction goes on.
            if (disposedata.getLangpackNameList().size() == 0) 
                throw new Exception("no language pack available");
            
            DefaultFont.prepareDefaultFont(disposedata);

        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }
    
    private void loadGUI() throws Exception
    {
        String title = disposedata.langpackMap.getString("installer.title"); 
        DisposerFrame disposerFrame = new DisposerFrame(title, disposedata);
    }
    
    public void checkVerionInfo() {
        try {
            // The checker class name is common.appsole. plus the app name plus VersionChecker; any
            // failure to load or run it is logged and triggers shutDown(-1).
            vchecker = (IVersionChecker)Class.forName ("common.appsole." +
                            disposedata.info.getAppName() + "VersionChecker").newInstance();
            vchecker.init(disposedata);
            vchecker.doVesionChecker();
        }catch(Exception e) {
            Log.writelog(e.getMessage());
            e.printStackTrace();
            Housekeeper.getInstance().shutDown(-1);
        }     
    }
}
