/*
 * Checks for a connected active network through the stored Context and opens a link as a VIEW
 * intent; openAdLink does no network check of its own.
 */
package dalrera.game.fallingbirds;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;

/**
 * Opens the store link of another game, when the device is online.
 */
public class CrossAd {

	private Context context;

	public CrossAd(View view, Context context) {
		this.context = context;
	}

	public boolean possuiInternet() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo rede = cm.getActiveNetworkInfo();
		// No active network gives null, which counts as offline.
		return rede != null && rede.isConnected();
	}

	public void openAdLink(String link) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
	}
}
