/*
 * Builds, sends and handles the server requests behind the report and search screens, then draws
 * the result. A constructor stores the fields for one request kind, chosen by ptipo from 1 to 10,
 * and schedules it through programarconsulta. construirConsulta turns that state into method and
 * parameter pairs, and a recibirRespuesta overload reads the reply. A save can chain more requests
 * on the same object: a create may become a modify, then one image upload per picture in
 * Main.main.VObjImagen, with static counters tracking progress across replies. The consulta flag
 * gates both building and reading, and Main.main.bandera is cleared while a save is built and set
 * true again when a reply is handled.
 */
package co.nordelia;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import co.valriria.R;

import java.util.ArrayList;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Obj_Reporte extends Objeto
{
	private String pdetalle = "";
	/**
	 * Gates both construirConsulta and the JSONObject reply handler; a reply clears it unless it
	 * chains another request, which sets it back to true.
	 */
	private Boolean consulta = true;
	private String pclasificacion = "";
	private int ptipo;
	private String pToken;
	private String ptitulo;
	private String pdescripcionlibre;
	/**
	 * Server code of the object being edited or given images; empty means none yet, which the save
	 * branches use to decide whether to chain a modify.
	 */
	private String pnroreporte ="";
	private String pformato;
	private String pbase64;
	/**
	 * State value sent with modify requests; the save branches compare it with "-1", "0" and "-2"
	 * to pick what follows a reply, and with the default "-1" the chain stops after the first
	 * save.
	 */
	private String pestado = "-1";
	/**
	 * Static, so image-upload progress is shared by every instance: nimagenesini is the index of
	 * the next picture in Main.main.VObjImagen to send and nimagenesfin the total, and both are
	 * zero when no chain is running.
	 */
	private static int nimagenesini = 0;
	private static int nimagenesfin = 0;
	private LinearLayout oLayout;

	/**
	 * Request on an existing detail key for kinds 1, 2, 9 and 10, which send pdetalle; the title
	 * and description fields are emptied first so old text does not stay on screen until the reply
	 * is drawn.
	 */
	public Obj_Reporte(String p_Detalle,String p_pToken,int p_tipo){
		pdetalle = p_Detalle;
		pToken =p_pToken;
		ptipo = p_tipo;
		Main.main.Layout_Reportar_TxtTituloReporte.setText("");
		Main.main.Layout_Reportar_TxtDescripcion.setText("");
		programarconsulta();
	}
	
	/**
	 * Save request, scheduled only when both title and description exceed three characters after
	 * trimming: "abcd" goes out, "abc" does not, and then this object never sends anything.
	 */
	public Obj_Reporte(String p_titulo,String p_descripcionlibre,String p_pToken,int p_tipo){
		ptitulo = p_titulo;
		pdescripcionlibre = p_descripcionlibre;
		pToken =p_pToken;
		ptipo = p_tipo;
		if(p_titulo.trim().length()> 3 && p_descripcionlibre.trim().length()> 3){
			programarconsulta();
		}
	}
	
	/**
	 * Single image upload for an existing code, sent as kind 4 or 6 with the given format and
	 * Base64 data.
	 */
	public Obj_Reporte(String p_pToken,String p_nroreporte,String p_format,String p_base64, int p_tipo){
		pToken =p_pToken;
		pnroreporte = p_nroreporte;
		pformato = p_format;
		pbase64 = p_base64;
		ptipo = p_tipo;
		programarconsulta();
	}

	//titulo, descripcion, token, Objeto, p_tipo, p_estado
	public Obj_Reporte(String p_titulo,String p_descripcionlibre,String p_pToken,String p_nroreporte ,int p_tipo,String p_estado){
		// Same length rule as the save constructor; the extra code and state let kinds 5 and 8
		// modify an existing object, or let kinds 3 and 7 follow a create with a modify.
		ptitulo = p_titulo;
		pdescripcionlibre = p_descripcionlibre;
		pToken =p_pToken;
		ptipo = p_tipo;
		pnroreporte = p_nroreporte;
		pestado = p_estado;
		if(p_titulo.trim().length()> 3 && p_descripcionlibre.trim().length()> 3){
			programarconsulta();
		}
	}

	/**
	 * Wraps pictures for display only: no request is scheduled and vobjetos is cleared, so dibujar
	 * shows just the images.
	 */
	public Obj_Reporte(Vector<Imagenes> img)
	{
		ImagenesObjeto = img;
		vobjetos = null;
	}

	/**
	 * Returns null when consulta is false or ptipo lies outside 1 to 10, so nothing is sent then.
	 * Kinds 3, 5, 7 and 8 also clear Main.main.bandera while building, and the reply handler sets
	 * it true again; ClasificacionExcluida is sent empty.
	 */
	@Override
	public ArrayList<NameValuePair> construirConsulta() {
		if(consulta){
			ArrayList<NameValuePair> pb = new ArrayList<NameValuePair>(2);
			switch(ptipo){
				case 1:
					pb.add(new BasicNameValuePair("method","BusquedaDetalle"));
					pb.add(new BasicNameValuePair("Token",pToken));
					pb.add(new BasicNameValuePair("Busqueda",pdetalle));
					break;
				case 2:
					pb.add(new BasicNameValuePair("method","ReporteDetalle"));
					pb.add(new BasicNameValuePair("Token",pToken));
					pb.add(new BasicNameValuePair("Reporte",pdetalle));
					break;
				case 3:
					pb.add(new BasicNameValuePair("method","BusquedaGrabar"));
					pb.add(new BasicNameValuePair("Token",pToken));
					pb.add(new BasicNameValuePair("Titulo",ptitulo));
					pb.add(new BasicNameValuePair("Descripcion",pdescripcionlibre));
					pb.add(new BasicNameValuePair("ClasificacionExcluida",""));
					Main.main.bandera =false;
					break;
				case 4:
					pb.add(new BasicNameValuePair("method","BusquedaImagenSubir"));
					pb.add(new BasicNameValuePair("Token",pToken));
					pb.add(new BasicNameValuePair("Busqueda",pnroreporte));
					pb.add(new BasicNameValuePair("ImagenFormato",pformato));
					pb.add(new BasicNameValuePair("ImagenB64",pbase64));
					break;
				case 5:
					pb.add(new BasicNameValuePair("method","BusquedaModificar"));
					pb.add(new BasicNameValuePair("Token",pToken));
					pb.add(new BasicNameValuePair("TituloNuevo",ptitulo));
					pb.add(new BasicNameValuePair("DescripcionNueva",pdescripcionlibre));
					pb.add(new BasicNameValuePair("Busqueda",pnroreporte));
					pb.add(new BasicNameValuePair("ClasificacionExcluida",""));
					pb.add(new BasicNameValuePair("NuevoEstado",pestado));
					Main.main.bandera =false;
					break;
				case 6:
					pb.add(new BasicNameValuePair("method","ReporteImagenSubir"));
					pb.add(new BasicNameValuePair("Token",pToken));
					pb.add(new BasicNameValuePair("Reporte",pnroreporte));
					pb.add(new BasicNameValuePair("ImagenFormato",pformato));
					pb.add(new BasicNameValuePair("ImagenB64",pbase64));
					break;
				case 7:
					pb.add(new BasicNameValuePair("method","ReporteGrabar"));
					pb.add(new BasicNameValuePair("Token",pToken));
					pb.add(new BasicNameValuePair("Titulo",ptitulo));
					pb.add(new BasicNameValuePair("Descripcion",pdescripcionlibre));
					pb.add(new BasicNameValuePair("ClasificacionExcluida",""));
					Main.main.bandera =false;
					break;
				case 8:
					pb.add(new BasicNameValuePair("method","ReporteModificar"));
					pb.add(new BasicNameValuePair("Token",pToken));
					pb.add(new BasicNameValuePair("TituloNuevo",ptitulo));
					pb.add(new BasicNameValuePair("DescripcionNueva",pdescripcionlibre));
					pb.add(new BasicNameValuePair("Reporte",pnroreporte));
					pb.add(new BasicNameValuePair("ClasificacionExcluida",""));
					pb.add(new BasicNameValuePair("NuevoEstado",pestado));
					Main.main.bandera =false;
					break;
				case 9:
					pb.add(new BasicNameValuePair("method","ReporteContacto"));
					pb.add(new BasicNameValuePair("Token",pToken));
					pb.add(new BasicNameValuePair("Reporte",pdetalle));
					break;
				case 10:
					pb.add(new BasicNameValuePair("method","BusquedaContacto"));
					pb.add(new BasicNameValuePair("Token",pToken));
					pb.add(new BasicNameValuePair("Busqueda",pdetalle));
					break;
					default:return null;
			}
			return pb;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Handles a list reply. consulta is cleared first, so this object builds no further request
	 * and its JSONObject handler ignores later replies. A missing key makes getString throw; the
	 * catch shows the raw reply and vobjetos keeps its old value.
	 */
	@Override
	public void recibirRespuesta(JSONArray aresp) {
		consulta = false;
		try{
			Vector<String> dato;
			Vector<Vector<String>> datosObjeto = new Vector<Vector<String>>();
			JSONObject ap;
			for(int i=0;i < aresp.length();i++){
				ap = aresp.getJSONObject(i);
				if(ap!=null) {
					dato = new Vector<String>();
					// Each row keeps six fields in this order: Objeto, n, Caracteristicas, Imagen,
					// Titulo, FechaCreacion. dibujar reads positions 4 and 2 of the first row, and
					// the title stands at 4 as in the single-object reply.
					dato.add(ap.getString("Objeto").trim());
					dato.add(ap.getString("n").trim());
					dato.add(ap.getString("Caracteristicas").trim());
					dato.add(ap.getString("Imagen").trim());
					dato.add(ap.getString("Titulo").trim());
					dato.add(ap.getString("FechaCreacion").trim());

					datosObjeto.add(dato);
				}
			}
			// Assigned only after every element has parsed, then drawn.
			vobjetos = datosObjeto;
			Main.main.Dibujar(this);

		}
		catch(Exception e){
			Main.main.alerta("Exception rcr",e.getMessage() + " Recibir respuesta simpleresultado:"+ aresp);
			Main.main.bandera =true;
			return;
		}
		Main.main.bandera =true;
	}

	/**
	 * Handles a single-object reply, only while consulta is true; vobjetos is reset first so a
	 * reply that draws nothing leaves no old rows.
	 */
	@Override
	public void recibirRespuesta(JSONObject aresp) {
		JSONObject ap = aresp;
		try{
			vobjetos = null;
			Vector<String> dato;
			Vector<Vector<String>> datosObjeto = new Vector<Vector<String>>();
				if(consulta)
				{
					if(ap!=null)
						{
						// A server error in ErrorDescripcion or error stops the whole chain,
						// including any pending image uploads, and resets both image counters so
						// that the next save starts a chain. ErrorDescripcion is checked first.
						if(ap.isNull("ErrorDescripcion")==false)
						{
							Main.main.alerta("Aviso",""+ap.getString("ErrorDescripcion"));
							consulta = false;
							nimagenesfin = 0;
							nimagenesini = 0;
							Main.main.bandera = true;
							return;
						}
						if(ap.isNull("error")==false)
						{
							Main.main.alerta("Aviso",""+ap.getString("error"));
							consulta = false;
							nimagenesfin = 0;
							nimagenesini = 0;
							Main.main.bandera = true;
							return;
						}
						switch(ptipo){
						case 1:
						case 2:
							// Either key lets the branch run, but the key read depends on ptipo;
							// if that key is absent, getString throws and the catch reports it.
							// Rows have seven entries with DescripcionLibre at 2 and Titulo at 4,
							// the positions dibujar reads.
							if(ap.isNull("Objeto")==false || ap.isNull("Busqueda")==false)
							{
								dato = new Vector<String>();
								if(ptipo==1){
									dato.add(ap.getString("Objeto").trim());
								}else{
									dato.add(ap.getString("Busqueda").trim());
								}
								
								dato.add("");
								dato.add(ap.getString("DescripcionLibre").trim());
								dato.add(ap.getString("Imagenes").trim());
								dato.add(ap.getString("Titulo").trim());
								dato.add("");
								dato.add("");
								datosObjeto.add(dato);

								vobjetos = datosObjeto;
								Main.main.Dibujar(this);
								// Image loading is handed this object after the text has been
								// drawn.
								TelecoImg.ProgramarConsultaImagen(this);
								}
							consulta = false;
							break;
						case 3:
						case 5:
							// With state "-2" the reply only shows the archived alert and goes
							// back. With "0" and no code yet, the new code is kept and the same
							// object re-sends as kind 5 to apply the state; that reply then
							// reaches the third branch with a code.
							if(ap.isNull("CodigoObjeto")==false && pestado.equals("-2")){
								Main.main.alerta("Aviso","Objeto archivado");
								Main.main.RegresarPos();
								consulta = false;
							}else if(ap.isNull("CodigoObjeto")==false && pestado.equals("0") && pnroreporte.length()==0){
								pnroreporte = ap.getString("CodigoObjeto");
								consulta = true;
								ptipo=5;
								programarconsulta();
							}else if(ap.isNull("CodigoObjeto")==false && nimagenesfin==0){
								pnroreporte = ap.getString("CodigoObjeto");
								Main.main.pultimoReporte=pnroreporte;
								pformato="jpg";
								if(pestado.equals("-1")){
									consulta = false;
								}else{
									Main.main.pultimoReporte="";
									if(Main.main.VObjImagen.size()>0){
										nimagenesfin = Main.main.VObjImagen.size();
										pbase64 = Main.main.VObjImagen.get(nimagenesini).getImagen64();
										if(nimagenesini<=1){
											nimagenesini = 1;
										}
										consulta = true;
										programarconsulta();
										ptipo =4;
									}else{
										consulta = false;
										Main.main.alerta("aviso", "Objeto Publicado");
										Main.main.RegresarPos();
										Main.main.bandera = false;
										Main.main.RegresarPos();
									}

								}
							}
							break;
						case 4:
							// Upload loop. With three pictures: the save sent index 0 and set
							// nimagenesini to 1; replies then send index 1 (ini 2) and index 2
							// (ini 3), and since 3 > 3 fails the chain ends, clearing VObjImagen
							// and both counters. With nimagenesfin zero the reply just stops.
							if(nimagenesfin>nimagenesini){
								pbase64 = Main.main.VObjImagen.get(nimagenesini).getImagen64();
								nimagenesini++;
								programarconsulta();
							}else if(nimagenesfin>0){
								consulta = false;
								Main.main.VObjImagen.removeAllElements();
								nimagenesfin = 0;
								nimagenesini = 0;
								Main.main.alerta("aviso", "Objeto Publicado");
								Main.main.RegresarPos();
								Main.main.RegresarPos();
								Main.main.bandera = false;
							}else{
								consulta = false;
							}
						break;
						case 6:
							// Same loop for report uploads; it ends with one RegresarPos instead
							// of two.
							if(nimagenesfin>nimagenesini){
								pbase64 = Main.main.VObjImagen.get(nimagenesini).getImagen64();
								nimagenesini++;
								programarconsulta();
							}else if(nimagenesfin>0){
								consulta = false;
								Main.main.VObjImagen.removeAllElements();
								nimagenesfin = 0;
								nimagenesini = 0;
								Main.main.alerta("aviso", "Objeto Publicado");
								Main.main.RegresarPos();
								Main.main.bandera = false;
							}else{
								consulta = false;
							}
							break;
						case 7:
						case 8:
							// Mirror of kinds 3 and 5 for reports: a create with state "0"
							// re-sends as kind 8, and pictures go out as kind 6. The archived case
							// here does not step back.
							if(ap.isNull("CodigoObjeto")==false && pestado.equals("-2")){
								Main.main.alerta("Aviso","Objeto archivado");
								consulta = false;
							}else if(ap.isNull("CodigoObjeto")==false && pestado.equals("0") && pnroreporte.length()==0){
								pnroreporte = ap.getString("CodigoObjeto");
								consulta = true;
								ptipo=8;
								programarconsulta();
							}else if(ap.isNull("CodigoObjeto")==false && nimagenesfin==0){
								pnroreporte = ap.getString("CodigoObjeto");
								Main.main.pultimoReporte=pnroreporte;
										pformato="jpg";
										if(pestado.equals("-1")){
											consulta = false;
										}else{
											Main.main.pultimoReporte="";
											if(Main.main.VObjImagen.size()>0){
												nimagenesfin = Main.main.VObjImagen.size();
												pbase64 = Main.main.VObjImagen.get(nimagenesini).getImagen64();
												if(nimagenesini<=1){
													nimagenesini = 1;
												}
												consulta = true;
												programarconsulta();
												ptipo =6;
											}else{
												consulta = false;
												Main.main.alerta("aviso", "Objeto Publicado");
												Main.main.RegresarPos();
												Main.main.bandera = false;
												Main.main.RegresarPos();
											}

										}
							}
						break;
						case 9:
						case 10:
							// Only a Retorno of "1" shows the thanks alert and goes back; any
							// other reply just ends the request.
							if(ap.isNull("Retorno")==false && ap.getString("Retorno").equals("1")){
								Main.main.alerta("Aviso", "su solicitud de contacto fue enviada, muchas gracias");
								Main.main.RegresarPos();
							}
							consulta = false;
						break;
						default:
							break;
						}

					}
				}
			}
			catch(Exception e){
				// Any JSON read failure stops the chain with consulta false, leaving the image
				// counters unchanged.
				Main.main.alerta("Exception11","error:" + e.getMessage());
				consulta = false;
				Main.main.bandera =true;
				}
				// Runs after both the try and the catch, so every path out of this method leaves
				// Main.main.bandera true.
				Main.main.bandera =true;
	}

	/**
	 * Fills the title and description from the first row, then rebuilds two areas: RegistroItems
	 * holds the large preview and RegistroContenedor the strip of thumbnails.
	 */
	@Override
	public void dibujar() {
		if(vobjetos!=null && vobjetos.size()>0)
		{
			// Reads positions 4 and 2 of the first row, following the layout filled in by
			// recibirRespuesta. An empty list reply leaves both fields as they are.
			Main.main.Layout_Reportar_TxtTituloReporte.setText(vobjetos.get(0).get(4));
			Main.main.Layout_Reportar_TxtDescripcion.setText(vobjetos.get(0).get(2));
		}
		final RelativeLayout RegistroItems= Main.main.Layout_Reportar_RelaAgrega_I_0;
		final LinearLayout RegistroContenedor = Main.main.Layout_Reportar_Layout_Contenedor;
		RegistroContenedor.setBackgroundResource(R.drawable.layout_fondo_degra_1);
		RegistroItems.removeAllViews();
		RegistroContenedor.removeAllViews();
		// With no pictures a default image is centred in the preview area.
		if(ImagenesObjeto.size()==0)
		{
			final ImageView imagen = new ImageView(Main.main);
			final RelativeLayout.LayoutParams parametros = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			parametros.addRule(RelativeLayout.CENTER_HORIZONTAL);
			parametros.addRule(RelativeLayout.CENTER_VERTICAL);
			imagen.setLayoutParams(parametros);
			imagen.setBackgroundResource(R.drawable.imagen_def_owmi);
			RegistroItems.addView(imagen);
		}

		if(ImagenesObjeto!=null)
		{
			if(ImagenesObjeto.size()>0)
			{
				RegistroContenedor.removeAllViews();
			}
			final ImageView ImagenAgregar = new ImageView(Main.main);
			final RelativeLayout.LayoutParams parametros = new RelativeLayout.LayoutParams(100,100);
			parametros.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			parametros.setMargins(2, 2, 2, 2);
			ImagenAgregar.setLayoutParams(parametros);
			ImagenAgregar.setBackgroundResource(R.drawable.imagen_boton_reporte);
			// The add button appears only while Main.main.pestadoreporte is true and fewer than
			// four images are counted; its click starts picture selection.
			if(Main.main.pestadoreporte && Main.main.getNroImagenes()<4){
				RegistroContenedor.addView(ImagenAgregar);
				ImagenAgregar.setEnabled(true);
				ImagenAgregar.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Main.main.HIniciarImagenes();
					}
				});
			}
			for(int i = 0; i < ImagenesObjeto.size();i++)
			{
				final ImageView ImagenObjeto = new ImageView(Main.main);
				final ImageView ImagenObjetob = new ImageView(Main.main);
				final Vector<Imagenes> img = ImagenesObjeto;
				// pos and img are final copies so each listener opens its own picture, not the
				// last loop index.
				final int pos = i;
				final ImageView ImagenEspacio = new ImageView(Main.main);
				RelativeLayout.LayoutParams parametros2 = new RelativeLayout.LayoutParams(5,5);
				parametros2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				parametros2.setMargins(1, 2, 1, 2);
				ImagenEspacio.setLayoutParams(parametros2);
				parametros2 = new RelativeLayout.LayoutParams(100,100);
				parametros2.setMargins(1, 2, 1, 2);
				parametros2.addRule(RelativeLayout.CENTER_HORIZONTAL);
				parametros2.addRule(RelativeLayout.CENTER_VERTICAL);
				ImagenObjeto.setLayoutParams(parametros2);
				ImagenObjeto.setId(1);
				ImagenObjeto.setImageBitmap(ImagenesObjeto.get(i).getImagenBitmap());
				// Only the first picture also fills the preview area at start.
				if(i==0)
				{
					final RelativeLayout.LayoutParams parametros1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
					parametros1.setMargins(2, 2, 2, 2);
					parametros1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					parametros1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					parametros1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					parametros1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					parametros1.addRule(RelativeLayout.CENTER_HORIZONTAL);
					parametros1.addRule(RelativeLayout.CENTER_VERTICAL);
					ImagenObjetob.setLayoutParams(parametros1);
					ImagenObjetob.setImageBitmap(ImagenesObjeto.get(i).getImagenBitmap());
					RegistroItems.addView(ImagenObjetob);
					ImagenObjetob.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Main.main.AmpliarImagen(img.get(pos));
						}
					});
				}

			// Each thumbnail is preceded by a 5 by 5 spacer view.
			RegistroContenedor.addView(ImagenEspacio);
			RegistroContenedor.addView(ImagenObjeto);
			RegistroContenedor.refreshDrawableState();

			ImagenObjeto.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// show the selected thumbnail in the large preview area
					RegistroItems.removeAllViews();
					final ImageView ImagenObjetoc = new ImageView(Main.main);
					final RelativeLayout.LayoutParams parametros1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
					parametros1.setMargins(2, 2, 2, 2);
					parametros1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					parametros1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					parametros1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					parametros1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					ImagenObjetoc.setLayoutParams(parametros1);
					ImagenObjetoc.setImageBitmap(img.get(pos).getImagenBitmap());
					RegistroItems.addView(ImagenObjetoc);
					// The replaced preview keeps the same enlarge behaviour as the initial one.
					ImagenObjetoc.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Main.main.AmpliarImagen(img.get(pos));
						}
					});
				}
			});
		}
		}
	}
}
