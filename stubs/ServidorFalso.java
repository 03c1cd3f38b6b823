// Stand-in for the two servers that Busca calls: the project's web service
// (eleitos.php, historico.php) and the market search site (search.php).
// Busca reaches it through the JVM's proxy settings; data in stubs/eleitos.txt and stubs/anuncios.txt.
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ServidorFalso {

	public static void main(String[] args) throws Exception {
		Conexao c = new Conexao();
		c.conexao();
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 8089), 0);
		s.createContext("/webserviceapp/eleitos.php", t -> {
			JSONArray eleitos = new JSONArray();
			for (String nome : Files.readAllLines(Paths.get("stubs/eleitos.txt"))) {
				JSONObject o = new JSONObject();
				o.put("nome", nome);
				eleitos.add(o);
			}
			responde(t, eleitos.toJSONString());
		});
		s.createContext("/webserviceapp/historico.php", t -> {
			Map<String, String> q = parametros(t);
			c.addHistorico(q.get("nome"), q.get("precomenor"), q.get("precomedio"), q.get("precomaior"), q.get("data"));
			responde(t, "ok");
		});
		s.createContext("/search.php", t -> {
			String item = parametros(t).get("item").toLowerCase();
			StringBuilder linhas = new StringBuilder();
			int qtd = 0;
			for (String linha : Files.readAllLines(Paths.get("stubs/anuncios.txt"))) {
				String[] a = linha.split(";");
				if (a[1].toLowerCase().contains(item)) {
					qtd++;
					linhas.append("<tr><td>" + qtd + "</td><td>" + a[2] + "</td><td><a href=\"item.php?id=" + a[0] + "&server=2\">" + a[1]
							+ "</a></td><td>" + a[3] + "</td><td>" + a[4] + "</td><td>" + a[5] + "</td></tr>");
				}
			}
			responde(t, "<div class=\"alert\"><b>Resultados:</b> <b>" + qtd + "</b></div><table><tr><th>#</th><th>Qtd</th><th>Item</th><th>Menor</th><th>Medio</th><th>Maior</th></tr>"
					+ linhas + "</table>");
		});
		s.start();
	}

	static Map<String, String> parametros(HttpExchange t) {
		Map<String, String> q = new HashMap<String, String>();
		for (String par : t.getRequestURI().getRawQuery().split("&")) {
			String[] p = par.split("=", 2);
			q.put(p[0], URLDecoder.decode(p[1], StandardCharsets.UTF_8));
		}
		return q;
	}

	static void responde(HttpExchange t, String html) throws java.io.IOException {
		byte[] corpo = ("<html><body>" + html + "</body></html>").getBytes(StandardCharsets.UTF_8);
		t.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		t.sendResponseHeaders(200, corpo.length);
		t.getResponseBody().write(corpo);
		t.close();
	}
}
