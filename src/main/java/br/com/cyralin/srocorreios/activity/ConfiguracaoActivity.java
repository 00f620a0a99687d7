package br.com.cyralin.srocorreios.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import br.com.cyralin.srocorreios.R;

/**
 * Settings screen; its keys are read by Notificacao and BroadcastService.
 */
public class ConfiguracaoActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferencias);
	}
}
