package torn.gui;

import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ListModel;

/**
 * Factory of Swing data models.
 */
public class DataModels {

    private DataModels() {
    }

    /**
     * Returns a ListModel that shows the elements of the specified list.
     */
    public static ListModel createListModel(final List list) {
        // The model reads the list live but fires no change events, so views are not told when the
        // list changes.
        return new AbstractListModel() {
            public int getSize() {
                return list.size();
            }

            public Object getElementAt(int index) {
                return list.get(index);
            }
        };
    }
}
