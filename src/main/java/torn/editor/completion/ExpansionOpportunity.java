package torn.editor.completion;

import javax.swing.Icon;

/**
 * One item of the completion popup.
 */
public interface ExpansionOpportunity {

    /**
     * Returns the text shown for this item.
     */
    public String getDescription();

    /**
     * Returns the icon shown for this item, or <code>null</code> for none.
     */
    public Icon getIcon();

    /**
     * Applies this expansion to the document.
     */
    public void expand();
}
