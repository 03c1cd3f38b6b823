/*
 * Tests Conexao against a live database. The shared helpers give a connected Conexao, count rows
 * with bound parameters and insert a client with a fresh name. comDialogo wraps calls that show a
 * message dialog, which would otherwise block the test: a watcher thread reads the dialog's
 * message and closes it.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.LockSupport;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

class ConexaoTest {

	// Runs the call while another thread closes the dialog it shows; checks the dialog's message
	static <T> T comDialogo(String mensagem, Callable<T> acao) throws Exception {
		// A one-element array lets the watcher lambda hand the message back to this thread.
		String[] lida = new String[1];
		Thread t = new Thread(() -> {
			while (lida[0] == null) {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing()) {
						// Takes the JOptionPane as the dialog's first content component and
						// records its message; disposing the dialog then lets the blocked call
						// return.
						lida[0] = String.valueOf(((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage());
						w.dispose();
					}
				LockSupport.parkNanos(50_000_000);
			}
		});
		// As a daemon, the watcher cannot keep the JVM alive. If no dialog appears, join gives up
		// after 5 seconds and the assertion sees null.
		t.setDaemon(true);
		t.start();
		T resultado = acao.call();
		t.join(5000);
		assertEquals(mensagem, lida[0]);
		return resultado;
	}

	static Conexao conecta() {
		Conexao c = new Conexao();
		assertTrue(c.conexao());
		return c;
	}

	static int conta(Conexao c, String sql, Object... valores) throws Exception {
		PreparedStatement ps = c.con.prepareStatement(sql);
		for (int i = 0; i < valores.length; i++)
			ps.setObject(i + 1, valores[i]);
		ResultSet rs = ps.executeQuery();
		rs.next();
		return rs.getInt(1);
	}

	static String novoCliente(Conexao c) throws Exception {
		// nanoTime gives a new name on each run, so repeated runs do not reuse a user name.
		String usuario = "u" + System.nanoTime();
		PreparedStatement ps = c.con.prepareStatement("insert into Cliente(usuario, senha) values(?,?)");
		ps.setString(1, usuario);
		ps.setString(2, "s1");
		ps.executeUpdate();
		return usuario;
	}

	@Test
	void mainGuardaLinhaDeTesteEBancoForaAvisa() throws Exception {
		Conexao c = conecta();
		String sql = "select count(*) from historico where nome = ? and precomenor = ? and precomedio = ? and precomaior = ? and data = ?";
		Object[] linha = { "lalal", "123", "213", "321", "2016-10-08" };
		// The row is counted first rather than assumed absent, because every earlier run of main
		// left the same row.
		int antes = conta(c, sql, linha);
		Conexao.main(new String[0]);
		assertEquals(antes + 1, conta(c, sql, linha));

		String caminho = System.getProperty("conexao.caminho");
		// Port 1 on the local host normally refuses connections, so conexao fails; the finally
		// block restores the path for the other tests.
		System.setProperty("conexao.caminho", "jdbc:mysql://127.0.0.1:1/webapp_db");
		try {
			assertFalse(comDialogo("Data Base OFF", () -> new Conexao().conexao()));
		} finally {
			System.setProperty("conexao.caminho", caminho);
		}
	}

	@Test
	void loginPedeOParCerto() throws Exception {
		Conexao c = conecta();
		String usuario = novoCliente(c);
		assertTrue(c.procuraUsuarioDB(usuario, "s1"));
		assertFalse(comDialogo("Usuario ou senha incorreta", () -> c.procuraUsuarioDB(usuario, "s2")));
	}

	@Test
	void nomeSoLivreSeNinguemOTem() throws Exception {
		Conexao c = conecta();
		String usuario = novoCliente(c);
		assertTrue(c.procuraUsuarioDB(usuario + "x"));
		assertFalse(comDialogo("Já existe um CHAR cadastrado com esse nome", () -> c.procuraUsuarioDB(usuario)));
	}

	@Test
	void anunciaEBuscaItemPorTabela() throws Exception {
		Conexao c = conecta();
		String usuario = "u" + System.nanoTime();
		comDialogo("Item Espada Longa anunciado com sucesso!", () -> {
			c.addEquipamentos(usuario, "Arma", "Espada Longa", 7, 1500.0);
			return null;
		});
		assertEquals(1, conta(c, "select count(*) from equipamentoArma where nome_usuario = ? and preco = ? and nivel_refino = ? and equipa_onde = ?",
				usuario, 1500.0, 7, "Arma"));
		assertEquals("Espada Longa", c.buscarItem(usuario, "Arma"));
		assertEquals("vazio", c.buscarItem(usuario, "Capa"));
	}

	@Test
	void executaSQLEDesconecta() throws Exception {
		Conexao c = conecta();
		// A temporary table exists only in this session, so the test leaves nothing behind in the
		// database.
		c.executaSQL("create temporary table temporaria (x int)");
		assertEquals(0, conta(c, "select count(*) from temporaria"));
		c.desconecta();
		assertTrue(c.con.isClosed());
	}
}
