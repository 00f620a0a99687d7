/*
 * Shows the about layout with the app name and the version of the installed package. If the
 * package lookup fails, the error is logged and the version view keeps the text the layout gives
 * it.
 */
package br.com.cyralin.srocorreios.activity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import br.com.cyralin.srocorreios.R;

/**
 * About screen: the app's name and version.
 */
public class SobreActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sobre);

		TextView nome = (TextView) findViewById(R.id.sobre_nome);
		TextView versao = (TextView) findViewById(R.id.sobre_versao);
		nome.setText(R.string.app_name);
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			// versionName comes from the manifest, and a missing value prints as "Versão null".
			versao.setText("Versão " + info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("Erro", "", e);
		}
	}
}
