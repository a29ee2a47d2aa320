package com.john.file;

/**
 * The folder chooser for opening a local CSV file; PreviewFragment hides that button and only
 * keeps a field of this type.
 */
public class DirChooserDialog {
}
