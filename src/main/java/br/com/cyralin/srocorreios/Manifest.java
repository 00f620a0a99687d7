/*
 * Names of the app's own permissions, kept as string constants so that code can refer to them.
 */
package br.com.cyralin.srocorreios;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="br.com.cyralin.srocorreios.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="br.com.cyralin.srocorreios.permission.MAPS_RECEIVE";
    }
}
