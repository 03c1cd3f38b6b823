/*
 * Wraps one shared JDBC connection to a MySQL database. conexao() opens it and every query method
 * reuses con, so conexao() must succeed first and desconecta() closes it. Inserts go through the
 * private parameterized executaSQL, while the public overload runs SQL text unchanged. Equipment
 * data lives in tables named by a suffix, quoted through tabelaEquipamento. Errors are printed,
 * and some outcomes are also shown in Swing dialogs.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JOptionPane;

public class Conexao {
	
	public Statement stm;
	
	public ResultSet rs;
	
	private String driver = "org.gjt.mm.mysql.Driver";
	/**
	 * The JDBC URL can be overridden with the conexao.caminho system property; otherwise the
	 * default shown is used.
	 */
	private String caminho = System.getProperty("conexao.caminho", "jdbc:mysql://203.0.113.10/webapp_db");
	private String usuario = "eAX~@gRl@xrC";
	private String senha ="eAX~@gRl@xrC";
	
	public Connection con;
	
	public boolean conexao(){
		try {
			// DriverManager reads jdbc.drivers to find the driver class to load.
			System.setProperty("jdbc.drivers", driver);
			con = DriverManager.getConnection(caminho, usuario,senha);
			System.out.println("Conectado com Sucesso!! AEEE CARAI");
			
			return true;
		}catch (SQLException e) {
			// On failure a dialog is shown and false is returned, leaving con unset.
			JOptionPane.showMessageDialog(null,"Data Base OFF");
			System.out.println("Deu um erro #FUDEU123\n"+e.getMessage());		
		}
		return false;
		
	}
	

	public void desconecta(){
		 try {
			con.close();
		} catch (SQLException e) {
			System.out.println("Falha ao desconectar da DB #FUDEU"+e.getMessage());
		} 
	     
	}
	
	/**
	 * Runs the text as given through a plain Statement. Failures to create or execute it are only
	 * printed.
	 */
	public void executaSQL(String sql){
	
	    Statement st = null;
    	 
    	try {
			st = con.createStatement();
		} catch (SQLException e) {
			System.out.println(e.getMessage());
			return;
		}
    	
    	try{
    		st.executeUpdate(sql);
    	}catch(SQLException ex){
    		System.out.println(ex.getMessage());
    	}
     }
	
	// Quoted identifier of the equipment table for the given suffix
	private static String tabelaEquipamento(String tabela){
		// For example, suffix "arma" gives `equipamentoarma`, and a backtick in the suffix is
		// doubled so the name stays one quoted identifier. A null suffix becomes "null".
		return "`equipamento" + String.valueOf(tabela).replace("`", "``") + "`";
	}
	
	// Runs an update with the values bound as text parameters
	private boolean executaSQL(String sql, Object... parametros){
		// Every value is bound as text. For example, a Double 1500.0 is sent as "1500.0". Returns
		// false if preparing or executing fails, and the statement is closed either way.
		try(PreparedStatement ps = con.prepareStatement(sql)){
			for (int i = 0; i < parametros.length; i++) {
				ps.setString(i + 1, String.valueOf(parametros[i]));
			}
			ps.executeUpdate();
			return true;
		}catch(SQLException ex){
			System.out.println(ex.getMessage());
		}
		return false;
	}
	
	/**
	 * Scans every Cliente row in Java and returns true at the first row where both user and
	 * password match. A matching user with a different password keeps the scan going. A dialog
	 * appears only when no row matches.
	 */
	public  boolean procuraUsuarioDB (String usuario , String senha){
		int cont=0;
		
		try (
			Statement st = con.createStatement();
            ResultSet rs = st.executeQuery("SELECT usuario,senha FROM Cliente")){
			System.out.println("Procurando no banco");
			while(rs.next()){
				 if (rs.getString(1).equals(usuario))

					 if (rs.getString(2).equals(senha)){       
						  return true;
				      }

					     cont++;
				   }
		JOptionPane.showMessageDialog(null,"Usuario ou senha incorreta");
	
	     
		 
		} catch ( SQLException e){
			
			return false;
	  }

		return false;
    
	}

	
	
	
	/**
	 * Returns false with a dialog as soon as the name exists, and true once all rows are checked
	 * without a match.
	 */
	public  boolean procuraUsuarioDB (String usuario){
		int cont=0;
		
		try (
			Statement st = con.createStatement();
            ResultSet rs = st.executeQuery("SELECT usuario FROM Cliente")){
			System.out.println("Procurando no banco");
			while(rs.next()){
				 if (rs.getString(1).equals(usuario)){
				     JOptionPane.showMessageDialog(null,"Já existe um CHAR cadastrado com esse nome");
					 return false;
				 }
					     cont++;
		    }
   
			return true;
	
	     
		 
		} catch ( SQLException e){
			
			return true;
	  }

    
	}


	
	/**
	 * Returns the nome_equipe of the first row whose nome_usuario equals usuario. It returns
	 * "vazio" when nothing matches or the query fails.
	 */
	public String buscarItem(String usuario, String tabela){
		
		try(
			Statement st = con.createStatement();
            ResultSet rs = st.executeQuery("SELECT nome_usuario, nome_equipe FROM "+ tabelaEquipamento(tabela))){
			System.out.println("Procurando no banco");

			
			while(rs.next()){
				
				if(rs.getString(1).equals(usuario))
				return rs.getString(2).toString();	
			}
		}catch(SQLException e){
			System.out.println(e.getMessage());
		}

		return "vazio";
		
	}
	
	public void addEquipamentos(String usuario,String tabela,String nomeItem,int refino,Double preco){
		// The suffix is also stored in the equipa_onde column, and the success dialog appears only
		// when the insert succeeded.
		boolean anunciado = executaSQL("insert into "+tabelaEquipamento(tabela)+"(nome_usuario, preco, nome_equipe, nivel_refino, equipa_onde)"+
		           "values(?,?,?,?,?)", usuario, preco, nomeItem, refino, tabela);
		
		if (anunciado)
			JOptionPane.showMessageDialog(null,"Item "+nomeItem+" anunciado com sucesso!");
		
	}
	public void addHistorico( String nome, String precomenor, String precomedio, String precomaior, String data){
		executaSQL("insert into historico(nome, precomenor, precomedio, precomaior, data)"+
		           "values(?,?,?,?,?)", nome, precomenor, precomedio, precomaior, data);
		
	
		
	}
	
	
	/**
	 * Connects and inserts a sample history row, without checking whether the connection
	 * succeeded.
	 */
	public static void main(String[] args) {
		Conexao c= new Conexao();
		c.conexao();
		
		c.addHistorico("lalal", "123", "213", "321", "2016-10-08");

		
      
	}

}
