/*
 * Receives push messages through the callbacks of GCMBaseIntentService. Registration, errors and
 * unregistration are only logged. A message whose "mensagem" extra is non-empty raises a fixed
 * status-change notification carrying the received intent. The message content itself is not shown
 * to the user.
 */
package br.com.cyralin.srocorreios.gcm;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import br.com.cyralin.srocorreios.R;
import br.com.cyralin.srocorreios.util.Notificacao;

import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {

    @Override
    protected void onRegistered(Context context, String regId) {
        // Notificação de ativação do GCM
        Log.i(Constantes.TAG, "GCM ativado.");

        // Informa o regid gerado
        String mensagem = "ID de registro no GCM: " + regId;
        // The full registration id is written to the log, tagged with Constantes.TAG.
        Log.i(Constantes.TAG, mensagem);
    }

    @Override
    protected void onError(Context context, String errorMessage) {
        // Notificação de erro
        Log.e(Constantes.TAG, "Erro: " + errorMessage);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        // Recebe a mensagem enviada pelo GCM
        String mensagem = intent.getExtras().getString("mensagem");
        Log.i(Constantes.TAG, "Mensagem recebida: " + mensagem);

        // Null or empty messages are logged but raise no notification.
        if (mensagem != null && !"".equals(mensagem)) {
            Notificacao.criarNotificacao(context, "Houve mudança de status", "SRO Mobile",
                    "Favor verificar", R.drawable.correios,
                    0, intent, null);
        }
    }

    @Override
    protected void onUnregistered(Context context, String regId) {
        Log.i(Constantes.TAG, "GCM Desativado.");
    }
}
