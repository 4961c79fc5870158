package torn.editor.completion;

import java.util.List;

import javax.swing.Icon;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Abstract implementation of an ExpansionManager that defines the basic structure for the components in the
 * getExpansionInfo method.
 * <p/>
 * The text between {@link #getExpantionStart} and the requested offset is the text to expand; a wildcard character
 * (*) is appended to it to form the description of the returned {@link ExpansionInfo}.
 */
public abstract class AbstractExpansionManager implements ExpansionManager {

    public ExpansionInfo getExpansionInfo(Document document, int offset) {
        int start = getExpantionStart(document, offset);
        if (start == -1) return null;
        try {
            // Zero when start equals offset, giving an empty prefix; a start beyond offset makes
            // getText throw, which yields null.
            int len = offset - start;
            String s = document.getText(start, len);
            String ctx = getExpantionContext(document, offset);
            // The description is the typed prefix plus a wildcard, e.g. typing "pri" gives "pri*";
            // len is passed on so an opportunity can replace exactly the typed prefix.
            return new ExpansionInfo(s + '*', getPossibleExpansions(document, ctx, s, start, len));
        } catch (BadLocationException e) {
            // An offset outside the document means no expansion is offered rather than an error.
            return null;
        }
    }

    /**
     * Should return starting offset of the text that needs expanding or <code>-1</code> if the expansion is not possible.
     */
    protected abstract int getExpantionStart(Document document, int offset);

    /**
     * Called with the same document and offset as getExpantionStart; its result is passed
     * unchanged to getPossibleExpansions.
     */
    protected abstract String getExpantionContext(Document document, int offset);

    /**
     * Returns possible expansions for the specified text string. Implementors of this method
     * should use the specified parameters to create their
     * {@link ExpansionOpportunity ExpansionOpportunities} and return the resulting list.
     */
    protected abstract List<ExpansionOpportunity> getPossibleExpansions(Document document, String expansionContext,
                                                                        String textToExpand, int expantionStart,
                                                                        int expansionLength);

    /**
     * Simple implementation of ExpansionOpportunity interface.
     */
    protected static class DefaultExpansionOpportunity implements ExpansionOpportunity {

        private final Document document;
        private final int expansionStart;
        private final int expansionLength;
        private final String replaceWith;
        private final String description;
        private final Icon  icon;

        public DefaultExpansionOpportunity(Document document, int expansionStart, int expansionLength,
                                           String replaceWith, String description, Icon icon)
        {
            this.document = document;
            this.expansionStart = expansionStart;
            this.expansionLength = expansionLength;
            this.replaceWith = replaceWith;
            this.description = description;
            this.icon = icon;
        }

        public String getDescription() {
            return description;
        }

        public Icon getIcon() {
            return icon;
        }

        public void expand() {
            try {
                // Removing before inserting keeps expansionStart valid for the insert; in the
                // other order the inserted text would shift the range to remove. A failure here is
                // silently ignored, possibly after the removal already happened.
                document.remove(expansionStart, expansionLength);
                document.insertString(expansionStart, replaceWith, null);
            } catch (BadLocationException e) {}
        }
    }
}
