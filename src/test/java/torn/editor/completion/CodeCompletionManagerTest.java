/*
 * Checks CodeCompletionManager end to end: a shown frame holds a JTextArea, keys and mouse events
 * are dispatched on the event thread, and the tests assert the popup's state, items and position
 * and the edited text. Words is a small expansion manager over four words; joinManager attaches it
 * and captures the default pane so tests can read its list and description. Each event goes
 * through onEdt, whose second, empty task makes queued follow-up work, such as the document
 * handler's deferred edits, finish before an assertion runs. Exceptions thrown on the event thread
 * outside these calls are recorded and fail the test in teardown.
 */
package torn.editor.completion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Drives a CodeCompletionManager joined to a JTextArea in a shown frame, with keys and mouse events dispatched
 * on the event thread as a user's would reach the components.
 */
public class CodeCompletionManagerTest {

    /**
     * The caller's part: completes the letters before the offset from a few words; no letters, no completion.
     */
    static class Words extends AbstractExpansionManager {

        /**
         * Chosen so prefixes narrow step by step: "p" matches all four, "pr" drops public, and
         * "pri" would leave print and private.
         */
        private static final String[] WORDS = {"print", "private", "protected", "public"};

        /**
         * The same backward scan over letters a caller would write: for "x pr" at offset 4 it
         * returns 2; for "x " it returns -1, which the tests use to show that nothing opens.
         */
        protected int getExpantionStart(Document document, int offset) {
            try {
                String text = document.getText(0, offset);
                int start = offset;
                while (start > 0 && Character.isLetter(text.charAt(start - 1))) start--;
                return start == offset ? -1 : start;
            } catch (BadLocationException e) {
                return -1;
            }
        }

        protected String getExpantionContext(Document document, int offset) {
            return null;
        }

        protected List<ExpansionOpportunity> getPossibleExpansions(Document document, String expansionContext,
                                                                   String textToExpand, int expantionStart,
                                                                   int expansionLength) {
            List<ExpansionOpportunity> result = new ArrayList<ExpansionOpportunity>();
            for (String word : WORDS) {
                if (word.startsWith(textToExpand)) {
                    result.add(new DefaultExpansionOpportunity(document, expantionStart, expansionLength,
                            word, word, null));
                }
            }
            return result;
        }
    }

    /**
     * An empty task used as a queue barrier: when invokeAndWait returns for it, every task queued
     * before it has run.
     */
    private static final Runnable NOTHING = new Runnable() {
        public void run() {
        }
    };

    private JFrame frame;
    private JTextArea area;
    private CodeCompletionManager manager;
    private DefaultCodeCompletionPane pane;
    /**
     * Written by the handler on the event thread and read on the test thread in teardown, hence
     * volatile.
     */
    private volatile Throwable uncaught;

