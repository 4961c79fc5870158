package torn.editor.completion;

import java.util.List;

import javax.swing.JComponent;

/**
 * CodeCompletionPane that the completion manager can access and call for
 * various actions.
 *
 * @see torn.editor.completion.CodeCompletionManager
 *
 */
public interface CodeCompletionPane {

    /**
     * Returns the component that should be added either in the
     * light weight hierarchy or displayed in the popup.
     */
    public JComponent getComponent();

    /**
     * Handler for the Up keystroke
     */
    public void moveSelectionUp();

    /**
     * Handler for the Down keystroke
     */
    public void moveSelectionDown();

    /**
     * Handler for the Enter keystroke
     */
    public void acceptSelectedItem();

    /**
     * Registers the textual description and list of {@link ExpansionOpportunity ExpansionOpportunities} to display.
     */
    public void setContent(String description, List<ExpansionOpportunity> opportunities);
}
