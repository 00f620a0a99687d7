/*
 * Asks ActivityManager for the single most recent running task and compares the package of its top
 * activity with this app's package.
 */
package br.com.cyralin.srocorreios.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * Tells whether one of this app's activities is the top of the running tasks.
 */
public class ActivityStackUtils {

	@SuppressWarnings("deprecation")
	public static boolean isMyApplicationTaskOnTop(Context context) {
		ActivityManager gerenciador = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tarefas = gerenciador.getRunningTasks(1);
		// A null or empty task list, or a task with no top activity, counts as not on top.
		if (tarefas == null || tarefas.isEmpty()) {
			return false;
		}
		ComponentName topo = tarefas.get(0).topActivity;
		return topo != null && context.getPackageName().equals(topo.getPackageName());
	}
}
