package torn.editor.completion;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.KeyStroke;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import torn.dynamic.MethodInvocation;
import torn.editor.common.TextComponentDocumentHandler;
import torn.gui.PopupPane;
import torn.util.Function;
import torn.util.Timeout;

/**
 * Component responsible for multi-suggestion completion support. Activation of the completion manager is done
 * through pressing the {@code Ctrl-Space} key combination. Once the manager has been successfully activated,
 * different parts of the text can be typed and a corresponding item selection will be shown. To deactivate the
 * completion manager, you can simply press escape. Deactivation also happens whenever the underlying document has been
 * completely changed or if the {@link #deactivate} method is being called.
 * <p/>
 * If the {@link ExpansionManager} is <code>null</code> then no completion will take place.
 */
public class CodeCompletionManager {

    /**
     * Caret moves while active restart this 400 ms timeout, so bursts of movement cause one
     * refresh after the caret settles instead of one per move.
     */
    private final Timeout updater = new Timeout(400, new Runnable() {
        public void run() {
            activate();
        }
    });

    private static final KeyStroke UP = KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0);
    private static final KeyStroke DOWN = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0);
    private static final KeyStroke ENTER = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
    private static final KeyStroke ESCAPE = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
    private static final KeyStroke CTRL_SPACE = KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, KeyEvent.CTRL_MASK);

    private final JTextComponent textComponent;
    private ExpansionManager expansionManager;

    private final TextComponentDocumentHandler documentHandler = new TextComponentDocumentHandler() {

        public void insertUpdate(DocumentEvent e) {
            update(e);
        }

        public void removeUpdate(DocumentEvent e) {
            update(e);
        }

        public void changedUpdate(DocumentEvent e) {
            update(e);
        }

        public void update(DocumentEvent e) {
            // Re-queries only while the popup is shown and only when the edit ends at the caret,
            // so typing at the caret refines the list while edits elsewhere leave it alone.
            if (isActivated() && (e.getOffset() + e.getLength()) == textComponent.getCaretPosition()) {
                activate();
            }
        }

        // The whole document was replaced, so old offsets and suggestions no longer apply.
        public void documentChanged() {
            deactivate();
        }
    };

    private CodeCompletionPane codeCompletionPane;
    private PopupPane popup;

    /**
     * Constructs a code completion manager without an ExpansionManager; no completion takes place until one is set.
     *
     * @throws IllegalArgumentException if {@code component} is null
     */
    public CodeCompletionManager(JTextComponent component) {
        this(component, null);
    }

    /**
     * Constructs a code completion manager. Actions already bound to the handled keys are kept and still run
     * whenever the completion popup is not in the state the new binding applies to.
     *
     * @param component        Component to provide completion to
     * @param expansionManager Manager source of completion  content
     * @throws IllegalArgumentException if {@code component} is null
     */
    public CodeCompletionManager(JTextComponent component, ExpansionManager expansionManager) {
        if (component == null) throw new IllegalArgumentException("Null component");
        this.textComponent = component;
        this.expansionManager = expansionManager;
        // Ctrl-Space runs activate only while inactive; while the popup is shown the key falls
        // through to any earlier binding.
        overrideAction(CTRL_SPACE, new MethodInvocation(this, "activate", null), false);
        // These keys act on the popup only while it is visible; otherwise the component's previous
        // bindings run as before.
        overrideAction(ESCAPE, new MethodInvocation(this, "deactivate", null), true);

        overrideAction(UP, invokeOnCodeCompletionPane("moveSelectionUp"), true);
        overrideAction(DOWN, invokeOnCodeCompletionPane("moveSelectionDown"), true);
        overrideAction(ENTER, invokeOnCodeCompletionPane("acceptSelectedItem"), true);

        documentHandler.install(component);
        component.addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent e) {
                // Only caret moves during an active session schedule a refresh; an inactive
                // manager stays inactive.
                if (isActivated()) updater.start();
            }
        });
    }

    /**
     * The pane is created lazily on first popup, so the invocation is bound on first use rather
     * than here, when codeCompletionPane is still null.
     */
    private Function invokeOnCodeCompletionPane(final String name) {
        return new Function(0) {
            MethodInvocation invocation;

            public Object invoke() {
                if (invocation == null)
                    invocation = new MethodInvocation(codeCompletionPane, name, null);
                return invocation.invoke();
            }
        };
    }

    private void overrideAction(KeyStroke keyStroke, Function action, boolean active) {
        InputMap oldInputMap = textComponent.getInputMap();
        ActionMap oldActionMap = textComponent.getActionMap();
        // Existing bindings are wrapped under their own action key so the prior behaviour
        // survives; a new binding uses the override object as both input and action key.
        Object actionMapKey = oldInputMap.get(keyStroke);
        if (actionMapKey == null) {
            // there is no existing key in the ActionMap that is bound to the keyStroke
            // so we can add an entry in the InputMap/ActionMap to make the keyStroke do anything we want
            ActionOverride actionOverride = new ActionOverride(null, action, active);
            oldInputMap.put(keyStroke, actionOverride);
            oldActionMap.put(actionOverride, actionOverride);
        } else {
            // There is an existing key in the ActionMap that is bound to the keyStroke
            // so we must hook in the new action.
            Action existingAction = oldActionMap.get(actionMapKey);
            oldActionMap.put(actionMapKey, new ActionOverride(existingAction, action, active));
        }
    }

    /**
     * Returns the instance that is responsible for producing the ExpansionInfos.
     */
    public ExpansionManager getExpansionManager() {
        return expansionManager;
    }

    /**
     * Sets the instance that is responsible for producing the ExpansionInfos.
     */
    public void setExpansionManager(ExpansionManager expansionManager) {
        this.expansionManager = expansionManager;
    }

    /**
     * Returns whether the code completion popup is currently visible or not.
     */
    public boolean isActivated() {
        // False until the first popup is created, since popup starts null.
        return popup != null && popup.isVisible();
    }

    /**
     * Stops any pending update and hides the popup.
     */
    public void deactivate() {
        updater.stop();
        // The timeout is stopped first so a pending refresh cannot reopen the popup just after it
        // was hidden.
        if (isActivated()) popup.hide();
    }

    /**
     * Retrieves the ExpansionInfo for the component text at the specified offset.
     *
     * @param offset offset of the expansion to retrieve ExpansionInfo for
     * @return ExpansionInfo for this component or null if there is no document or no ExpansionManager
     */
    protected ExpansionInfo getExpansionInfo(int offset) {
        Document target = textComponent.getDocument();
        if (target == null) return null;
        if (expansionManager == null) return null;
        return expansionManager.getExpansionInfo(target, offset);
    }

    /**
     * Immediately computes and shows the code completion popup at the caret, or deactivates it when no
     * expansion information is available.
     */
    public void activate() {
        int offset = textComponent.getCaretPosition();
        if (offset == -1) {
            deactivate();
            return;
        }

        ExpansionInfo info = getExpansionInfo(offset);
        if (info == null) {
            deactivate();
            return;
        }

        try {
            Rectangle r = textComponent.modelToView(offset);
            // The popup is placed just below the caret's line: the bottom edge of the caret
            // rectangle.
            showPopup(new Point(r.x, r.y + r.height), info.description, info.opportunities);
            // Restores the caret after the popup is shown, keeping it at the offset the expansion
            // was computed for.
            textComponent.setCaretPosition(offset);
        } catch (BadLocationException ble) {
            // The caret position can't be mapped to the view, so the popup is not shown
        }
    }

    /**
     * Creates the component that will present the code completion information. By default, an instance of
     * {@link DefaultCodeCompletionPane} is used.
     */
    protected CodeCompletionPane createCodeCompletionPane() {
        return new DefaultCodeCompletionPane(this);
    }

    /**
     * Displays the hint
     *
     * @param location      Where to display the description and expansion opportunities
     * @param description   Information about the applicable expansion opportunities.
     * @param opportunities Possible expansion opportunities
     */
    protected void showPopup(Point location, String description, List<ExpansionOpportunity> opportunities) {
        if (codeCompletionPane == null) {
            codeCompletionPane = createCodeCompletionPane();
            popup = new PopupPane(textComponent, codeCompletionPane.getComponent());
            popup.setFocusOnShow(false);
        }
        codeCompletionPane.setContent(description, opportunities);
        // The popup takes screen coordinates, so the component-relative location is shifted by the
        // component's screen position.
        Point p = textComponent.getLocationOnScreen();
        popup.show(location.x + p.x, location.y + p.y);
    }

    /**
     * Internal class that overrides a given Action: the new function runs when the activation state of the
     * CodeCompletionManager matches {@code activationState}, otherwise the old action (if any) runs.
     */
    private final class ActionOverride extends AbstractAction {

        private final Action oldAction;
        private final Function newFunction;
        private final boolean activationState;

        ActionOverride(Action oldAction, Function newFunction, boolean activationState) {
            this.oldAction = oldAction;
            this.newFunction = newFunction;
            this.activationState = activationState;
        }

        public void actionPerformed(ActionEvent e) {
            // Runs the new function only when the popup state equals activationState; otherwise
            // the wrapped action, if any, handles the key unchanged.
            if (activationState == isActivated()) {
                newFunction.invoke();
            } else if (oldAction != null) {
                oldAction.actionPerformed(e);
            }
        }
    }

}
