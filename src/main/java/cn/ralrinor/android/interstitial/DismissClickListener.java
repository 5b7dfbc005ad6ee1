/*
 * Dialog button listener that only dismisses its dialog; the loader passed in is not kept.
 */
package cn.ralrinor.android.interstitial;

import android.content.DialogInterface;

class DismissClickListener
  implements DialogInterface.OnClickListener
{
  DismissClickListener(InterstitialLoader loader)
  {

  }
  
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
  }
}
