/*
 * Loads a culture news list into the LinearLayout passed in. A single parameterless Cultura
 * request is sent while consulta is true. The array reply becomes one vobjetos row per item; the
 * screen is drawn, then images are requested through TelecoImg. dibujar rebuilds the layout as
 * cards: a title, a 300-pixel image frame, a text preview that expands and collapses on tap, and a
 * share icon. An object reply only shows an error description.
 */
package co.nordelia;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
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

public class Obj_Cultura extends Objeto {

	private Boolean consulta=true;
	private LinearLayout oLayout;
	private String pToken;

	public Obj_Cultura(LinearLayout aLayout){
		this.oLayout=aLayout;
		programarconsulta();
	}
	@Override
	public ArrayList<NameValuePair> construirConsulta() {
		ArrayList<NameValuePair> parametros=null;
			// The request carries only the method name, with no token.
			if(consulta){
				parametros=new ArrayList<NameValuePair>(2);
				parametros.add(new BasicNameValuePair("method", "Cultura"));				
				return parametros;
			}

		return null;
	}
	@Override
	public void recibirRespuesta(JSONArray aresp) {
		JSONObject ap;
		// Cleared before parsing so a failed parse still ends the request.
		consulta=false;
		try{
			for(int cl=0;cl<aresp.length();cl++){
				ap=aresp.getJSONObject(cl);
				if(ap!= null){
					// Row layout: 0 Noticia, 1 Usuario, 2 Detalle, 3 image URL, 4 Fecha, 5 Titulo,
					// 6 empty string; dibujar reads indexes 0, 2 and 5.
					Vector<String> dato2=new Vector<String>();                        
					dato2.add(ap.getString("Noticia").trim());
					dato2.add(ap.getString("Usuario").trim());
					dato2.add(ap.getString("Detalle").trim());
					// The portal prefix is added here, so index 3 holds a full URL, not the bare
					// name.
					dato2.add("https://www.portal.example/objetos_imagenes/"+ap.getString("Imagen").trim());
					dato2.add(ap.getString("Fecha").trim());
					dato2.add(ap.getString("Titulo").trim());
					dato2.add("");           
					vobjetos.add(dato2);
				}               
			}			
			// Drawing happens before images are requested, so the first pass can show cards
			// without bitmaps; dibujar checks ImagenesObjeto.size() before any lookup.
			Main.main.Dibujar(this);
			TelecoImg.ProgramarConsultaImagen(this);
		}catch(Exception e){
			Main.main.alerta("Error","Consulte más tarde");
		}

	}
	@Override
	public void recibirRespuesta(JSONObject aresp) {
		JSONObject ap=aresp;
		try{
			if(consulta){
				if(!ap.isNull("ErrorDescripcion")){
					Main.main.alerta("Aviso",""+ ap.getString("ErrorDescripcion"));					
				}
			}
		}catch (Exception e) {
			Main.main.alerta("Exception"+ap,e.getMessage());
		}
		consulta=false;		
	}
	@Override
	public void dibujar() {
		oLayout.removeAllViews();
		if(vobjetos!=null){
			RelativeLayout RegistroItems;
			RelativeLayout RelatiImagen;    
			ImageView ImagenObjeto;
			TextView ImagenEspacio;
			TextView ImagenEspacio2;
			TextView TituloObjeto;
			ImageView ImagenCompartir; 
			RelativeLayout.LayoutParams parametros;
			// Both fonts are loaded once per draw, outside the loop, and shared by every card.
			Typeface fontb = Typeface.createFromAsset(Main.main.getAssets(), "nexa-bold.ttf");
			Typeface fontl = Typeface.createFromAsset(Main.main.getAssets(), "nexalight.ttf");
			for (int i = 0; i <vobjetos.size() ; i++) {
				RegistroItems=new RelativeLayout(Main.main);
				RelatiImagen=new RelativeLayout(Main.main);
				ImagenObjeto=new ImageView(Main.main);
				ImagenEspacio=new TextView(Main.main);
				ImagenEspacio2=new TextView(Main.main);
				final TextView TextoObjeto=new TextView(Main.main);
				ImagenCompartir=new ImageView(Main.main);
				TituloObjeto=new TextView(Main.main);
				// Image frame with id 1, 300 pixels tall; the title and the share icon are placed
				// below it.
				parametros= new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT,300);
				parametros.addRule(RelativeLayout.CENTER_VERTICAL);
				parametros.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				parametros.setMargins(20, 10, 20, 4);
				RelatiImagen.setLayoutParams(parametros);
				RelatiImagen.setBackgroundResource(R.drawable.layout_fondo_degra_2);
				RelatiImagen.setId(1);



				parametros=new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				RegistroItems.setLayoutParams(parametros);

				parametros=new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, 5);
				ImagenEspacio.setLayoutParams(parametros);
				ImagenEspacio.setBackgroundColor(Color.parseColor("#40BCDD"));

				parametros=new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, 5);
				ImagenEspacio2.setLayoutParams(parametros);
				ImagenEspacio2.setBackgroundResource(R.drawable.fondo);

