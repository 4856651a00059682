/*
 * Runs as a timer task that serves static queues of objects waiting for images, downloading each
 * object's bitmaps over HTTP and handing the object to Main.main for drawing. The static
 * ProgramarConsulta methods fill the queues, and run takes objects out of them. The shared
 * volatile flag continuar is set by run before it serves a queue and cleared whenever a new image
 * request is scheduled, so a download loop already in progress returns at its next check. POST
 * sends form-encoded parameters, and EvaluarParametrosObjetos uses it to feed JSON replies back to
 * an object until the object has no more queries.
 */
package co.nordelia;

import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.TimerTask;
import java.util.Vector;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TelecoImg extends TimerTask{

	/**
	 * Cleared by ProgramarConsultaImagen and ProgramarConsultaImagenR and set true by run, so a
	 * newer request makes any running download loop return false.
	 */
	public static volatile boolean continuar=false;
	
	protected  static Vector< Vector< Vector<String> >> CacheObjetos = new Vector<Vector< Vector<String> >>();
	
	 
	String url_consulta = "https://www.servicio.example/rest_json_V2/index.php";
	String respuesta[] = new String [3];
	Vector<BasicNameValuePair> datos_objeto;
	/**
	 * Filled by ProgramarConsulta and emptied by EvaluarParametrosObjetos when a POST yields no
	 * response.
	 */
	private static Vector<Objeto > LasConsultas = new Vector<Objeto>();
	/**
	 * Holds at most the newest object right after scheduling, because each scheduling call empties
	 * the queue first.
	 */
	private static Vector<Objeto > LasConsultasImagen = new Vector<Objeto>();
	private static Vector<Objeto > LasConsultasImagenR = new Vector<Objeto>();
	private static Vector<Objeto > ObjetosCreados = new Vector<Objeto>();
	Main principal;
	boolean ingreso=false;
	int contador_ingreso=0; 
	public int borreme;
	public int contactualizar = 0;
    public int contadormap = 0;
    public int contadorprogreso = 0;
    /**
     * Countdown for run; reset to 10 each time the queues are served.
     */
    int contador_descanzo = 10;
	 
	public TelecoImg(Main powmiActivity){
		principal = powmiActivity;					
    }
    @Override
    public void run(){
    	// solo atiende las colas cada 10 ejecuciones
    	if(contador_descanzo--<=0){
    		contador_descanzo = 10;
    		int j;
    		if(LasConsultasImagen!=null){
    			continuar = true;
    			
				 for(j=0;j<LasConsultasImagen.size();j++){
					// remove(j) both takes and dequeues the item. Obj_Perdidos and Obj_Encontrados
					// take the incremental path, which skips codes already loaded; every other
					// type is downloaded in full.
					if(LasConsultasImagen.get(j) instanceof Obj_Perdidos || LasConsultasImagen.get(j) instanceof Obj_Encontrados)
						ConsultaImagenRapida(LasConsultasImagen.remove(j));
					else
					 ConsultaImagen(LasConsultasImagen.remove(j));					
					
				}	
    		}
			if(LasConsultasImagenR!=null){
				continuar = true;
				for(j=0;j<LasConsultasImagenR.size();j++){
					ConsultaImagenRapida(LasConsultasImagenR.remove(j));
				 }
    		}
    	}
	 }
	
    public String POST(String url, List<NameValuePair> pparametros){
        String result = null;
        
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(url);        
        
        try{
            // Añade los parámetros al POST
            httppost.setEntity(new UrlEncodedFormEntity(pparametros));
                       
            // ejecuta el POST
            HttpResponse response = httpclient.execute(httppost);           
            // A 404 maps to the string "-404", a missing body maps to "-2", and any other status
            // returns the body text. If execute throws, the catches leave result null, which
            // callers read as no answer.
            switch (response.getStatusLine().getStatusCode()) {
            	case 404:
                    result = "-404";
                    break;
            	default:
                    InputStream inputStream = response.getEntity().getContent();
                    if(inputStream != null)                        
                        result = convertInputStreamToString(inputStream);                    
                    else                        
                        result = "-2";
                    break;                        
            }
        }
        catch(ClientProtocolException e){
        }
        catch(IOException e){
        }
        return result;
    }   

    /**
     * Uses the platform default charset and joins lines with no separator, so line breaks in the
     * body are lost. The stream is closed once it has been fully read.
     */
    private  String convertInputStreamToString(InputStream inputStream) throws IOException{
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while((line = bufferedReader.readLine()) != null)                    
            result += line;

        inputStream.close();
        return result;       
        
    }
    
    

    
    public  boolean ConsultaImagen(Objeto obj){
    	if(obj==null)
    		return false;
    	// descarga las imágenes del objeto y luego lo dibuja
    	if (obj.vobjetos != null){
    		
    		int tam = obj.vobjetos.size();
    		// The loading message is shown only when the first row's column 3 has more than 5
    		// characters after trimming.
    		if(tam>0 && obj.vobjetos.get(0).get(3).trim().length()>5)
    			Main.main.MensajeCargaImagenes(true);
    		
    		for (int i=0;i<tam;i++){	
    			// Column 3 holds comma-separated image URLs. A row is skipped when that text has
    			// at most 5 characters or is exactly the fixed folder URL.
    			if(obj.vobjetos.get(i).get(3).length()>5 && !obj.vobjetos.get(i).get(3).trim().equals("https://www.servicio.example/objetos_imagenes/")){
    				String[] linea = obj.vobjetos.get(i).get(3).split("\\,");
    				
    				String dir = "";
    				for(int j = 0 ;j<linea.length;j++){
						try {
							if(continuar==false)
								return false;
							// Rows that have a column 6 build a server path from it.
							// When the object has more than 5 rows, that path replaces every URL
							// in column 3.
							if(obj.vobjetos.get(i).size()>6){
								dir = "https://www.servicio.example/rest_json_V2/" + obj.vobjetos.get(i).get(6);
							}
							URL imageUrl;
							if(tam>5){
								imageUrl = new URL(dir);
							}
							else{
								// Quotes are stripped because the URLs in column 3 may arrive
								// quoted.
								imageUrl = new URL(linea[j].replaceAll("\"",""));	
							}
							HttpURLConnection conn = (HttpURLConnection)imageUrl.openConnection();					
							// Each bitmap is stored under the row's column 0 value, so an object's
							// images can be matched back to their rows.
							obj.ImagenesObjeto.add(new Imagenes(obj.vobjetos.get(i).get(0),BitmapFactory.decodeStream(conn.getInputStream())));
							
						} catch (IOException e) {								
							// Any I/O failure alerts the user and abandons the whole object,
							// returning false without drawing anything.
							Main.main.alerta("error", "Intente más tarde" + e.toString());
							e.printStackTrace();
							return false;
						}
    				}
    			}
    		}
    		// Draws once, after every row is done; an object with no rows returns false instead.
    		if(tam>0){
    			Main.main.Dibujar(obj);
    		}
    		else{
    			return false;
    		}
    	}
    	else{
    		return false;
    	}
    	return true;
	}
        
    public  boolean ConsultaImagenRapida(Objeto obj){
    	if(obj==null)
    		return false;
    	// descarga solo las imágenes cuyos códigos no se han cargado aún
    	if (obj.vobjetos != null){
    		int tam = obj.vobjetos.size();
    		if(tam>0 && obj.vobjetos.get(0).get(3).trim().length()>5)
    			Main.main.MensajeCargaImagenes(true);
    		
    		for (int i=0;i<tam;i++){	
    			boolean sw = true;
    			for (int x=0;x<obj.codigos.size();x++){
    				// codigos stores doubles, so the int unboxes for comparison. For example,
    				// column 0 "12" gives 12, which equals the stored 12.0. On a match the object
    				// is redrawn and that row's download is skipped.
    				if(Integer.parseInt(obj.vobjetos.get(i).get(0))==obj.codigos.get(x)){
    					sw = false;
						
						Main.main.DibujarImagen(obj);
						x=obj.codigos.size();
						break;
    				}
    			}
    			if(obj.vobjetos.get(i).get(3).length()>5 && !obj.vobjetos.get(i).get(3).trim().equals("https://www.servicio.example/objetos_imagenes/")){
    				String[] linea = obj.vobjetos.get(i).get(3).split("\\,");
    				String dir = "";
    				for(int j = 0 ;j<linea.length;j++){
						try {
							if(sw==true){
								if(continuar==false)
									return false;
									
									if(obj.vobjetos.get(i).size()>6){
										dir = "https://www.servicio.example/rest_json_V2/" + obj.vobjetos.get(i).get(6);
									}
									URL imageUrl;
									if(tam>5){
										imageUrl = new URL(dir);
									}
									else{
										imageUrl = new URL(linea[j].replaceAll("\"",""));	
									}
									HttpURLConnection conn = (HttpURLConnection)imageUrl.openConnection();					
									obj.ImagenesObjeto.add(new Imagenes(obj.vobjetos.get(i).get(0),BitmapFactory.decodeStream(conn.getInputStream())));
									// Recording the code here lets later passes over the same
									// object skip this row.
									obj.codigos.add(Double.parseDouble(obj.vobjetos.get(i).get(0)));			
									// Draws after every image, so the view fills in step by step
									// rather than once at the end.
									Main.main.DibujarImagen(obj);	
							}
						} catch (IOException e) {
							
							Main.main.alerta("error", "Intente más tarde" + e.toString());
							e.printStackTrace();
							return false;
						}
    				}
    			}
    		}
    	}
    	else{
    		return false;
    	}
    	return true;
	}
    
    //------------CONSULTAS EN COLA-------------------------//-----------------

	public static  void ProgramarConsulta(Objeto obj){
		LasConsultas.add(obj);
	}
	public static  void ProgramarConsultaImagen(Objeto obj){
		// Drops any older pending object and stops a download in progress, so only the newest
		// request is served.
		LasConsultasImagen.removeAllElements();
		continuar=false;
		LasConsultasImagen.add(obj);
	}
	public static  void ProgramarConsultaImagenR(Objeto obj){
		LasConsultasImagenR.removeAllElements();
		continuar=false;
		LasConsultasImagenR.add(obj);
	}
	/**
	 * Repeats until construirConsulta returns null, and returns true only in that case. Each query
	 * is posted, with the progress bar moved to 0 and then 50. A null response resets the menu and
	 * clears LasConsultas, and a parse failure calls recibirError; both return false.
	 */
	private boolean EvaluarParametrosObjetos(Objeto obj)
	{              
	    boolean result = false;
	    do
		 {
			 List<NameValuePair> laconsulta = obj.construirConsulta();
			 if (laconsulta == null)
			 {
				 result = true;
				 break;
			 }
			 else
			 {
		     Main.main.BarraProgreso(0, true);
			 String resp = POST(url_consulta,laconsulta);
			 Main.main.BarraProgreso(50, false);
			 if (resp == null)
			 {
				 Main.main.VerificarDatos();
				 Main.main.menuext(0);
				 LasConsultas.removeAllElements();
				 break;
			 }			 
			 try
			 {
				 // A blank reply is passed on as the raw string instead of being parsed.
				 if(resp.trim().length()<1)
					 obj.recibirRespuesta(resp); //La respuesta no es válida
				else
				 {
						// nextValue selects the overload. A reply of "-404" parses as a number, so
						// neither branch runs and the loop moves on to the next query.
						Object json = new JSONTokener(resp).nextValue();
				 		if (json instanceof JSONObject)
				 			obj.recibirRespuesta(new JSONObject(resp));
				 		else if (json instanceof  JSONArray)
						 obj.recibirRespuesta(new JSONArray(resp));
				 	
				 }
				  
			 }
			 catch (Exception e)
			 {
				 obj.recibirError();
				 Main.main.alerta("error en EvaluarParametrosObjetos ", "error:"+e.toString());
				 break;
			 }
		 }
     }
	 while (true);
     return result;
 }	

	}
