/*
 * Runs a small Swing editor in which completion offers the Java keywords that begin with the
 * letters just before the caret. The nested manager fills in the three hooks of
 * AbstractExpansionManager: where the word being completed starts, a context (none here), and the
 * matching keywords, each wrapped as an ExpansionOpportunity. main builds a text area on the event
 * thread, joins a CodeCompletionManager to it with that manager, and shows the area in a frame.
 */
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import torn.editor.completion.AbstractExpansionManager;
import torn.editor.completion.CodeCompletionManager;
import torn.editor.completion.ExpansionOpportunity;

/**
 * Example caller: completes the word before the caret from Java's keywords. Type a few letters, press
 * Ctrl-Space, pick an item with Up/Down and press Enter.
 */
public class WordCompletion {

    /**
     * Searched in this order, so matches appear alphabetically; for example "co" gives const, then
     * continue.
     */
    private static final String[] KEYWORDS = {
        "abstract", "assert", "boolean", "break", "byte", "case", "catch", "char", "class", "const",
        "continue", "default", "do", "double", "else", "enum", "extends", "final", "finally", "float",
        "for", "goto", "if", "implements", "import", "instanceof", "int", "interface", "long", "native",
        "new", "package", "private", "protected", "public", "return", "short", "static", "strictfp", "super",
        "switch", "synchronized", "this", "throw", "throws", "transient", "try", "void", "volatile", "while"
    };

    /**
     * Offers the keywords that start with the letters before the caret.
     */
    static class KeywordExpansionManager extends AbstractExpansionManager {

        /**
         * Walks back from the offset over letters only, so digits, underscores and spaces end the
         * word. For "x pr" at offset 4 it steps to 3, then 2, and stops at the space, returning 2;
         * for "x " at offset 2 no letter precedes it and it returns -1.
         */
        protected int getExpantionStart(Document document, int offset) {
            try {
                String text = document.getText(0, offset);
                int start = offset;
                while (start > 0 && Character.isLetter(text.charAt(start - 1))) start--;
                // Nothing before the caret can start a word: no letters, no completion.
                return start == offset ? -1 : start;
            } catch (BadLocationException e) {
                // An offset past the document's end yields no completion instead of an exception.
                return -1;
            }
        }

        /**
         * No context is computed; getPossibleExpansions below ignores the one it is passed.
         */
        protected String getExpantionContext(Document document, int offset) {
            return null;
        }

        /**
         * Case-sensitive prefix match: "Pr" matches nothing, and a prefix no keyword starts with
         * gives an empty list.
         */
        protected List<ExpansionOpportunity> getPossibleExpansions(Document document, String expansionContext,
                                                                   String textToExpand, int expantionStart,
                                                                   int expansionLength) {
            List<ExpansionOpportunity> result = new ArrayList<ExpansionOpportunity>();
            for (String keyword : KEYWORDS) {
                if (keyword.startsWith(textToExpand)) {
                    // The keyword is given for both text arguments.
                    result.add(new DefaultExpansionOpportunity(document, expantionStart, expansionLength,
                            keyword, keyword, null));
                }
            }
            return result;
        }
    }

    public static void main(String[] args) {
        // Swing components are built and shown on the event thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JTextArea area = new JTextArea(20, 60);
                new CodeCompletionManager(area, new KeywordExpansionManager());
                JFrame frame = new JFrame("WordCompletion");
                // Closing the window ends the program.
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.getContentPane().add(new JScrollPane(area));
                // Sizes the frame from the area's preferred size of 20 rows by 60 columns.
                frame.pack();
                frame.setVisible(true);
            }
        });
    }
}
