/*
 * Reads the typed name, turns line breaks into spaces, trims it and cuts it to 55 characters. It
 * then renames the folder and opens it under the cleaned name.
 */
package net.fennedex.fastnotepad;

import android.content.DialogInterface;
import android.widget.EditText;

class RenameFolderListener implements DialogInterface.OnClickListener {
	final FolderActionListener parent;
	final EditText nameInput;
	RenameFolderListener(FolderActionListener parentA, EditText nameInputA) {
		parent = parentA;
		nameInput = nameInputA;
	}
	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
	    String folder = nameInput.getText().toString();
		folder = folder.replace("\r", " ").replace("\n", " ").trim();
		folder = NotepadActivity.truncate(folder, 55).trim();
		parent.mainActivity.renameFolder(parent.folder, folder);
		parent.mainActivity.loadNotes(folder, true);
	}
}
