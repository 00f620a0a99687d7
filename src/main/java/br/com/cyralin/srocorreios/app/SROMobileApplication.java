/*
 * Keeps a process-wide list of WebService tasks: registra appends one, and remove drops the first
 * entry equal to the given task.
 */
package br.com.cyralin.srocorreios.app;

import android.app.Application;

import br.com.cyralin.srocorreios.webservice.WebService;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: keeps the tracking queries that are running.
 */
public class SROMobileApplication extends Application {

	private List<WebService> tarefas = new ArrayList<WebService>();

	public void registra(WebService tarefa) {
		// Duplicates are kept, so a task registered twice needs two removals.
		tarefas.add(tarefa);
	}

	public void remove(WebService tarefa) {
		tarefas.remove(tarefa);
	}
}
