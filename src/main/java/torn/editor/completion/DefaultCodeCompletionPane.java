/*
 * Builds the popup content for code completion: a red description label above a scrollable list of
 * expansion opportunities, each drawn by a shared label renderer. The owning manager's key
 * bindings call moveSelectionUp, moveSelectionDown and acceptSelectedItem, while mouse hover and
 * double-click on the list drive the same selection and accept path. Each setContent call replaces
 * the list model and preselects the first entry.
 */
package torn.editor.completion;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import torn.gui.DataModels;

public class DefaultCodeCompletionPane extends JPanel implements CodeCompletionPane {

    /**
     * Kept so that accepting an item can hide the popup through the manager.
     */
    protected final CodeCompletionManager owner;

    protected final JLabel description;
    protected final JList list;

    private static final Color DESCRIPTION_BACKGROUND = new Color(200, 200, 200);
    private static final Color DESCRIPTION_FOREGROUND = new Color(180, 0, 0);
    private static final Color BORDER_COLOR = new Color(40, 40, 40);

    public DefaultCodeCompletionPane(CodeCompletionManager owner) {
        super(new BorderLayout());
        this.owner = owner;
        this.description = new JLabel("*", JLabel.LEFT);
        description.setForeground(DESCRIPTION_FOREGROUND);
        description.setBackground(DESCRIPTION_BACKGROUND);
        description.setBorder(new EmptyBorder(0, 4, 0, 4));
        add(description, BorderLayout.NORTH);

        // This is the inner List subclass below, not java.util.List, which is why setContent
        // spells out java.util.List.
        list = new List();
        list.setCellRenderer(createExpansionOpportunityRenderer());
        JScrollPane pane = new JScrollPane(list);
        pane.setBorder(null);
        add(pane);
        setBorder(new LineBorder(BORDER_COLOR));
    }

    public JComponent getComponent() {
        return this;
    }

    public void moveSelectionDown() {
        // Clamps at the last row, so with 3 items and row 2 selected the selection stays on 2;
        // with nothing selected (-1) it moves to row 0.
        int pos = Math.min(list.getModel().getSize() - 1, list.getSelectedIndex() + 1);
        list.setSelectedIndex(pos);
        list.ensureIndexIsVisible(pos);
    }

    public void moveSelectionUp() {
        // Clamps at row 0, so with nothing selected (-1) the result is max(0, -2) = 0.
        int pos = Math.max(0, list.getSelectedIndex() - 1);
        list.setSelectedIndex(pos);
        list.ensureIndexIsVisible(pos);
    }

    public void acceptSelectedItem() {
        ExpansionOpportunity opportunity = (ExpansionOpportunity) list.getSelectedValue();
        if (opportunity != null) {
            // The popup is hidden before expand edits the document, so the manager's document
            // listener sees it as no longer activated and does not recompute it for that edit.
            owner.deactivate();
            opportunity.expand();
        }
    }

    public void setContent(String text, java.util.List<ExpansionOpportunity> opportunities) {
        description.setText(text);
        list.setModel(DataModels.createListModel(opportunities));
        // Preselecting row 0 gives Enter an item to accept straight away; an empty list is left
        // with no selection.
        if (!opportunities.isEmpty()) {
            list.setSelectedIndex(0);
        }
    }

    protected ListCellRenderer createExpansionOpportunityRenderer() {
        return new Renderer();
    }

    /**
     * Keeps the pane at least 60 pixels wide.
     */
    @Override
    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        return new Dimension(Math.max(60, size.width), size.height);
    }

    /**
     * One label is reused to stamp every cell, with colours, font, icon and text reset on each
     * call so nothing leaks from the previous row.
     */
    private static final class Renderer extends JLabel implements ListCellRenderer {

        Renderer() {
            setBorder(new EmptyBorder(0, 4, 0, 8));
            setOpaque(true);
        }

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            ExpansionOpportunity eo = (ExpansionOpportunity) value;
            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            } else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }
            setEnabled(list.isEnabled());
            setFont(list.getFont());
            setIcon(eo.getIcon());
            setText(eo.getDescription());
            return this;
        }

        /**
         * Layout and repaint requests are ignored because the label is only used to paint cells,
         * never shown as a live component.
         */
        public void validate() {
        }

        public void revalidate() {
        }

        public void repaint(long tm, int x, int y, int width, int height) {
        }

        public void repaint(Rectangle r) {
        }
    }

    private class List extends JList {

        public List() {
            setBorder(null);
            // Keeping the list out of focus leaves keyboard input with the text component, which
            // owns the Up, Down, Enter and Escape bindings.
            setRequestFocusEnabled(false);
            addMouseListener(new MouseAdapter() {
                public void mouseReleased(MouseEvent e) {
                    if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
                        acceptSelectedItem();
                    }
                }
            });
            addMouseMotionListener(new MouseMotionAdapter() {
                public void mouseMoved(MouseEvent e) {
                    // Selection follows the mouse; locationToIndex gives -1 for an empty list,
                    // which is skipped.
                    int index = locationToIndex(e.getPoint());
                    if (index != -1) {
                        setSelectedIndex(index);
                    }
                }
            });
        }

        public boolean isFocusTraversable() {
            return false;
        }

        public Dimension getPreferredScrollableViewportSize() {
            // The viewport asks for the list's full preferred size, so the popup grows to show
            // every row rather than a fixed visible row count.
            return getPreferredSize();
        }
    }
}
