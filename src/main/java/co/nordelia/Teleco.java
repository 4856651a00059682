/*
 * Runs the app's server requests on a timer. Objeto instances are queued with ProgramarConsulta,
 * and every eleventh run of the task takes them out and drives each through
 * EvaluarParametrosObjetos. That method posts the form parameters from construirConsulta to one
 * JSON endpoint and hands the parsed reply back to the object, repeating until the object returns
 * no more parameters. ConsultaImagen separately downloads the images named in an object's vobjetos
 * rows and asks Main to redraw. The queues are static, so all instances share them.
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

public class Teleco extends TimerTask {


	String url_consulta = "https://www.servicio.example/rest_json_V2/index.php";
	boolean ingreso=false;
	int contador_ingreso=0;
	public int contactualizar = 0;
	public int contadormap=0;
	public int contadorprogreso=0;
	public int contador_guarda=0;
	
	public boolean EstadoEspera=false;
	public int TiempoEspera=0;

	Main principal;
	/**
	 * Counts down timer runs; queued work is processed only when the countdown reaches zero.
	 */
	int contador_descanzo=10;
	
	
	Vector<BasicNameValuePair> datos_objeto;
	
    String[] respuesta = new String[3];

	// la caché no considera las imagenes que se guardan en los objetos
    protected static Vector<Vector<Vector<String>>> CacheObjetos=new Vector<Vector<Vector<String>>>();

    // Objetos que actualizo
    private static Vector<Objeto> LasConsultas = new Vector<Objeto>();

    // solicitudes de imagen
    private static Vector<Objeto> LasConsultasImagen = new Vector<Objeto>();
    private static Vector<Objeto> ObjetosCreados = new Vector<Objeto>();

    public Teleco(Main powmiActivity) {
		this.principal=powmiActivity;
	}

	@Override
	public void run() {
	    // Because of the post-decrement, the check sees 10, 9, ... 0, so the body runs on every
	    // eleventh call before the counter resets.
	    if (contador_descanzo--<=0){
	    	contador_descanzo=10;
	
    		// Also a post-increment: ConsultaAutomatica values 0, 1 and 2 pass, and 3 triggers the
    		// automatic query. It therefore fires on every fourth processing round and is then
    		// reset.
    		if(Main.main.ConsultaAutomatica++ > 2){
    			Main.main.EjecutarConsAutomatica();
    			Main.main.ConsultaAutomatica=0;
    		}

	        for(int j =0; j < LasConsultas.size() ;j++)
	        {
	        	// Each object is removed from the queue before it runs, so one scheduling produces
	        	// one evaluation.
	        	this.EvaluarParametrosObjetos(LasConsultas.remove(j));
	        }
	}}

	/**
	 * Returns the response body, "-404" for a 404 status, "-2" when there is no body stream, and
	 * null when the request throws. Callers treat null as a connection failure.
	 */
	public String POST(String url, List<NameValuePair> pparametros){
	    InputStream inputStream = null;
	    String result = null;
	    HttpClient httpclient = new DefaultHttpClient();
	    HttpPost httppost = new HttpPost(url);
	    try {

	    	httppost.setEntity(new UrlEncodedFormEntity(pparametros,"UTF-8"));
	    	// Execute HTTP Post Request
	    	HttpResponse response = httpclient.execute(httppost);

		    // Valida el caso que devuelva no encontrado
		    switch(response.getStatusLine().getStatusCode())
		    {
			    case 404:
			    	result = "-404";
			    	break;
			    default :
		    	    inputStream = response.getEntity().getContent();
			        // convert inputstream to string
			        if(inputStream != null)
			            result = convertInputStreamToString(inputStream);
			        else
			            result = "-2";
			}

	    } catch (ClientProtocolException e) {
	    } catch (IOException e) {
	    }

	    return result;
	}

	/**
	 * Lines are joined without separators.
	 */
	private String convertInputStreamToString(InputStream inputStream) throws IOException{
	    BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
	    String result = "";
	    String line = "";
	    while((line = bufferedReader.readLine()) != null)
	        result += line;

	    inputStream.close();
	    return result;

	}

	/**
	 * Returns true once construirConsulta yields null, and false after a network failure or a
	 * handling exception. The object's own state decides how many round trips happen.
	 */
	private boolean EvaluarParametrosObjetos(Objeto obj)
    {
		// se repite mientras el objeto tenga consultas por hacer
		while (true)
		{
            List<NameValuePair> laconsulta = obj.construirConsulta();
			if(laconsulta == null)
				return true;
		    // NO MUESTRA EL 50 al pintar los perdidos ni los encontrados
		    if (!(obj instanceof Obj_Perdidos) && !(obj instanceof Obj_Encontrados) && Main.main.pespera)
		    {
		    	// The progress bar is skipped for Obj_Perdidos and Obj_Encontrados and whenever
		    	// pespera is false; pespera is set back to true after every post.
		    	Main.main.BarraProgreso(0, true);
		    }
		    	
		    
			String resp= POST(url_consulta,laconsulta);
			
		    if (!(obj instanceof Obj_Perdidos) && !(obj instanceof Obj_Encontrados) && Main.main.pespera)
		    	Main.main.BarraProgreso(50, false);
			
			Main.main.pespera=true;
			// A null body also clears every pending query, so objects queued in the meantime are
			// dropped.
			if (resp == null) 
			{
				Main.main.VerificarDatos();
				Main.main.menuext(0);
				
                LasConsultas.removeAllElements();
				return false;
			}
			try {
				if (!(resp.trim().length() < 1)) {

					// Only the type of the first parsed value picks the overload. A reply that is
					// neither an object nor an array, such as "-404", reaches no handler, and the
					// loop asks the object again.
					Object json = new JSONTokener(resp).nextValue();

					if (json instanceof JSONObject)
						obj.recibirRespuesta(new JSONObject(resp));

					else if (json instanceof JSONArray)
						obj.recibirRespuesta(new JSONArray(resp));
				} 
				else 
				{
					// Blank bodies go to the unparsed String overload.
					obj.recibirRespuesta(resp);
				}
			} catch (Exception ex) {
				// Exceptions thrown inside the object's recibirRespuesta land here as well.
				obj.recibirError();
				
				Main.main.alerta("error en EvaluarParametrosObjetos ", "error:"+ex.toString());
				return false;
			}
		}
    }

    public boolean ConsultaImagen(Objeto obj)
    {
        String[] linea;
        //
        int tam=0;
        //
        if (obj ==null) return false;
        if (obj.vobjetos!=null )
        {
        	tam=obj.vobjetos.size(); //numero de objetos en total
    		// Column 3 holds a comma-separated list of image URLs. The loading message appears
    		// only if the first row's trimmed list is longer than five characters.
    		if(tam>0 && obj.vobjetos.get(0).get(3).trim().length()>5){
    			Main.main.MensajeCargaImagenes(true);
    		}

    		// carga y pinta las imágenes una por una

			for (int i=0; i<tam; i++)  
        	{
				// Rows whose column 3 is just the bare image folder address are skipped.
				if (obj.vobjetos.get(i).get(3).length()>5 && !obj.vobjetos.get(i).get(3).trim().equals("https://www.servicio.example/objetos_imagenes/"))
					{

					linea=obj.vobjetos.get(i).get(3).split("\\,");

					try{
						
					URL imageUrl=null;
					HttpURLConnection conn =null;
					String url="";
					int j = 0;
					while (j< linea.length){

						if (obj.vobjetos.get(i).size()>6){
							url = "https://www.servicio.example/rest_json_V2/"+obj.vobjetos.get(i).get(6);
						}

						// With more than ten rows, every piece loads the address built from the
						// row's column 6 instead of its own URL. For example, 12 rows with three
						// pieces each fetch the same column-6 address three times per row.
						if (tam > 10) imageUrl=new URL(url);
	                    else imageUrl = new URL(linea[j].replaceAll("\"",""));


						conn=(HttpURLConnection)imageUrl.openConnection();
					
	                    // Each bitmap is stored under the row's column 0 value, which getImagen
	                    // later matches.
	                    obj.ImagenesObjeto.add(new Imagenes(obj.vobjetos.get(i).get(0), BitmapFactory.decodeStream(conn.getInputStream())));

	        			// Partial redraws happen on rows 0, 3, 6 and so on, once per downloaded
	        			// piece.
	        			if(i%3==0)Main.main.Dibujar(obj);
					j++;
					}
					}catch(IOException e){
						Main.main.alerta("error","Intente más tarde"+e.toString());
						e.printStackTrace();
						// One failed download stops all remaining rows.
						return false;
					}
        		}
        	}

    		// A final redraw covers the rows downloaded after the last partial redraw.
    		if(tam>0){
    			Main.main.Dibujar(obj);
        		return true;
    		}
        }
          return false;
    }
    	
    /**
     * Clearing first keeps at most one pending object, so scheduling a new query drops any that
     * has not run yet.
     */
    public static void ProgramarConsulta(Objeto obj)
    {
    	// quito todos para eliminar los pendientes
    	LasConsultas.removeAllElements();
        // inserto el que se pone en cola l último para que no tenga comentarios
    	LasConsultas.add(obj);
    }

    /**
     * The image queue follows the same replacement rule.
     */
    public static void ProgramarConsultaImagen(Objeto obj)
    {
    	// quito todos para eliminar los pendientes
    	LasConsultasImagen.removeAllElements();
        // inserto el que se pone en cola l último para que no tenga comentarios
    	LasConsultasImagen.add(obj);
    }
}
