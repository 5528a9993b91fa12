/*
 * Rename dialog built on EditStringDialog. Both constructors forward unchanged, and the only
 * change is the title, which is wrapped in the EditStringDialog_4 message.
 */
package com.dalritra.aa.arraymgt.client;

import com.dalritra.aa.gwt.common.ui.DialogCallback;

public class RenameDialog extends EditStringDialog {

	public RenameDialog(String title, String instructions, String initialValue, DialogCallback cb) {
		super(title, instructions, initialValue, cb);
	}
	public RenameDialog(String title, String initialValue, DialogCallback cb) {
		super(title, initialValue, cb);
	}
	@Override
	public String generateDialogTitle(String title) {
		return resource.EditStringDialog_4(title);
	}

}
