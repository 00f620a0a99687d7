// Substituto, para os testes e o programa de início, do acesso https aos serviços de fora
// (webservice.rastro.example e maps.googleapis.com): com -Djava.protocol.handler.pkgs=substitutos,
// as URLs https viram http e vão pelo proxy local de substitutos.Servidores.
package substitutos.https;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class Handler extends URLStreamHandler {
	@Override
	protected URLConnection openConnection(URL u) throws IOException {
		return emHttp(u).openConnection();
	}

	@Override
	protected URLConnection openConnection(URL u, Proxy p) throws IOException {
		return emHttp(u).openConnection(p);
	}

	@Override
	protected int getDefaultPort() {
		return 443;
	}

	// Mesmo host, porta e arquivo em http; "|" vira %7C (o servidor local recusa "|" cru)
	private static URL emHttp(URL u) throws MalformedURLException {
		return new URL("http", u.getHost(), u.getPort(), u.getFile().replace("|", "%7C"));
	}
}
