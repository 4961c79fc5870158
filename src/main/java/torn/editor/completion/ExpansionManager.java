package torn.editor.completion;

import javax.swing.text.Document;

/**
 * Source of the completion content offered by a {@link CodeCompletionManager}.
 *
 * @see AbstractExpansionManager
 */
public interface ExpansionManager {

    /**
     * Returns what can be expanded in the document at the specified offset, or <code>null</code> if nothing can.
     */
    public ExpansionInfo getExpansionInfo(Document document, int offset);
}
