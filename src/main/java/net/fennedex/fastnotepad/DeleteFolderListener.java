/*
 * Asks for confirmation before deleting a folder that still holds notes. On the positive button it
 * removes the folder, reloads the default folder and calls advanceFacade.
 */
package net.fennedex.fastnotepad;

import android.content.DialogInterface;

class DeleteFolderListener implements DialogInterface.OnClickListener {
	final FolderActionListener parent;
	DeleteFolderListener(FolderActionListener parentA) { parent = parentA; }
	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		if (i == DialogInterface.BUTTON_POSITIVE) {
			parent.mainActivity.removeFolder(parent.folder);
			parent.mainActivity.loadNotes("", true);
			parent.mainActivity.advanceFacade();
		}
	}
}
