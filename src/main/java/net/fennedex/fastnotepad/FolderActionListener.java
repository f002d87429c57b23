/*
 * Handles a pick from the folder options list for one folder of a MainActivity. Choice 0 opens a
 * rename prompt that is prefilled with the current name and capped at 55 characters, then passes
 * the field to RenameFolderListener. Choice 1 deletes the folder. A folder that still holds notes
 * first gets a confirmation, which DeleteFolderListener handles. An empty folder is removed at
 * once, the default folder "" is reloaded and advanceFacade runs.
 */
package net.fennedex.fastnotepad;

import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

class FolderActionListener implements DialogInterface.OnClickListener{
	final MainActivity mainActivity;
	final String folder;
	FolderActionListener(MainActivity mainActivityA, String folderA) {
		mainActivity = mainActivityA;
		folder = folderA;
	}
	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		if (i == 0) {
			AlertDialog.Builder builderR =
					mainActivity.createDialogBuilder(mainActivity.appContext, mainActivity.darkTheme);
			builderR.b(mainActivity.getResourceString(R.string.renameFolder));
			final EditText input = new EditText(mainActivity.appContext);
			input.setInputType(InputType.TYPE_CLASS_TEXT);
			input.setText(folder);
			input.setTextColor(mainActivity.getTextColor(mainActivity.darkTheme));
			input.setPadding(16, 16, 16, 16);
			// The whole name is selected, so typing replaces it instead of adding to it.
			input.setSelectAllOnFocus(true);
			InputFilter[] FilArray = new InputFilter[1];
			FilArray[0] = new InputFilter.LengthFilter(55);
			input.setFilters(FilArray);
			builderR.b(input);
			builderR.c("OK", new RenameFolderListener(this, input));
			builderR.a(mainActivity.getResourceString(R.string.cancel), null);
			builderR.c();
		} else if (i == 1) {
			// countNotesInFolder with null reads the stored index. Removing a folder moves its
			// notes into the trash, so only a folder with notes gets the confirmation.
			if (mainActivity.countNotesInFolder(folder, null) > 0) {
				{
					DialogInterface.OnClickListener dialogListener
							= new DeleteFolderListener(this);
					AlertDialog.Builder builderE =
							mainActivity.createDialogBuilder(mainActivity.appContext, mainActivity.darkTheme);
					builderE.a(mainActivity.getResourceString(R.string.deleteFolderQ));
					builderE.c(mainActivity.getResourceString(R.string.delete),
							dialogListener);
					builderE.a(mainActivity.getResourceString(R.string.cancel),
							dialogListener);
					builderE.c();
				}
			} else {
				mainActivity.removeFolder(folder);
				mainActivity.loadNotes("", true);
				mainActivity.advanceFacade();
			}
		}
	}
}
