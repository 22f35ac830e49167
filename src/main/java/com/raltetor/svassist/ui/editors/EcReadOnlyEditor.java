package com.raltetor.svassist.ui.editors;

/**
 * An editor that shows its file read-only when the file cannot be written.
 */
public interface EcReadOnlyEditor {
}