				parametros= new RelativeLayout.LayoutParams
						(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);		
				parametros.setMargins(2,40,2,2);
				parametros.addRule(RelativeLayout.BELOW,1 );
				parametros.addRule(RelativeLayout.CENTER_VERTICAL);
				TituloObjeto.setLayoutParams(parametros);			
				// The rule goes onto the params object the title already holds, so it still
				// applies at layout and keeps the title left of the share icon (id 5).
				parametros.addRule(RelativeLayout.LEFT_OF,5);
				TituloObjeto.setText(vobjetos.get(i).get(5));
				TituloObjeto.setId(2);
				TituloObjeto.setTextSize(18);
				TituloObjeto.setTypeface(fontb);


				parametros= new RelativeLayout.LayoutParams
						(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				parametros.setMargins(2,10,2,10);
				parametros.addRule(RelativeLayout.BELOW,2 );
				TextoObjeto.setLayoutParams(parametros);
				// preview limited to the first 200 characters
				TextoObjeto.setText(vobjetos.get(i).get(2).subSequence(0, Math.min(200, vobjetos.get(i).get(2).length()))+"  Seguir leyendo .....");
				TextoObjeto.setId(3);
				TextoObjeto.setTextSize(14);
				TextoObjeto.setTypeface(fontl);
				TextoObjeto.setTextColor(Color.rgb(75,75,75));

				parametros= new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				parametros.setMargins(2,2,2,2);
				ImagenObjeto.setLayoutParams(parametros);
				// Images are matched by the Noticia value at index 0; with no match the ImageView
				// stays empty over the gradient frame.
				if(ImagenesObjeto.size()>0){
					Imagenes img  = getImagen(vobjetos.get(i).get(0).trim());
					if(img!=null){
						ImagenObjeto.setImageBitmap(img.getImagen());
					}
				}
				RelatiImagen.addView(ImagenObjeto);
				RegistroItems.addView(TituloObjeto);
				RegistroItems.addView(RelatiImagen);
				RegistroItems.addView(TextoObjeto);
				final String Texto=vobjetos.get(i).get(2);
				final String noticia=vobjetos.get(i).get(0);
				TextoObjeto.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						// A preview is at most 200 characters plus the 22-character suffix, 222 in
						// all, so 222 or less means the preview is showing and the tap expands it.
						// A longer display means the full text is showing and is collapsed to 200
						// characters plus the 21-character suffix. subSequence(0, 200) is reached
						// only when the full text exceeds 222 characters.
						if( TextoObjeto.getText().length()<=222){
							TextoObjeto.setText(Texto);
						}
						else{
							TextoObjeto.setText(Texto.subSequence(0, 200)+" Seguir leyendo .....");
						}  

					}

				});
				// 40x40 share icon, right-aligned below the image frame, with the id the title's
				// LEFT_OF rule points to.
				parametros=new RelativeLayout.LayoutParams(40,40);
				parametros.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				parametros.addRule(RelativeLayout.BELOW,1);
				parametros.setMargins(50,40,50,2);
				ImagenCompartir.setLayoutParams(parametros);
				ImagenCompartir.setId(5);
				ImagenCompartir.setBackgroundResource(R.drawable.owmiweb2);
				RegistroItems.addView(ImagenCompartir);
				ImagenCompartir.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						// The shared link is built from the captured Noticia value.
						Main.main.CompartirRedesSocialesObjeto("https://www.portal.example/cultura/"+noticia);
					}

				});
				// Each card is followed by two 5-pixel strips: the drawable one, then the colored
				// one.
				oLayout.addView(RegistroItems);
				oLayout.addView(ImagenEspacio2);
				oLayout.addView(ImagenEspacio);
				
			}
		}
	}

}
