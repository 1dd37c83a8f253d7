package emo.inl.eioxpack.gui;

import common.data.GUIDisposeData;
import common.data.Pack;
import common.util.DefaultFont;
import common.util.IoHelper;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * Base of the packs panel: a table of the available packs (check box, name, size). Ticking a pack
 * updates the selected packs and the required space; selecting a row shows its description. The
 * subclass builds the widgets in createNormalLayout.
 */
public abstract class PacksPanelBase extends EioxPanel implements ListSelectionListener {

    protected JScrollPane tableScroller;

    protected JTable packsTable;

    /** Packs carry no dependencies, so this stays false. */
    protected boolean dependenciesExist;

    protected JTextArea dependencyArea;

    protected JTextArea descriptionArea;

    protected JLabel spaceLabel;

    /** Null when the free space cannot be asked for. */
    protected JLabel freeSpaceLabel;

    public PacksPanelBase(DisposerFrame parent, GUIDisposeData idata) {
        super(parent, idata);
        // This call runs before the subclass's field initialisers and constructor body, so
        // createNormalLayout must not rely on them. It must set packsTable, spaceLabel and
        // descriptionArea.
        createNormalLayout();
        // Loaded once here; after that, DisposerFrame.changeLanguage reloads them.
        if (idata.packsLangMap == null) {
            idata.loadPacksLang();
        }
        packsTable.setModel(new PacksTableModel());
        // No header. Column 0 holds the check box and is capped at 30 px.
        packsTable.setTableHeader(null);
        packsTable.getColumnModel().getColumn(0).setMaxWidth(30);
        packsTable.setFont(DefaultFont.getFont());
    }

    /** Builds the panel's widgets, packsTable among them. */
    protected abstract void createNormalLayout();

    protected abstract JTable createPacksTable(int width, JScrollPane scroller, GridBagLayout layout, GridBagConstraints constraints);

    protected abstract JTextArea createTextArea(String msgid, JScrollPane scroller, GridBagLayout layout, GridBagConstraints constraints);

    /** Shows the description of the selected pack. */
    public void valueChanged(ListSelectionEvent e) {
        int row = packsTable.getSelectedRow();
        if (row < 0) {
            return;
        }
        // The row number is used directly as an index into availablePacks.
        Pack pack = (Pack) idata.availablePacks.get(row);
        String description = idata.packsLangMap.getString(pack.id + ".description");
        // Falls back to the pack's own description when the language pack has no text for it.
        if (description == null || description.equals("")) {
            description = pack.description;
        }
        descriptionArea.setText(description);
    }

    /** Ticks the selected packs and shows the required and free space. */
    @Override
    public void panelActivate() {
        ((AbstractTableModel) packsTable.getModel()).fireTableDataChanged();
        showRequiredSpace();
        if (freeSpaceLabel != null) {
            long free = getFreeSpace();
            String text;
            // A negative value means the free space could not be found.
            if (free < 0) {
                text = parent.langpack.getString("PacksPanel.notAscertainable");
            } else if (free > Integer.MAX_VALUE) {
                // toByteUnitsString only takes an int
                text = " > 2 GB";
            } else {
                // Only reached when 0 <= free <= 2,147,483,647, so the cast keeps the value. For
                // example, 3,000,000,000 free bytes would have shown " > 2 GB" instead.
                text = Pack.toByteUnitsString((int) free);
            }
            freeSpaceLabel.setText(text);
        }
    }

    /** Refuses when the free space is known and smaller than the selected packs need. */
    @Override
    public boolean isValidated() {
        // When the free space is unsupported or unknown, any selection passes.
        if (IoHelper.supported("getFreeSpace")) {
            long free = getFreeSpace();
            // For example, 500 MB free against packs that need 600 MB refuses Next.
            if (free >= 0 && free < getRequiredBytes()) {
                JOptionPane.showMessageDialog(this, parent.langpack.getString("PacksPanel.notEnoughSpace"),
                        parent.langpack.getString("installer.error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        return true;
    }

    private long getRequiredBytes() {
        long bytes = 0;
        for (Iterator it = idata.selectedPacks.iterator(); it.hasNext();) {
            // Summed as a long, so many large packs do not overflow here.
            bytes += ((Pack) it.next()).nbytes;
        }
        return bytes;
    }

    private void showRequiredSpace() {
        spaceLabel.setText(Pack.toByteUnitsString((int) getRequiredBytes()));
    }

    /** Free bytes where the install path is, negative when unknown. */
    private long getFreeSpace() {
        // The install path may not exist yet, so the space is asked of its nearest existing
        // parent.
        File existing = IoHelper.existingParent(new File(idata.getInstallPath()));
        return IoHelper.getFreeSpace(existing.getAbsolutePath());
    }

    /** The available packs; the check box column reads and writes idata.selectedPacks. */
    private class PacksTableModel extends AbstractTableModel {

        public int getRowCount() {
            return idata.availablePacks.size();
        }

        public int getColumnCount() {
            return 3;
        }

        @Override
        public Class getColumnClass(int column) {
            // Boolean.class makes JTable draw column 0 as a check box.
            return column == 0 ? Boolean.class : String.class;
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return column == 0;
        }

        public Object getValueAt(int row, int column) {
            Pack pack = (Pack) idata.availablePacks.get(row);
            if (column == 0) {
                return Boolean.valueOf(idata.selectedPacks.contains(pack));
            }
            if (column == 1) {
                String name = idata.packsLangMap.getString(pack.id);
                return name == null || name.equals("") ? pack.name : name;
            }
            return Pack.toByteUnitsString((int) pack.nbytes);
        }

        /** Rebuilds the selected packs, in the order of the available ones. */
        @Override
        public void setValueAt(Object value, int row, int column) {
            Pack ticked = (Pack) idata.availablePacks.get(row);
            // A new list keeps selectedPacks in availablePacks order, whichever row was ticked.
            // Selected packs that are not available are dropped.
            List selected = new ArrayList();
            for (Iterator it = idata.availablePacks.iterator(); it.hasNext();) {
                Pack pack = (Pack) it.next();
                if (pack == ticked ? Boolean.TRUE.equals(value) : idata.selectedPacks.contains(pack)) {
                    selected.add(pack);
                }
            }
            // Cleared and refilled in place, so anyone else holding selectedPacks sees the change.
            idata.selectedPacks.clear();
            idata.selectedPacks.addAll(selected);
            fireTableCellUpdated(row, column);
            // The required space follows each tick; the free-space check waits for Next.
            showRequiredSpace();
        }
    }
}
