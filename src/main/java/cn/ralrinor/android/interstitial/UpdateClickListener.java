/*
 * Update-dialog button listener that keeps the given context and download URL and passes both to
 * AdUtils.openUrl when clicked; the loader argument is not stored.
 */
package cn.ralrinor.android.interstitial;

import android.content.Context;
import android.content.DialogInterface;

import cn.ralrinor.android.util.AdUtils;

class UpdateClickListener
  implements DialogInterface.OnClickListener
{
  private final Context context;
  private final String url;
  
  UpdateClickListener(InterstitialLoader loader, Context paramContext, String downUrl)
  {
    context = paramContext;
    url = downUrl;
  }
  
  public void onClick(DialogInterface dialog, int which)
  {
    AdUtils.openUrl(context, url);
  }
}
