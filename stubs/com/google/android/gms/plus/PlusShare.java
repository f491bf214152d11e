/*
 * Stand-in for Google Play services' PlusShare, which no package registry here serves: its Builder
 * makes a plain ACTION_SEND intent with the type, and the text followed by the address.
 */
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class PlusShare {

	public static class Builder {

		private Intent intent = new Intent(Intent.ACTION_SEND);
		private CharSequence texto;
		private Uri endereco;

		public Builder(Context context) {
		}

		public Builder setType(String tipo) {
			intent.setType(tipo);
			return this;
		}

		public Builder setText(CharSequence texto) {
			this.texto = texto;
			return this;
		}

		public Builder setContentUrl(Uri endereco) {
			this.endereco = endereco;
			return this;
		}

		public Intent getIntent() {
			return intent.putExtra(Intent.EXTRA_TEXT, texto + " " + endereco);
		}
	}
}
