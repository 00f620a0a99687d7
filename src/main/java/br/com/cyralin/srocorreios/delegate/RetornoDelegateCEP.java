/*
 * Callback contract for a CEP lookup: success delivers a CEP, failure delivers the exception, and
 * the implementer exposes the application object.
 */
package br.com.cyralin.srocorreios.delegate;

import br.com.cyralin.srocorreios.app.SROMobileApplication;
import br.com.cyralin.srocorreios.modelo.CEP;

public interface RetornoDelegateCEP {
	
	void trataRetornoCEP(CEP objeto);
	void trataErroCEP(Exception e);
	SROMobileApplication getSROMobileApplication();
}
