/*
 * Collects item prices. It downloads a JSON array of items from the web service, searches a price
 * site for each item's "nome", reads the result table and posts one history record per row back to
 * the service. The outer try covers downloading and parsing the list, so a failure there ends the
 * run. The inner try wraps each item, so a bad page is printed and the loop moves on to the next
 * index.
 */
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Busca {
	
	public void coletaPrecos(){
				
		try {
		    Document eleitos = Jsoup.connect("http://webservice.example/webserviceapp/eleitos.php?action=busca").timeout(60*1000).get();
		    
		    JSONParser parser = new JSONParser(); 
		    // The response is parsed as HTML, so the JSON is read from the body's text. A result
		    // that is not an array fails the cast and ends the run.
		    JSONArray array = (JSONArray) parser.parse(eleitos.getElementsByTag("body").text());
		    
		    

		    	    for (int i = 0; i < array.size(); i++) { 
		    	    	try {
		    	    	JSONObject item = (JSONObject) array.get(i);
		    	    	System.out.println(item.get("nome"));
		    	    // String.valueOf turns a missing "nome" into the text "null", which is then
		    	    // searched like any other name.
		    	    String urlBusca = "http://ragcomercio.com/search.php?item=" + trocaCaracteres(String.valueOf(item.get("nome")))+ "&server=2&page=1#results";
		    	    Document doc = Jsoup.connect(urlBusca).timeout(60*1000).get();
		    	    
		    	    Elements div = doc.getElementsByClass("alert");
		    	    
		    	    
		    	    // The result count is the text of the second <b> inside the first "alert"
		    	    // element. A missing element or non-numeric text throws, and this item is
		    	    // skipped.
		    	    int qtdRespostas = Integer.valueOf(div.get(0).getElementsByTag("b").get(1).text().toString());
		    	    
		    	    
		    	    
		    	    if(qtdRespostas!=0){
	    	    		Elements table = doc.getElementsByTag("table");
	    	    		Elements trs = table.get(0).getElementsByTag("tr");
	    	    		// Drops the header row, so every remaining row has the data cells read
	    	    		// below.
	    	    		trs.remove(0);
	    	    		
	    	    		ArrayList<String> namesKor = new ArrayList<String>();       		
	    	    		
	    	    		
	    	    		for (Element linhaAtual : trs) {
	    	    			Elements tds = linhaAtual.getElementsByTag("td");
	    	    			String nomeKo="";
	    	    			nomeKo = tds.get(2).getElementsByTag("a").attr("href").toString().split("=")[1].split("&")[0].toString();
	    	    			String quantidade = tds.get(1).text().toString();
	    	    			String nome = tds.get(2).text().toString();
	    	    		 String precoMenor  = tds.get(3).text().toString();
	    	    	 	 String precoMedio = tds.get(4).text().toString();
	    	    	 	 String precoMaior =  tds.get(5).text().toString();
	    	    			
	    	    			
	    	    			
	    	    			nome = trocaCaracteres(nome);
	    	    			
	    	    			
	    	    			  DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	    	    			   Date date = new Date();
	    	    			
	    	    			    String data = dateFormat.format(date);
	    	    			
	    	    			
	    	    			
	    	    			// nome was already encoded above, so only the three price cells are
	    	    			// encoded here. The date is today's, in yyyy-MM-dd form.
	    	    			Jsoup.connect("http://webservice.example/webserviceapp/historico.php?action=add&nome="+nome+"&precomenor="+trocaCaracteres(precoMenor)+"&precomedio="+trocaCaracteres(precoMedio)+"&precomaior="+trocaCaracteres(precoMaior)+"&data="+data).timeout(60*1000).post();

	    	    			
	    	    			

	    					

			    			System.out.println("foi "+nome);
			    			System.out.println(i);
			    			
	    					
	    	    	
	    				}
	    	    } 
		    	    	} catch (Exception e2) {
		    	    		e2.printStackTrace();
		    	    	}

	    	    
		}
		  
	} catch (Exception e1) {
		e1.printStackTrace();
	}
	
		
}
	// Encodes a value for a URL query (spaces become '+')
	public static String trocaCaracteres(String nome){
		nome = URLEncoder.encode(nome, StandardCharsets.UTF_8);
		
		return nome;	
	}
	
}
