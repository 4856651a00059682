/*
 * Fetches the community forum list from the server and renders it as cards in a caller-supplied
 * LinearLayout. The constructor stores the layout and session token and calls programarconsulta;
 * construirConsulta sends ComunidadListar while consulta is true. The array answer is flattened
 * into string vectors in vobjetos, the cards are drawn through Main.main.Dibujar, and only then
 * are the forum images requested. Each card has a collapsible description, a Participa button that
 * opens the comment screen for its forum, and a share icon.
 */
package co.nordelia;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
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

/**
    * Clase Comunidad que se consulta al servidor
    */
    public class Obj_Comunidad extends Objeto {

        private String Nombre;
        private String pdetalle="";              //para saber si selecciono un objeto
        private Boolean consulta=true;
        private Boolean datos=false;
        private int ppagina=1;
        private boolean otralinea=false;
        private LinearLayout  oLayout;
        private String pToken;
         
        /**
    	 * 
    	 * @param alayout= layout principal del objeto
    	 * @param pertoken= token de la sesion
    	 * Contructor de la clase comunidad
    	 * 
    	 */
        
        
        public Obj_Comunidad(LinearLayout alayout,String pertoken)
        {
        	 this.oLayout=alayout;
        	 this.pToken=pertoken;
        	 this.programarconsulta();
             
        }
         

        /**
    	 * Construye la consulta para listar la comunidad
    	 * @return Lista de parametros para consultar al servidor 
    	 */
        @Override
		public ArrayList<NameValuePair> construirConsulta() {
			// Once either response handler has cleared consulta, this returns null instead of
			// parameters.
			ArrayList<NameValuePair> datos = null;
			if(this.consulta==true)
		        {
               
                   datos = new ArrayList(2);
                   datos.add(new BasicNameValuePair( "method", "ComunidadListar" ));         
		        }
			
			return datos;
		}
        
        
        /**
    	 * Parsea los objetos de la respuesta enviado por el servidor
    	 * @param aresp
    	 */
        
        
        @Override
		public void recibirRespuesta(final JSONArray aresp) {
			this.consulta=false;
			
			try {
                 // Row layout: 0 forum serial, 1 user name, 2 detail text, 3 full image URL, 4
                 // date, 5 title, 6 an empty share link; dibujar reads indices 0, 2 and 5.
                 for (int indice = 0; indice < aresp.length(); indice++) { 
                	 
             			// A missing field makes getString throw, which aborts the whole loop into
             			// the generic alert; rows already added stay in vobjetos but Dibujar is
             			// not called.
             			final JSONObject ap = aresp.getJSONObject(indice); 
             			if(ap!=null)
             			{
             				Vector<String> dato2=new Vector<String>();
             				dato2.add(ap.getString("Foro").trim());     //Numero serial
             				dato2.add(ap.getString("Usuario").trim());  //Nombre Usuario
             				dato2.add(ap.getString("Detalle").trim());  //Detalle
             				dato2.add("https://www.sitio.example/objetos_imagenes/"+ap.getString("Imagen").trim());  //Foto
             				dato2.add(ap.getString("Fecha").trim());
             				dato2.add(ap.getString("Titulo").trim());
             				dato2.add("");   ////link para compartir
             			             				
             				vobjetos.add(dato2);
             				
             			}
             		}
	                      
                	// The cards are drawn before ProgramarConsultaImagen is called, so drawing
                	// does not wait for the images.
                	Main.main.Dibujar(this);
                	
                	TelecoImg.ProgramarConsultaImagen(this); 
                	
				} catch (Exception e) {
					Main.main.alerta("Error", "Consulte más tarde" );
				}
			
			
		}
        

        /**
    	 * Parsea el objeto de la respuesta enviado por el servidor
    	 * @param aresp
    	 */
		@Override
		public void recibirRespuesta(final JSONObject aresp) {
			
        		try {
				final JSONObject ap =  aresp ;
				
		        // An error description is shown only while the list request is still pending;
		        // consulta is cleared afterwards either way, so construirConsulta stops building
		        // the request.
		        if(consulta==true && !ap.isNull("ErrorDescripcion"))
		        {
							 Main.main.alerta("Aviso",""+ap.getString("ErrorDescripcion"));
					}
				 
		        
			} catch (Exception e) {
				Main.main.alerta("Exception"+aresp, e.getMessage());
			}
			
			consulta=false;
			
			
		}
		

		@Override
		public void dibujar() {
			///borrar todas las vistas
			oLayout.removeAllViews();
		    
			if(vobjetos!=null)
			{
			
			// Both fonts are loaded from assets once per dibujar call and shared by every card.
			final Typeface fontb=  Typeface.createFromAsset(Main.main.getAssets(), "nexa-bold.ttf");
	        Typeface fontl=  Typeface.createFromAsset(Main.main.getAssets(), "nexalight.ttf");
			
			
		    
		    // Each card reuses ids 1 to 5 inside its own RegistroItems, so the BELOW and LEFT_OF
		    // rules resolve among siblings of the same card: 1 image panel, 2 title, 3
		    // description, 4 button, 5 share icon.
		    for (int i = 0; i < vobjetos.size(); i++) {
				
		    RelativeLayout RegistroItems = new RelativeLayout(Main.main);
		    RelativeLayout RelatiImagen = new RelativeLayout(Main.main);
		    ImageView ImagenObjeto = new ImageView(Main.main);
		    TextView ImagenEspacio = new TextView(Main.main);
		    
		    final TextView TextoObjeto = new TextView(Main.main);
		    TextView TituloObjeto = new TextView(Main.main);
		    
		    //boton seguir relaizado por el clase TextViewPer 
		    final TextViewPer BotonObjeto = new TextViewPer(Main.main);
		    //icono de compartir 
		    final ImageView ImagenCompartir = new ImageView(Main.main); 
		    
		    
			// The image panel has a fixed 300 pixel height and is aligned to the card's top; the
			// title and share icon are placed below it.
			RelativeLayout.LayoutParams parametros = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 300);
            parametros.addRule(RelativeLayout.CENTER_VERTICAL);
			parametros.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			parametros.setMargins(20, 10, 20, 4);
			
			RelatiImagen.setLayoutParams(parametros);
			RelatiImagen.setBackgroundResource(R.drawable.layout_fondo_degra_2);
			RelatiImagen.setId(1);
			
			
		    //para el item 
			RelativeLayout.LayoutParams paramItem = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			
			 RegistroItems.setLayoutParams(paramItem);        
			//para los espacios arriba y abajo del item
			RelativeLayout.LayoutParams paramImgEspacio = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,5);
			paramImgEspacio.setMargins(10, 2, 10, 2);
		
			ImagenEspacio.setLayoutParams(paramImgEspacio);
	    	ImagenEspacio.setBackgroundColor(Color.parseColor("#40BCDD"));
			
		    
		    ///////titulo del item
		    RelativeLayout.LayoutParams paramTitulo = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			paramTitulo.setMargins(15, 40, 15, 2);
			paramTitulo.addRule(RelativeLayout.BELOW, 1);
			paramTitulo.addRule(RelativeLayout.CENTER_VERTICAL);
			paramTitulo.addRule(RelativeLayout.LEFT_OF, 5);  ///a la izquierda del icono de compartir
			
			
			TituloObjeto.setLayoutParams(paramTitulo);
			
			TituloObjeto.setText(vobjetos.get(i).get(5));
			TituloObjeto.setId(2);
			TituloObjeto.setTextSize(18);
			TituloObjeto.setTypeface(fontb);
			
			
			
			
			///descripcion del item
			
			RelativeLayout.LayoutParams paramDescripcion = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			paramDescripcion.setMargins(2, 10, 2, 2);
			paramDescripcion.addRule(RelativeLayout.BELOW, 2);
			
			TextoObjeto.setLayoutParams(paramDescripcion);
			String detalle=vobjetos.get(i).get(2);
			// Collapsed text is the first 200 characters plus a 21-character suffix, so at most
			// 221 characters: a 500-character detail shows 221, while a 50-character detail shows
			// all 50 plus the suffix, 71.
			TextoObjeto.setText(detalle.substring(0, Math.min(200, detalle.length()))+" Seguir leyendo .....");
			TextoObjeto.setId(3);
			TextoObjeto.setTextSize(14);
			TextoObjeto.setTypeface(fontl);
			TextoObjeto.setTextColor(Color.rgb(75, 75, 75));
			
			///boton
			RelativeLayout.LayoutParams paramBoton = new RelativeLayout.LayoutParams(200, 50);
			paramBoton.setMargins(2, 10, 2, 2);
			paramBoton.addRule(RelativeLayout.BELOW, 3);
			paramBoton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			
			BotonObjeto.setLayoutParams(paramBoton);
			BotonObjeto.setText("Participa");
			BotonObjeto.setId(4);
			BotonObjeto.setTextSize(12);
			BotonObjeto.setBackgroundResource(R.drawable.boton_papelito2);
			//Tipo de letra
			
			BotonObjeto.setTypeface(fontb);
			//Centra el texto
			BotonObjeto.setGravity(Gravity.CENTER);
			
			
			RelativeLayout.LayoutParams paramImgObjetos = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			paramImgObjetos.addRule(RelativeLayout.CENTER_HORIZONTAL);
			paramImgObjetos.addRule(RelativeLayout.CENTER_VERTICAL);
			paramImgObjetos.setMargins(2, 2, 2, 2);
			
			ImagenObjeto.setLayoutParams(paramImgObjetos);
			
			//imagen del item
			
			
			if(this.ImagenesObjeto.size()>0){
				
				
				// Looks up the card's image with the row's Foro value; when getImagen gives null
				// the panel stays empty.
				Imagenes img=getImagen(vobjetos.get(i).get(0).trim());
			
				if(img!=null)
				ImagenObjeto.setImageBitmap(img.getImagen());
				
			}
			
		    
		    //parametros para los eventos
		    final String  foro=vobjetos.get(i).get(0);
		    // These finals are captured by the listeners, so each card keeps its own forum, token
		    // and text after the loop moves on.
		    final String  token=this.pToken;
		    final String  Texto=vobjetos.get(i).get(2);
		    
			
			//alterna entre el texto completo y el resumido
			TextoObjeto.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// The 222 threshold tells the collapsed form from the full one, since the
					// click-collapsed form is 200 characters plus a 22-character suffix, exactly
					// 222. For a 500-character detail: 221 expands to 500, the next click
					// collapses to 222, the next expands again. A full text of 222 characters or
					// fewer stays expanded on later clicks, so subSequence(0, 200) is reached only
					// by longer texts.
					if(TextoObjeto.getText().length()<=222)
					   {TextoObjeto.setText(Texto);} 
					else           
				    {   
						TextoObjeto.setText(Texto.subSequence(0, 200)+"  Seguir leyendo .....");
						}
	              
					
				}
			});
			
			
			BotonObjeto.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Switches Main.main to menu 15, then builds a participation object for this
					// card's forum with the session token.
					Main.main.menuext(15);  ///escribir el comentario de comunidad
					
					new Obj_Comunidad_Participacion(token,foro);
					
				}
			});
			RelativeLayout.LayoutParams paramImgCompartir = new RelativeLayout.LayoutParams(40, 40);
			paramImgCompartir.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			paramImgCompartir.addRule(RelativeLayout.BELOW, 1);
			paramImgCompartir.setMargins(50, 40, 50, 2);
			
			ImagenCompartir.setLayoutParams(paramImgCompartir);
			ImagenCompartir.setId(5);
			
			ImagenCompartir.setBackgroundResource(R.drawable.owmiweb2);
			RegistroItems.addView(ImagenCompartir);

			
			//evento del icono de compartir
			ImagenCompartir.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Shares a community page link built from the forum serial.
					Main.main.CompartirRedesSocialesObjeto("https://www.sitio.example/comunidad/"+foro);
				}
			});
			
			
			// Children are added only after every layout rule is set; RelativeLayout resolves
			// rules by id, so adding the share icon earlier does not change which sibling each
			// rule refers to.
			RelatiImagen.addView(ImagenObjeto);
			RegistroItems.addView(TituloObjeto);
			RegistroItems.addView(RelatiImagen);
			RegistroItems.addView(BotonObjeto);
			RegistroItems.addView(TextoObjeto);
			// The coloured 5 pixel spacer is added after each card, so it separates consecutive
			// cards and also follows the last one.
			oLayout.addView(RegistroItems);
			oLayout.addView(ImagenEspacio);
			
						
			   }
			}
		}
			

}
