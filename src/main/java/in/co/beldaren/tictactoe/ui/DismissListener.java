/*
 * Click listener that dismisses the dialog passed to its constructor.
 */
package in.co.beldaren.tictactoe.ui;

import android.app.Dialog;
import android.view.View;

class DismissListener implements View.OnClickListener {
	final Dialog dialog;

	DismissListener(HomeActivity homeActivity, Dialog dialog) {
		this.dialog=dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}	
}
