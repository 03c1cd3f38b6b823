/*
 * Runs Agendador once against the fake HTTP server, which it reaches through the JVM's proxy
 * settings on a free port, and checks that exactly the expected historico rows for today were
 * added.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.ServerSocket;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class AgendadorTest {

	static List<String> linhasDeHoje(Conexao c) throws Exception {
		// Rows are joined with '|' and sorted by that text, so their order is fixed and can be
		// compared as a list.
		PreparedStatement ps = c.con.prepareStatement("select concat_ws('|', nome, precomenor, precomedio, precomaior) from historico where data = ? order by 1");
		ps.setString(1, LocalDate.now().toString());
		ResultSet rs = ps.executeQuery();
		List<String> linhas = new ArrayList<String>();
		while (rs.next())
			linhas.add(rs.getString(1));
		return linhas;
	}

	@Test
	void guardaUmaLinhaPorAnuncioDosEleitos() throws Exception {
		int porta;
		try (ServerSocket s = new ServerSocket(0)) {
			porta = s.getLocalPort();
		}
		ServidorFalso.main(new String[] { "" + porta });
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + porta);
		Conexao c = ConexaoTest.conecta();
		List<String> antes = linhasDeHoje(c);

		new Agendador().run();

		List<String> novas = linhasDeHoje(c);
		// Removing the earlier rows one occurrence at a time leaves only the rows this run added,
		// even if an earlier run stored the same values today.
		antes.forEach(novas::remove);
		assertEquals(List.of("Capa do Vento|1.200.000|1.300.000|1.400.000", "Espada Curta|80.000|80.000|80.000",
				"Espada Longa|150.000|175.000|200.000"), novas);
	}
}