    @Before
    public void showFrame() throws Exception {
        // Replaces the JVM-wide default handler, so exceptions from tasks the event thread runs on
        // its own, such as invokeLater work or timer callbacks, are kept here; those thrown inside
        // onEdt's own tasks reach the caller through invokeAndWait instead.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {
                uncaught = e;
            }
        });
        onEdt(new Runnable() {
            public void run() {
                area = new JTextArea(10, 40);
                frame = new JFrame();
                frame.add(area);
                frame.pack();
                // The frame must be showing: getLocationOnScreen, used by the popup position test,
                // throws for a component that is not.
                frame.setVisible(true);
            }
        });
    }

    @After
    public void disposeFrame() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                // Closes any open popup before the frame goes away; the guard covers a test that
                // fails before a manager exists.
                if (manager != null) manager.deactivate();
                frame.dispose();
            }
        });
        // Checked after the teardown's own events ran, so an exception they raise also fails the
        // test.
        assertNull("exception on the event thread: " + uncaught, uncaught);
    }

    /** Joins the manager as a caller would, keeping hold of the default pane it creates. */
    private void joinManager() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                manager = new CodeCompletionManager(area, new Words()) {
                    protected CodeCompletionPane createCodeCompletionPane() {
                        // Captures the pane the manager creates; the cast holds only while the
                        // default factory returns a DefaultCodeCompletionPane.
                        return pane = (DefaultCodeCompletionPane) super.createCodeCompletionPane();
                    }
                };
            }
        });
    }

    private static void onEdt(Runnable runnable) throws Exception {
        // invokeAndWait may not be called from the event thread itself, so these helpers serve the
        // test thread only.
        SwingUtilities.invokeAndWait(runnable);
        // Runs what the handled events left queued, such as the document handler's edits.
        SwingUtilities.invokeAndWait(NOTHING);
    }

    private static void dispatch(final Component target, final AWTEvent event) throws Exception {
        onEdt(new Runnable() {
            public void run() {
                target.dispatchEvent(event);
            }
        });
    }

    private void key(int keyCode, int modifiers) throws Exception {
        // Only KEY_PRESSED with no character, so the event reaches key bindings without typing
        // text; that is why Ctrl-Space leaves "x pr" unchanged.
        dispatch(area, new KeyEvent(area, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, keyCode,
                KeyEvent.CHAR_UNDEFINED));
    }

    private void key(int keyCode) throws Exception {
        key(keyCode, 0);
    }

    private void type(String text) throws Exception {
        for (char c : text.toCharArray()) {
            // Each character is its own KEY_TYPED event behind its own barrier, so the edit and
            // its deferred handling finish before the next one.
            dispatch(area, new KeyEvent(area, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0,
                    KeyEvent.VK_UNDEFINED, c));
        }
    }

    private void ctrlSpace() throws Exception {
        key(KeyEvent.VK_SPACE, InputEvent.CTRL_DOWN_MASK);
    }

    /**
     * Joins the descriptions of the popup's items, giving for example "[print, private,
     * protected]".
     */
    private String items() {
        ListModel model = pane.list.getModel();
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < model.getSize(); i++) {
            items.add(((ExpansionOpportunity) model.getElementAt(i)).getDescription());
        }
        return items.toString();
    }

    private Window popupWindow() {
        // The pane sits in the popup's window, so its window ancestor is the popup itself.
        return SwingUtilities.getWindowAncestor(pane);
    }

    @Test
    public void ctrlSpaceOpensThePopupBelowTheCaret() throws Exception {
        joinManager();
        type("x pr");
        ctrlSpace();
        assertTrue(manager.isActivated());
        // Expected description: the letters "pr" with a star appended; the first item starts
        // selected.
        assertEquals("pr*", pane.description.getText());
        assertEquals("[print, private, protected]", items());
        assertEquals(0, pane.list.getSelectedIndex());
        // With the caret after "x pr" at offset 4, the popup's top-left must sit at the caret
        // rectangle's bottom-left, in screen coordinates.
        Rectangle caret = area.modelToView(4);
        Point origin = area.getLocationOnScreen();
        assertEquals(new Point(origin.x + caret.x, origin.y + caret.y + caret.height),
                popupWindow().getLocationOnScreen());
        // Opening the popup inserts nothing.
        assertEquals("x pr", area.getText());
    }

    @Test
    public void nothingOpensWithoutExpansionInfo() throws Exception {
        joinManager();
        type("x ");
        ctrlSpace();
        // "x " leaves a space before the caret, so the start is -1 and nothing opens.
        assertFalse("getExpantionStart gives -1", manager.isActivated());
        type("pr");
        manager.setExpansionManager(null);
        ctrlSpace();
        // With letters before the caret but no expansion manager, Ctrl-Space still opens nothing.
        assertFalse("no ExpansionManager", manager.isActivated());
        try {
            // The one-argument constructor is expected to reject null.
            new CodeCompletionManager(null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void keysDriveTheOpenPopupAndKeepTheirBindingsWhileClosed() throws Exception {
        joinManager();
        type("x pr");
        ctrlSpace();
        key(KeyEvent.VK_UP);
        // Up on the first item keeps it selected.
        assertEquals(0, pane.list.getSelectedIndex());
        key(KeyEvent.VK_DOWN);
        key(KeyEvent.VK_DOWN);
        key(KeyEvent.VK_DOWN);
        // Three Downs from 0 stop at 2, the last of the three items, without wrapping.
        assertEquals(2, pane.list.getSelectedIndex());
        key(KeyEvent.VK_UP);
        key(KeyEvent.VK_ENTER);
        assertFalse(manager.isActivated());
        // Enter replaced "pr" with the selected "private" and closed the popup.
        assertEquals("x private", area.getText());

        ctrlSpace();
        assertTrue(manager.isActivated());
        key(KeyEvent.VK_ESCAPE);
        assertFalse(manager.isActivated());
        // Once the popup is closed, Enter and Up keep the area's own meaning: a newline, then a
        // caret move from the second line up to offset 0.
        key(KeyEvent.VK_ENTER);
        assertEquals("x private\n", area.getText());
        key(KeyEvent.VK_UP);
        assertEquals(0, area.getCaretPosition());
    }

    @Test
    public void mouseSelectsByHoverAndAcceptsByDoubleClick() throws Exception {
        joinManager();
        type("pr");
        ctrlSpace();
        Rectangle row = pane.list.getCellBounds(2, 2);
        // Hovering over row 2, "protected", selects it without a click.
        dispatch(pane.list, new MouseEvent(pane.list, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0,
                row.x + 5, row.y + 5, 0, false, MouseEvent.NOBUTTON));
        assertEquals(2, pane.list.getSelectedIndex());
        // A button-1 release with click count 2 accepts the item, replacing "pr" with "protected".
        dispatch(pane.list, new MouseEvent(pane.list, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0,
                row.x + 5, row.y + 5, 2, false, MouseEvent.BUTTON1));
        assertFalse(manager.isActivated());
        assertEquals("protected", area.getText());
    }

    @Test
    public void typingRefreshesAtOnceWhileBackspaceAndCaretMovesRefreshLater() throws Exception {
        joinManager();
        type("x p");
        ctrlSpace();
        assertEquals("[print, private, protected, public]", items());
        int height = popupWindow().getHeight();

        type("r");
        assertEquals("[print, private, protected]", items());
        // Typing refreshes the items at once and refits the window, which shrinks from four rows
        // to three.
        assertTrue("the popup is measured anew", popupWindow().getHeight() < height);

        key(KeyEvent.VK_BACK_SPACE);
        // Backspace does not refresh at once; the earlier three items remain.
        assertEquals("[print, private, protected]", items());
        // Waits past the refresh delay, then lets the timer's queued work finish before checking
        // the four items for "p".
        Thread.sleep(700);
        onEdt(NOTHING);
        assertEquals("[print, private, protected, public]", items());

        key(KeyEvent.VK_LEFT);
        // Left puts the caret at 2, right after the space; the popup stays open until the delayed
        // refresh.
        assertTrue(manager.isActivated());
        Thread.sleep(700);
        onEdt(NOTHING);
        assertFalse("no letters before the caret any more", manager.isActivated());
    }

    @Test
    public void replacingTheDocumentCloses() throws Exception {
        joinManager();
        type("pr");
        ctrlSpace();
        onEdt(new Runnable() {
            public void run() {
                // Swapping the area's document while the popup is open must close it.
                area.setDocument(new PlainDocument());
            }
        });
        assertFalse(manager.isActivated());
    }

    @Test
    public void callersOwnPaneGetsTheKeys() throws Exception {
        final StringBuilder calls = new StringBuilder();
        onEdt(new Runnable() {
            public void run() {
                manager = new CodeCompletionManager(area, new Words()) {
                    protected CodeCompletionPane createCodeCompletionPane() {
                        return new CodeCompletionPane() {
                            // A bare label serves as the popup component; only the recorded calls
                            // matter here.
                            private final JLabel label = new JLabel();

                            public JComponent getComponent() {
                                return label;
                            }

                            public void moveSelectionUp() {
                                calls.append("up ");
                            }

                            public void moveSelectionDown() {
                                calls.append("down ");
                            }

                            public void acceptSelectedItem() {
                                calls.append("accept");
                            }

                            public void setContent(String description, List<ExpansionOpportunity> opportunities) {
                                label.setText(description);
                            }
                        };
                    }
                };
            }
        });
        type("pr");
        ctrlSpace();
        key(KeyEvent.VK_UP);
        key(KeyEvent.VK_DOWN);
        key(KeyEvent.VK_ENTER);
        // Up, Down and Enter reached the caller's pane, in that order, instead of a default list.
        assertEquals("up down accept", calls.toString());
    }
}
