/*
 * Callbacks a tab receives when its page is left or shown, carrying the current tracking data, the
 * notified-items string and a context.
 */
package br.com.cyralin.srocorreios.tab;

import android.content.Context;

import br.com.cyralin.srocorreios.modelo.SROXML;

public interface FragmentLifecycle {
    public void onPauseFragment(SROXML sroxml, String notificado, Context ctx);
    public void onResumeFragment(SROXML sroxml, String notificado, Context ctx);    
}
