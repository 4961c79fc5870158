package torn.editor.completion;

import java.util.List;

/**
 * What an {@link ExpansionManager} offers at one offset: a description of the text being expanded and the
 * {@link ExpansionOpportunity ExpansionOpportunities} for it.
 */
public class ExpansionInfo {

    /**
     * Textual description shown above the opportunities.
     */
    public final String description;

    /**
     * Possible expansions, in the order they are shown.
     */
    public final List<ExpansionOpportunity> opportunities;

    /**
     * The list is kept as given, not copied, so later changes to it show through.
     */
    public ExpansionInfo(String description, List<ExpansionOpportunity> opportunities) {
        this.description = description;
        this.opportunities = opportunities;
    }
}
