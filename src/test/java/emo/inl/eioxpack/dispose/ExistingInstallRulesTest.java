/*
 * Checks the data model behind modify, repair and uninstall without driving those panels. Each
 * test first makes a typical install into a temporary folder, closes that frame, restarts the
 * wizard and keeps the restarted frame's GUIDisposeData. The tests then read its maps and pack
 * lists directly, edit the selection, and call configPacksForModifyType and
 * PacksDisposer.verifyPacks to see how the selection and verification react.
 */
package emo.inl.eioxpack.dispose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import common.data.GUIDisposeData;
import common.data.Pack;
import common.data.SharedAttr;

import emo.inl.eioxpack.Wizard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** What modify, repair and uninstall rest on, read at the start after a typical install. */
public class ExistingInstallRulesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String path;

    private GUIDisposeData data;

    @Before
    public void installAndStartAgain() throws Exception {
        // Cleaning first makes the restart see only the install made here.
        Wizard.clean();
        path = tmp.getRoot() + "/app";
        Wizard.install(path).dispose();
        data = Wizard.restart().disposedata;
    }

    @After
    public void clean() {
        Wizard.clean();
    }

    @Test
    public void theLogWrittenAtInstallIsReadBackAtStart() {
        assertEquals(new TreeSet(Arrays.asList("core", "data1", "data2", "data3", "help")), new TreeSet(data.disposeLogPacksFilesMap.keySet()));
        assertTrue(((List) data.disposeLogPacksFilesMap.get("data1")).contains(path + "/bin/calc.sh"));
        // The sid logged for data1 equals the one in the full pack map; verifyPacks compares these
        // later.
        assertEquals(data.allPacksSidMap.get("data1"), data.disposeLogPacksSidMap.get("data1"));
        assertEquals(new TreeSet(Arrays.asList("core", "data1", "data2", "data3", "help")), new TreeSet(ids(data.selectedPacks)));
    }

    @Test
    public void modifyRemovesTheUntickedAndInstallsOnlyTheNewPacks() {
        // availablePacks runs core, data1, data2, data3, data4, help, so index 1 is data1 and
        // index 4 is data4.
        data.selectedPacks.remove(data.availablePacks.get(1));
        data.selectedPacks.add(data.availablePacks.get(4));
        // Type 1 turns the edited selection into a diff: the unticked logged pack data1 goes to
        // uninstallPacksIdforModify and only data4, not yet installed, stays selected.
        data.configPacksForModifyType(1);
        assertEquals(Arrays.asList("data1"), data.uninstallPacksIdforModify);
        assertEquals(Arrays.asList("data4"), ids(data.selectedPacks));

        // Type 2 empties the uninstall list and selects the logged packs again, dropping the edit
        // above.
        data.configPacksForModifyType(2);
        assertTrue(data.uninstallPacksIdforModify.isEmpty());
        assertEquals(new TreeSet(Arrays.asList("core", "data1", "data2", "data3", "help")), new TreeSet(ids(data.selectedPacks)));
    }

    @Test
    public void aLoggedPackVerifiesAgainstItsLoggedSid() {
        // Sets the static dispose mode and the modify type to 2 before verifyPacks runs.
        SharedAttr.disposeMode = 2;
        data.configPacksForModifyType(2);
        // installPacks is overridden to do nothing so only verification runs and no file is
        // written.
        PacksDisposer disposer = new PacksDisposer(data) {
            void installPacks() {
            }
        };
        assertTrue(disposer.verifyPacks());
        // Changing the logged sid of a single pack is enough to make verification fail.
        data.disposeLogPacksSidMap.put("data1", "another release");
        assertFalse(disposer.verifyPacks());
    }

    /**
     * Maps packs to their ids in list order, for comparison with expected id lists.
     */
    private static List ids(List packs) {
        List ids = new ArrayList();
        for (Iterator it = packs.iterator(); it.hasNext();)
            ids.add(((Pack) it.next()).id);
        return ids;
    }
}
