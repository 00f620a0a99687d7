/*
 * Callback contract for a tracking query: success delivers the parsed SROXML, failure delivers the
 * exception, and the implementer exposes the application object.
 */
package br.com.cyralin.srocorreios.delegate;

import br.com.cyralin.srocorreios.app.SROMobileApplication;
import br.com.cyralin.srocorreios.modelo.SROXML;

public interface RetornoDelegateXML {
	
	void trataRetornoXML(SROXML objeto);
	void trataErroXML(Exception e);
	SROMobileApplication getSROMobileApplication();
}
