/*
 * Scrollable list that shows each entry of a caller-supplied model beside a checkbox. A listener
 * on that model mirrors adds, changes and removals into two private models at the same indices.
 * One holds the descriptions, shown in the viewport. The other holds CheckBoxItem flags, shown in
 * a narrow list in the row header. Clicking a checkbox once, or double-clicking a description,
 * toggles that row's flag and sends SELECTED or DESELECTED to the registered ItemListeners.
 * Selection lives on the description list, and each row's checked state is read or set by index.
 */
package org.pelmetec.yakamoz.configurator;

import java.awt.Component;
import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionListener;

class CheckList extends JScrollPane {

    CheckList(DefaultListModel checkListModel) {
        super();
        m_listDescriptionModel = new DefaultListModel();
        m_listCheckBoxModel = new DefaultListModel();
        m_listDescription = new JList(m_listDescriptionModel);
        m_listCheckBox = new JList(m_listCheckBoxModel);
        m_checkListModel = checkListModel;
        // The mirror models start empty, so only entries added to checkListModel after this
        // constructor runs get a description and a checkbox.
        m_checkListModel.addListDataListener(new ListDataListener() {

            @Override
            public void contentsChanged(ListDataEvent e) {
                // A change replaces only the description text, so a row keeps its checked state
                // when its entry is updated.
                for (int i = e.getIndex0(); i <= e.getIndex1(); i++) {
                    m_listDescriptionModel.set(i, m_checkListModel.get(i));
                }
            }

            @Override
            public void intervalAdded(ListDataEvent e) {
                for (int i = e.getIndex0(); i <= e.getIndex1(); i++) {
                    // Inserting at index i in both models shifts later rows together, so each
                    // checkbox stays paired with its description. For example, adding at 1 to rows
                    // [a, b] gives [a, new, b], and b keeps its state. Each new row starts
                    // unchecked.
                    m_listDescriptionModel.add(i, m_checkListModel.get(i));
                    m_listCheckBoxModel.add(i, new CheckBoxItem());
                }
            }

            @Override
            public void intervalRemoved(ListDataEvent e) {
                // The same range is removed from both models, so the remaining rows stay paired.
                m_listCheckBoxModel.removeRange(e.getIndex0(), e.getIndex1());
                m_listDescriptionModel.removeRange(e.getIndex0(), e.getIndex1());
            }
        });
        m_listDescription.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // add a mouselistener that deals with mouse clicks
        // on the component
        m_listDescription.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent me) {
                // Only a double click toggles on the description side, so a single click there
                // just selects the row.
                if (me.getClickCount() != 2) {
                    return;
                }

                // Get index of item clicked
                int selectedIndex = m_listDescription.locationToIndex(me.getPoint());
                if (selectedIndex < 0) {
                    return;
                }

                // Toggle selected state
                CheckBoxItem item = (CheckBoxItem) m_listCheckBox.getModel().getElementAt(selectedIndex);
                item.setChecked(!item.isChecked());

                if (item.isChecked()) {
                    // The event carries only the new state, not the row, and its source is a new
                    // JCheckBox rather than this component. A listener has to use the selection to
                    // find which row changed.
                    fireItemStateChanged(new JCheckBox(), ItemEvent.SELECTED);
                } else {
                    fireItemStateChanged(new JCheckBox(), ItemEvent.DESELECTED);
                }
                m_listCheckBox.repaint();
            }
        });
        m_listCheckBox.setCellRenderer(new CheckBoxRenderer());
        m_listCheckBox.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // add a mouselistener that deals with mouse clicks
        // on the component
        m_listCheckBox.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent me) {
                // Get index of item clicked
                int selectedIndex = m_listCheckBox.locationToIndex(me.getPoint());
                if (selectedIndex < 0) {
                    return;
                }

                // Toggle selected state
                CheckBoxItem item = (CheckBoxItem) m_listCheckBox.getModel().getElementAt(selectedIndex);
                item.setChecked(!item.isChecked());
                // Selecting the matching description lets item listeners find the toggled row
                // through getSelectedIndex.
                m_listDescription.setSelectedIndex(selectedIndex);
                if (item.isChecked()) {
                    fireItemStateChanged(new JCheckBox(), ItemEvent.SELECTED);
                } else {
                    fireItemStateChanged(new JCheckBox(), ItemEvent.DESELECTED);
                }
                // The renderer reads the flag only when painting, so a repaint is needed for the
                // toggle to show.
                m_listCheckBox.repaint();

            }
        });
        // In the row header, the checkbox column scrolls vertically together with the description
        // list in the viewport.
        this.setRowHeaderView(m_listCheckBox);
        this.setViewportView(m_listDescription);
        m_listDescription.setFixedCellHeight(20);
        // Both lists use the same fixed 20-pixel row height, so checkbox row i lines up with
        // description row i.
        m_listCheckBox.setFixedCellHeight(m_listDescription.getFixedCellHeight());
        m_listCheckBox.setFixedCellWidth(20);
    }

    /**
     * A new ItemEvent with a null item is built for each listener, and each listener is called in
     * order of registration.
     */
    private void fireItemStateChanged(ItemSelectable sourceComponent, int stateChanged) {
        for (int i = 0; i < m_itemListenerList.size(); i++) {
            ItemListener l = m_itemListenerList.get(i);

            // A listener that throws a RuntimeException is dropped from the list, and the index
            // steps back so the next listener, which moves into slot i, is still notified.
            try {
                l.itemStateChanged(new ItemEvent(sourceComponent, ItemEvent.ITEM_STATE_CHANGED, null, stateChanged));
            } catch (RuntimeException e) {
                m_itemListenerList.remove(i);
                i--;
            }
        }
    }

    public void addItemListener(ItemListener l) {
        m_itemListenerList.add(l);
    }

    public void addListSelectionListener(ListSelectionListener listener) {
        m_listDescription.addListSelectionListener(listener);
    }

    public void clearSelection() {
        m_listDescription.clearSelection();
    }

    public boolean isSelectionEmpty() {
        return m_listDescription.isSelectionEmpty();
    }

    public void removeItemListener(ItemListener l) {
        m_itemListenerList.remove(l);
    }

    public void removeListSelectionListener(ListSelectionListener listener) {
        m_listDescription.removeListSelectionListener(listener);
    }

    /**
     * The index refers to the shared row numbering. The flag changes without notifying item
     * listeners and without a repaint.
     */
    public void setState(int index, boolean state) {
        ((CheckBoxItem)m_listCheckBoxModel.get(index)).setChecked(state);
    }

    /**
     * DefaultListModel.get throws ArrayIndexOutOfBoundsException for an index outside the current
     * rows.
     */
    public boolean getState(int index) {
        return ((CheckBoxItem)m_listCheckBoxModel.get(index)).isChecked();
    }

    public void setSelectedIndex(int index) {
        m_listDescription.setSelectedIndex(index);
    }

    public int getSelectedIndex() {
        return m_listDescription.getSelectedIndex();
    }

    public Object getSelectedValue() {
        return m_listDescription.getSelectedValue();
    }
    protected final JList m_listDescription;
    protected final JList m_listCheckBox;
    protected final DefaultListModel m_listDescriptionModel;
    protected final DefaultListModel m_listCheckBoxModel;
    protected final DefaultListModel m_checkListModel;
    /**
     * Listeners are held here rather than on a Swing component, because the events are raised by
     * fireItemStateChanged.
     */
    protected List<ItemListener> m_itemListenerList = new ArrayList<ItemListener>();

    /**
     * Mutable checked flag, one per row. It is toggled in place, so the list models never see a
     * change event for it.
     */
    class CheckBoxItem {

        private boolean isChecked = false;

        public CheckBoxItem() {
        }

        public boolean isChecked() {
            return isChecked;
        }

        public void setChecked(boolean value) {
            isChecked = value;
        }
    }

    /**
     * A single JCheckBox instance is reused for every cell, and only its selected state is set for
     * each row. The selection and focus arguments are ignored, so the checkbox column never shows
     * highlighting.
     */
    class CheckBoxRenderer extends JCheckBox implements ListCellRenderer {

        public CheckBoxRenderer() {
            this.setBackground(UIManager.getColor("List.textBackground"));
            this.setForeground(UIManager.getColor("List.textForeground"));
        }

        @Override
        public Component getListCellRendererComponent(
                JList listBox,
                Object obj,
                int currentindex,
                boolean isSelected,
                boolean hasFocus) {

            setSelected(((CheckBoxItem) obj).isChecked());

            return this;
        }
    }
}
