package br.com.cyralin.srocorreios.gcm;

/**
 * Shared settings for the GCM classes.
 */
public class Constantes {

    /**
     * Tag utilizada nos logs
     */
    public static final String TAG = "gcm";

    /**
     * Project Numbers do Google APIs Console
     */
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
}
