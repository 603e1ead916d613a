package and.blogger.paid.util;

import android.content.DialogInterface;

/** OnClickListener implementation that simply dismisses the dialog. */
public class DialogDismissOnClickListener implements DialogInterface.OnClickListener {

  @Override
  public void onClick(final DialogInterface dialog, final int which) {
    // The clicked button ("which") is ignored, so every button simply closes the dialog.
    dialog.dismiss();
  }

}
