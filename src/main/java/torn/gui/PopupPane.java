package torn.gui;

import javax.swing.JComponent;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

/**
 * Shows a component floating over the window of its owner component.
 */
public class PopupPane {

    private final JComponent owner;
    private final JComponent content;
    private boolean focusOnShow = true;
    private JWindow window;

    /**
     * @param owner   component whose window the popup floats over
     * @param content component shown in the popup
     */
    public PopupPane(JComponent owner, JComponent content) {
        this.owner = owner;
        this.content = content;
    }

    /**
     * Sets whether showing the popup gives the keyboard focus to its content; when not, the focus stays
     * where it is.
     */
    public void setFocusOnShow(boolean focusOnShow) {
        this.focusOnShow = focusOnShow;
    }

    /**
     * Shows the popup at the specified screen location, sized to the content's current preferred size.
     */
    public void show(int x, int y) {
        // Created on the first show and owned by the owner's window at that moment; later shows
        // reuse it.
        if (window == null) {
            window = new JWindow(SwingUtilities.getWindowAncestor(owner));
            window.getContentPane().add(content);
        }
        // Applied on every show so that a setFocusOnShow call takes effect on the next one.
        window.setFocusableWindowState(focusOnShow);
        // Packed each time so the window follows the content's current preferred size.
        window.pack();
        window.setLocation(x, y);
        window.setVisible(true);
        // Focus is requested only once the window is visible.
        if (focusOnShow) content.requestFocusInWindow();
    }

    /**
     * Hides the popup.
     */
    public void hide() {
        if (window != null) window.setVisible(false);
    }

    /**
     * Returns whether the popup is shown.
     */
    public boolean isVisible() {
        return window != null && window.isVisible();
    }
}
