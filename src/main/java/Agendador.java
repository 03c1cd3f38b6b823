/**
 * Runs a Busca price collection immediately, then repeats it every 24 hours.
 */
public class Agendador extends java.util.TimerTask { 
	
	@Override
	public void run() { 
		Busca b = new Busca();
		b.coletaPrecos();
	} 
	
	public static void main(String[] args) {
		new java.util.Timer().schedule(new Agendador(), 0, 24 * 60 * 60 * 1000);
	}
}
