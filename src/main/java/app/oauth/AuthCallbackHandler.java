package app.oauth;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Riceve il ritorno del browser dal server di autorizzazione (code, state o error),
 * risponde con una pagina e segnala la fine dell'attesa chiudendo l'executor del server.
 */
final class AuthCallbackHandler implements HttpHandler {
	private final Map params;

	AuthCallbackHandler(Map params) {
		this.params = params != null ? params : new HashMap();
	}

	public Map getParams() {
		return params;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		Map received = new HashMap();
		if (query != null) {
			for (String pair : query.split("&")) {
				int i = pair.indexOf('=');
				String key = URLDecoder.decode(i >= 0 ? pair.substring(0, i) : pair, StandardCharsets.UTF_8);
				String value = i >= 0 ? URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8) : "";
				received.put(key, value);
			}
		}
		if (!received.containsKey("code") && !received.containsKey("error")) {
			// altre richieste del browser (es. favicon)
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		String text = received.containsKey("error")
				? "Autenticazione non riuscita: " + String.valueOf(received.get("error")).replace("<", "&lt;")
				: "Autenticazione completata: &egrave; possibile chiudere questa pagina e tornare a SLpct.";
		byte[] page = ("<html><body><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(200, page.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(page);
		}
		synchronized (params) {
			params.putAll(received);
		}
		// fine dell'attesa
		((ExecutorService) exchange.getHttpContext().getServer().getExecutor()).shutdown();
	}
}
