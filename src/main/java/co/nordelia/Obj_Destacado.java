/*
 * Fills a featured-item panel whose image, title and detail views are passed in. One Destacado
 * request is sent with the token. The object reply becomes a single vobjetos row, and an image
 * request is scheduled through TelecoImg. dibujar reads only that first row to set the texts and
 * the share button. It shows the matched bitmap, or a default drawable when none is found. An
 * array reply only ends the request.
 */
package co.nordelia;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import co.valriria.R;

import java.util.ArrayList;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Obj_Destacado extends Objeto {
	private Boolean consulta=true;
	private String pToken="";
	private int ptipo;
	private ImageView Imagen;
	private TextView Titulo;
	private TextView Detalle;
	private String Token;
	public Obj_Destacado(ImageView aImagen,TextView aTitulo, TextView Adetalle,String aToken ) {
		this.Imagen=aImagen;
		this.Titulo=aTitulo;
		this.Detalle=Adetalle;
		this.Token=aToken;
		programarconsulta();
	}
	@Override
	public ArrayList<NameValuePair> construirConsulta() {
		ArrayList<NameValuePair> parametros=null;
		if(consulta){
			parametros=new ArrayList<NameValuePair>(2);
			parametros.add(new BasicNameValuePair("method", "Destacado"));				
			// Sends the Token field given to the constructor.
			parametros.add(new BasicNameValuePair("Token", this.Token));	
		}
		return parametros;
	}
	@Override
	public void recibirRespuesta(JSONObject aresp) {
		JSONObject ap=aresp;
		try{
			if(consulta){
				// Cleared before reading keys, so an exception still ends the request; the row is
				// 0 Objeto, 1 Titulo, 2 Detalle, 3 Imagen.
				consulta=false;		
				Vector<String> dato2=new Vector<String>();                        
				dato2.add(ap.getString("Objeto"));
				dato2.add(ap.getString("Titulo"));
				dato2.add(ap.getString("Detalle"));
				dato2.add(ap.getString("Imagen").trim());			
				vobjetos.add(dato2);	
				// Only the image request is scheduled here; this method does not call
				// Main.main.Dibujar.
				TelecoImg.ProgramarConsultaImagen(this);
				consulta=false;		
				// Returning skips the shared assignment after the try block.
				return;
			}			
		}catch(Exception e){
			Main.main.alerta("Error","Consulte más tarde");
		}
		consulta=false;
	}
	@Override
	public void recibirRespuesta(JSONArray aresp) {
		consulta=false;
	}
	@Override
	public void dibujar() {
		// Reads row 0 only, so vobjetos must already hold the featured row.
		Titulo.setText(vobjetos.get(0).get(1).trim());
		Detalle.setText(vobjetos.get(0).get(2).trim());
		Main.main.Layout_destacadoBtnCompartir.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The Objeto value is read from vobjetos when the button is clicked.
				Main.main.CompartirRedesSocialesObjeto("https://www.portal.example/share.php?de="+vobjetos.get(0).get(0).trim());
			}

		});
		// The image is looked up by Objeto; with no match the default drawable is shown, and with
		// ImagenesObjeto null the image view is left untouched.
		if(ImagenesObjeto!=null){
			Imagenes img =getImagen(vobjetos.get(0).get(0).trim());
			if(img!=null){
				Imagen.setImageBitmap(img.getImagen());
			}
			else{
				Imagen.setBackgroundResource(R.drawable.imagen_def_owmi);
			}
		}
	}

}
