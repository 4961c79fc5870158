package torn.editor.common;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * Listens to the edits of whatever document a text component currently holds. Each edit is handed on after
 * the pending events, so the component's caret has already moved for it; a replaced document is followed and
 * reported through {@link #documentChanged}.
 */
public abstract class TextComponentDocumentHandler {

    /**
     * The document currently listened to; null when the component holds none.
     */
    private Document document;

    /**
     * Each callback is deferred to a later event. Its offsets describe the edit as it happened,
     * and further edits may have shifted the text by the time it is handled.
     */
    private final DocumentListener listener = new DocumentListener() {
        public void insertUpdate(final DocumentEvent e) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    TextComponentDocumentHandler.this.insertUpdate(e);
                }
            });
        }

        public void removeUpdate(final DocumentEvent e) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    TextComponentDocumentHandler.this.removeUpdate(e);
                }
            });
        }

        public void changedUpdate(final DocumentEvent e) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    TextComponentDocumentHandler.this.changedUpdate(e);
                }
            });
        }
    };

    /**
     * Starts listening to the component's document, and to the documents that replace it.
     */
    public void install(JTextComponent component) {
        setDocument(component.getDocument());
        // JTextComponent fires "document" when setDocument replaces its document.
        component.addPropertyChangeListener("document", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // The listener moves to the new document before subclasses are told, so edits they
                // make in documentChanged are reported.
                setDocument((Document) evt.getNewValue());
                documentChanged();
            }
        });
    }

    private void setDocument(Document newDocument) {
        // Detached from the old document so that its later edits are no longer reported.
        if (document != null) document.removeDocumentListener(listener);
        document = newDocument;
        if (document != null) document.addDocumentListener(listener);
    }

    /**
     * Called after text was inserted into the component's document.
     */
    public abstract void insertUpdate(DocumentEvent e);

    /**
     * Called after text was removed from the component's document.
     */
    public abstract void removeUpdate(DocumentEvent e);

    /**
     * Called after attributes of the component's document changed.
     */
    public abstract void changedUpdate(DocumentEvent e);

    /**
     * Called when the component's document has been replaced by another one.
     */
    public abstract void documentChanged();
}
