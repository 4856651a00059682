/*
 * Drives a community forum screen: the two-argument constructor lists the latest 20 opinions of a
 * forum, and the three-argument one saves an opinion. construirConsulta picks the request by ptipo
 * while consulta is still true. An array reply fills vobjetos rows and asks Main to draw. dibujar
 * then rebuilds the container and wires the back and send labels. Send creates a new
 * three-argument instance, whose object reply reports errors or thanks the user, clears the
 * testimony field and returns to the previous position.
 */
package co.nordelia;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.valriria.R;

import java.util.ArrayList;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Obj_Comunidad_Participacion extends Objeto {
	/**
	 * Stays true until the first reply arrives; after that construirConsulta returns null, so each
	 * instance makes one request.
	 */
	private Boolean consulta=true;
	/**
	 * TxtTexto and oLayout are read from the main screen when the instance is built, so it keeps
	 * the views that exist at that moment.
	 */
	final EditText TxtTexto = Main.main.Layout_comunidad_participar_TxtTestimonio;
	private String pToken="";
	private String pForo="";
	/**
	 * 1 lists forum opinions and 2 saves an opinion; the constructor that runs decides the value.
	 */
	private int ptipo;
	private String pTexto="";
	private String pOpinion="";
	private LinearLayout oLayout = Main.main.Layout_comunidad_participar_Contenedor;
	public Obj_Comunidad_Participacion(String aToken,String aForo) {
		this.pToken=aToken;
		this.pForo=aForo;
		this.ptipo=1;
		// Every field is assigned before programarconsulta, so the parameters built from them are
		// complete.
		programarconsulta();
	}
	public Obj_Comunidad_Participacion(String aToken,String aForo,String aOpinion) {
		this.pToken=aToken;
		this.pForo=aForo;
		this.pOpinion=aOpinion;
		this.ptipo=2;
		programarconsulta();
	}
	@Override
	public ArrayList<NameValuePair> construirConsulta() {
		ArrayList<NameValuePair> parametros=new ArrayList<NameValuePair>(2);
		// Each case returns only while consulta is true; otherwise control falls through case 2
		// and default to the final return null, e.g. ptipo 1 with consulta false yields null.
		switch (ptipo) {
		case 1:
			if(consulta){
				parametros.add(new BasicNameValuePair("method", "ComunidadForoListar"));
				parametros.add(new BasicNameValuePair("Foro", pForo));
				// Fixed at "20", so at most that many opinions are requested.
				parametros.add(new BasicNameValuePair("Cantidad", "20"));			
				return parametros;
			}
		case 2:
			if(consulta){
				parametros.add(new BasicNameValuePair("method", "ComunidadOpinionGrabar"));
				parametros.add(new BasicNameValuePair("Token", pToken));
				parametros.add(new BasicNameValuePair("Foro",pForo));
				parametros.add(new BasicNameValuePair("Opinion",pOpinion));
				return parametros;
			}
		default:
			break;
		}
		return null;
	}

	@Override
	public void recibirRespuesta(JSONObject aresp) {		
		JSONObject ap=aresp;
		try{
			if(consulta){
				// The error alert does not stop the Retorno check, so both alerts can appear for
				// one reply.
				if(!ap.isNull("ErrorDescripcion")){
					Main.main.alerta("Aviso",""+ ap.getString("ErrorDescripcion"));					
				} 	
				if(!ap.isNull("Retorno")){
					// Only "1" counts as saved: it clears the text box and the list container,
					// then steps back to the previous screen position.
					if(ap.getString("Retorno").equals("1")){
						Main.main.alerta("Aviso", "Gracias por darnos tu opinión");
						TxtTexto.setText("");
						oLayout.removeAllViews();
						Main.main.RegresarPos();
					}
				} 	

			}
		}catch (Exception e) {
			Main.main.alerta("Exception"+ap,e.getMessage());			
		}
		// Runs after success, failure and exceptions alike, so the testimony form is always reset.
		consulta=false;
		Main.main.limpiarTestimonio();
	}
	@Override
	public void recibirRespuesta(JSONArray aresp) {
		JSONObject ap;
		// Cleared before parsing, so a malformed array still marks this instance as answered.
		consulta=false;
		try{
			for(int cl=0;cl<aresp.length();cl++){
				ap=aresp.getJSONObject(cl);
				if(ap!= null){
					// Row layout: 0 Codigo, 1 Fecha, 2 Usuario, 3 Imagen, 4 Texto; dibujar reads
					// indexes 1, 2 and 4.
					Vector<String> dato2=new Vector<String>(); 
     			dato2.add(ap.getString("Codigo").trim());
					dato2.add(ap.getString("Fecha").trim());
					dato2.add(ap.getString("Usuario").trim());
					dato2.add(ap.getString("Imagen").trim());
					dato2.add(ap.getString("Texto").trim());
					vobjetos.add(dato2);
				}               
			}	
			// Reached only when every row parsed; a missing key throws, skips drawing and shows
			// the generic error, but rows added before it stay in vobjetos.
			Main.main.Dibujar(this);
		}catch(Exception e){
			Main.main.alerta("Error","Consulte más tarde");
		}

	}
	@Override
	public void dibujar() {
		TextView LblRegresar= Main.main.comunidad_participar_lblRegresar;
		TextView LblEnviar= Main.main.Layout_comunidad_participar_LblEnviar;
		// Clearing first keeps a redraw from duplicating rows.
		oLayout.removeAllViews();
		if(vobjetos!=null){
			RelativeLayout RegistroItems;    
			ImageView ImagenObjeto;
			TextView ImagenEspacio;
			TextView UsuarioObjeto;
			TextView FechaObjeto;
			TextView TextoObjeto;
			RelativeLayout.LayoutParams parametros;
			for (int i = 0; i <vobjetos.size() ; i++) {
				RegistroItems=new RelativeLayout(Main.main);
				ImagenObjeto=new ImageView(Main.main);
				ImagenEspacio=new TextView(Main.main);
				FechaObjeto=new TextView(Main.main);
				UsuarioObjeto=new TextView(Main.main);
				TextoObjeto=new TextView(Main.main);

				parametros=new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				RegistroItems.setLayoutParams(parametros);
				parametros=new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT,10);
				parametros.setMargins(2, 2, 2, 2);
				ImagenEspacio.setLayoutParams(parametros);
				ImagenEspacio.setBackgroundColor(Color.parseColor("#40BCDD"));
				parametros= new RelativeLayout.LayoutParams(200,150);
				parametros.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				parametros.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				parametros.setMargins(2, 2, 2, 2);
				ImagenObjeto.setBackgroundResource(R.drawable.owmi_bullet_para_foto);
				ImagenObjeto.setLayoutParams(parametros);
				// Ids 1 to 4 repeat in every row; RIGHT_OF and BELOW resolve inside each row's own
				// RelativeLayout, so the repeats do not collide.
				ImagenObjeto.setId(1);




				parametros= new RelativeLayout.LayoutParams
						(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				parametros.setMargins(2,2,2,2);
				// Date sits right of the image, user right of the date and pinned to the right
				// edge, text right of the image and below the date.
				parametros.addRule(RelativeLayout.RIGHT_OF,1 );
				FechaObjeto.setLayoutParams(parametros);
				FechaObjeto.setText(vobjetos.get(i).get(1));
				FechaObjeto.setTextSize(9);
				FechaObjeto.setId(2);
				parametros= new RelativeLayout.LayoutParams
						(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				parametros.setMargins(2,2,2,2);
				parametros.addRule(RelativeLayout.RIGHT_OF,2 );
				parametros.addRule(RelativeLayout.ALIGN_PARENT_RIGHT );
				UsuarioObjeto.setLayoutParams(parametros);
				UsuarioObjeto.setText(vobjetos.get(i).get(2));
				UsuarioObjeto.setTextSize(9);
				UsuarioObjeto.setId(3);
				parametros= new RelativeLayout.LayoutParams
						(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				parametros.setMargins(2,2,2,2);
				parametros.addRule(RelativeLayout.RIGHT_OF,1);
				parametros.addRule(RelativeLayout.BELOW,2 );
				parametros.addRule(RelativeLayout.CENTER_VERTICAL );
				TextoObjeto.setLayoutParams(parametros);
				TextoObjeto.setId(4);
				TextoObjeto.setText(vobjetos.get(i).get(4));
				TextoObjeto.setGravity(Gravity.LEFT);


				RegistroItems.addView(ImagenObjeto);
				RegistroItems.addView(FechaObjeto);
				RegistroItems.addView(UsuarioObjeto);
				RegistroItems.addView(TextoObjeto);
				oLayout.addView(RegistroItems);
				// A 10-pixel colored bar follows each row as a separator.
				oLayout.addView(ImagenEspacio);





			}
			// Listeners are set only when vobjetos is not null, and each redraw replaces the
			// previous ones.
			LblRegresar.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					oLayout.removeAllViews();
					TxtTexto.setText("");
					Main.main.RegresarPos();
				}

			});

			// The send handler captures these final copies of the token and forum.
			final String fToken=pToken;
			final String fForo=pForo;
			LblEnviar.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					// Creates a ptipo 2 instance with the current text, which schedules its own
					// save request.
					new Obj_Comunidad_Participacion(fToken,fForo,TxtTexto.getText().toString());
				}

			});
		}
	}
}
