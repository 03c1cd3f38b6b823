public class Agendador extends java.util.TimerTask { 
	
	@Override
	public void run() { 
		Busca b = new Busca();
		b.gogo();
	} 
}
