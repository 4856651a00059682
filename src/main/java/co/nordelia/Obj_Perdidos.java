/*
 * Searches reported lost objects by a description, page by page, and shows each result as a
 * tappable row inside a given LinearLayout. The constructor and OtraPagina schedule a request
 * through programarconsulta. construirConsulta builds parameters only while consulta is true. The
 * array overload of recibirRespuesta appends the rows to vobjetos, advances ppagina, asks
 * Main.main to redraw and schedules image loading through TelecoImg. dibujar rebuilds every row
 * from vobjetos, and DibujarImagen fills each row's ImageView by matching object codes. The flags
 * consulta and otralinea gate further requests, so a new page is requested only after the previous
 * one has arrived and a row near the end is touched.
 */
package co.nordelia;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import co.valriria.R;

import java.util.ArrayList;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Obj_Perdidos extends Objeto {
	
	private String Nombre ; 
	/**
	 * Search text sent as Descripcion with every page request.
	 */
	private String pdetalle="";
	/**
	 * True while a request should be built; both recibirRespuesta overloads clear it, and
	 * OtraPagina and the row touch listener set it again.
	 */
	private Boolean consulta=true;
	private Boolean datos=false;
	/**
	 * Page number for the next request; it starts at 1 and rises by one only after an array
	 * response parses without error.
	 */
	private int ppagina=1;
	
	/**
	 * Set after a page is drawn and cleared by the touch that requests the next page, so each
	 * arrived page allows one follow-up request from touches.
	 */
	private boolean otralinea=false;
 
	 
	 /**
	  * VinImagen holds one ImageView per drawn row in vobjetos order, so DibujarImagen can address
	  * it by row index; dibujar empties both vectors first.
	  */
	 protected  Vector<Imagenes> ImgObjeto =new Vector<Imagenes> ();
	 protected  Vector<ImageView> VinImagen =new Vector<ImageView> ();
	 
	 private  LinearLayout oLayout;
	 
	
	 
	 
	 /**
	  * Stores the search text and the target layout, then schedules the first page request at
	  * once.
	  */
	 public Obj_Perdidos (String detalle,LinearLayout olayout	 )
	 {
		 pdetalle=detalle;
		 oLayout=olayout;
		 programarconsulta();
	 }
	 
	 /**
	  * Requests the page in ppagina again without checking otralinea; it does nothing when no
	  * layout was given.
	  */
	 public void OtraPagina()
	 {
		
		 if (oLayout!=null)
		 {
			 consulta=true;
			 programarconsulta();
		 }
	 }


	 @Override
	public ArrayList<NameValuePair> construirConsulta 	(	 )
	 {
		 ArrayList<NameValuePair> parametros =null;
		 
		 
		 	// Once a response has arrived, consulta is false and this returns null, so no new
		 	// request is built until a touch near the end or OtraPagina sets it back to true.
		 	if (consulta)
			{	
			 parametros = new ArrayList<NameValuePair>(2);
				 
			parametros.add(new BasicNameValuePair("method", "Busqueda"));
			parametros.add(new BasicNameValuePair("Descripcion", pdetalle));
			parametros.add(new BasicNameValuePair("CantidadPorPagina", "20"));
			// ppagina is sent as text, so page 3 becomes "3".
			parametros.add(new BasicNameValuePair("NumeroPagina", ""+ppagina));	 
			
			}
		 return parametros;
	 }
	 
	 @Override
	public void recibirRespuesta ( JSONArray aresp)
	 {
		// Cleared first, so no further request is built for this response even when it is empty or
		// parsing fails.
		consulta=false;
		String EvRespuesta=aresp+"";
		
		// A reply whose text is shorter than five characters, such as an empty array "[]" of 2
		// characters, is treated as no results.
		if (EvRespuesta.trim().length()<5)
			{
			Main.main.alerta("Aviso", "No hay resultados para su busqueda");
			}
		else
		{
		try {
			for (int i=0;i<aresp.length();i++)
			{
			
			JSONObject ap=aresp.getJSONObject(i);
			
					if(ap!=null)
					{
						// Each row keeps a fixed field order that dibujar and DibujarImagen rely
						// on: index 0 the object code, 4 the creation date, 5 the title, 7 the
						// description.
						Vector <String> dato2 = new Vector  <String> ();
						
						dato2.add(ap.getString("Objeto").trim());
						dato2.add(ap.getString("n").trim());
						dato2.add(ap.getString("Caracteristicas").trim());
						dato2.add(ap.getString("Imagen").trim());
						dato2.add(ap.getString("FechaCreacion").trim());
						dato2.add(ap.getString("Titulo").trim());
						dato2.add(ap.getString("MiniImagen").trim());
						dato2.add(ap.getString("Descripcion").trim());
						
						// Rows are appended, so vobjetos grows across pages and each redraw shows
						// all pages received so far.
						vobjetos.add(dato2);
					}
			}
			Main.main.Dibujar(this);
			// The page number and otralinea advance only after every row parsed; a missing key
			// throws before this point, so ppagina stays on the same page.
			ppagina+=1;
			otralinea=true;
			TelecoImg.ProgramarConsultaImagen(this);
			
			} catch (Exception e) 
			{
				// A missing key lands here; rows appended before the failing one stay in vobjetos.
				Main.main.alerta("Error", "Consulte más tarde");
			}
		}
		
		}
	 
	 @Override
	public void recibirRespuesta (JSONObject aresp)
	 {
		 String EvRespuesta=aresp+"";
			
			if (EvRespuesta.trim().length()<5)
				{
				Main.main.alerta("Aviso", "No hay resultados para su busqueda");
				}
			else
			{
					 
			
			JSONObject ap=aresp;
			try {
					
					// The error description is shown only if consulta is still set; the flag is
					// cleared afterwards either way.
					if(consulta)
					{
					
					if(!ap.isNull("ErrorDescripcion"))
					{
						
						Main.main.alerta("Aviso", ""+ap.getString("ErrorDescripcion"));
						
						
					}
					}
					
			} catch (Exception e)
			{
				// The alert title carries the whole response text and the body carries the
				// exception message.
				Main.main.alerta("Exception"+ap, e.getMessage());
			}
			consulta=false;
		 }
	 }
	 
	 @Override
	 public void dibujar()
	 {
			// Every redraw starts from an empty layout and empty image vectors, then builds one
			// row per entry in vobjetos.
			oLayout.removeAllViews();
			VinImagen.removeAllElements();
			ImgObjeto.removeAllElements();
			if (vobjetos!=null)
			{
				if (vobjetos.size()>0)
				{
					Main.main.DibujarImagen(this);
				}
				
			}
			
			final Typeface fontb = Typeface.createFromAsset(Main.main.getAssets(), "nexa-bold.ttf");
			final Typeface fontl = Typeface.createFromAsset(Main.main.getAssets(), "nexalight.ttf");
			
			// With a font scale above 1, texts are cut to 25 characters instead of 50 and rows are
			// 250 pixels tall instead of 200. For example, a 40-character title is shown whole at
			// normal scale but cut to 25 characters at a larger scale.
			int Nroletras=50;
			int Alto=200;
			
			if (Main.main.getResources().getConfiguration().fontScale>1)
			{
				Nroletras=25;
				Alto=250;
			}
			
			for(int i=0;i<vobjetos.size();i++)
			{
				// Each row is a horizontal LinearLayout holding the image box RegistroItems on the
				// left and the text block RegistroItemsI. Inside RegistroItemsI, RegistroItemsTF
				// stacks the title and the date.
				final LinearLayout RegistroItemsG =new LinearLayout(Main.main);
				final RelativeLayout RegistroItemsI =new RelativeLayout(Main.main);
				final RelativeLayout RegistroItems =new RelativeLayout(Main.main);
				final RelativeLayout RegistroItemsTF =new RelativeLayout(Main.main);
				
				final TextView LblFecha = new TextView(Main.main);
				final TextView LblTitulo = new TextView(Main.main);
				final TextView LblDescripcion = new TextView(Main.main);
				
				final ImageView ImagenObjeto=new ImageView(Main.main);
				final ImageView ImagenEspacio=new ImageView(Main.main);
				final ImageView ImagenEspacio2=new ImageView(Main.main);
				final ImageView ImagenCompartir=new ImageView(Main.main);
				// Added in the same order as vobjetos, so VinImagen index i belongs to row i.
				VinImagen.add(ImagenObjeto);
				
				LayoutParams parametros
				= new LayoutParams(
						LayoutParams.MATCH_PARENT,
						Alto	);
				RegistroItemsG.setLayoutParams(parametros);
	 
				
				parametros	= new LayoutParams(
						LayoutParams.FILL_PARENT, Alto	);
				parametros.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				parametros.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				parametros.addRule(RelativeLayout.RIGHT_OF,5000);
				
				RegistroItemsI.setLayoutParams(parametros);
				RegistroItemsI.setId(20);
				
				parametros	= new LayoutParams(
									250, 	Alto	);
				RegistroItems.setLayoutParams(parametros);
				RegistroItems.setBackgroundResource(R.drawable.layout_fondo_3);
				// The object code in field 0 becomes the view id, so it must parse as an int or
				// the redraw throws NumberFormatException.
				RegistroItems.setId( Integer.parseInt(vobjetos.get(i).get(0) ) );
				
				
				parametros	= new LayoutParams(
										250,
										15	);
				parametros.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				parametros.setMargins(2, 2, 2, 2);
				ImagenEspacio.setLayoutParams(parametros);
				
				
				parametros	= new LayoutParams(
										230,
										Alto+30	);
				parametros.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				parametros.addRule(RelativeLayout.CENTER_HORIZONTAL);
				parametros.setMargins(4, 10, 4, 4);
				ImagenObjeto.setLayoutParams(parametros);
				
				RegistroItems.addView(ImagenObjeto);
				
		
					
						// Captured per row for the listeners; donde is the row count at draw time
						// and only changes on the next redraw.
						final String id=vobjetos.get(i).get(0) ;
						final String Token=Main.main.Token;
						final int donde=vobjetos.size();
						final int pos=i;
						
				RegistroItemsG.setOnClickListener(new OnClickListener()
				{
				
							public void onClick (View v)
							{
								// Tapping a row clears the previous report state on Main.main,
								// registers this object's code with the report events and creates
								// an Obj_Reporte for it with type 1.
								Main.main.menuext(8);
								Main.main.limpiarReporte();
								Main.main.ptiporeporte=0;
								
								Main.main.ActivarReporte(false);
								
								Main.main.NombreReporte("");
								Main.main.MatricularEventosReporte(1,id);
								Main.main.MatricularEventosReporteObjeto(1,id);
								new Obj_Reporte(id,Token,1);
							    Main.main.BarraProgreso(0,true);
							}
							  
				});
				
				RegistroItemsG.setOnTouchListener(new OnTouchListener()
				{
							
							
								public boolean onTouch(View v,MotionEvent event)
								{
									
									// cerca del final de la lista se pide la siguiente página
									if ( (pos+4>donde) && (otralinea==true) )
									{
										// With 20 rows drawn, donde is 20 and pos+4>20 holds only
										// for pos 17, 18 and 19. Clearing otralinea stops further
										// touches from requesting again until the next page
										// arrives.
										consulta=true;
										otralinea=false;
										programarconsulta();
									}
									
									// Only the first row, pos 0, passes true to OcultarEnPerdidos;
									// every other row passes false.
									if(pos>0)
										Main.main.OcultarEnPerdidos(false);
									else
										Main.main.OcultarEnPerdidos(true);
									// Returning false leaves the touch unconsumed, so the row's
									// click listener still fires.
									return false;
								}
								
				});		 
				
				
				parametros	= new LayoutParams(
						LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
				parametros.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				parametros.addRule(RelativeLayout.ALIGN_LEFT);
				// Ids 5 and 8 are the share icon and the description, siblings added to
				// RegistroItemsI below, so the title-and-date block sits left of the icon and
				// above the description.
				parametros.addRule(RelativeLayout.LEFT_OF,5);
				parametros.addRule(RelativeLayout.ABOVE,8);
				parametros.setMargins(20, 1, 5, 1);
				RegistroItemsTF.setLayoutParams(parametros);
				RegistroItemsTF.setId(7);
				
				
				 
				 parametros = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT	);
				 parametros.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				 parametros.addRule(RelativeLayout.ALIGN_LEFT);
				 parametros.setMargins(0, 1, 5, 1);
				 LblTitulo.setLayoutParams(parametros);
				 // Id 2 lets LblFecha be placed beneath the title with BELOW,2.
				 LblTitulo.setId(2);
				  
				  

					CharSequence s=null;
					//se recorta el texto a Nroletras caracteres y los saltos
					//de linea se reemplazan por espacios
					if (vobjetos.get(i).get(5).length()>Nroletras)
					{
						// For example, a 60-character title at normal font scale keeps its first
						// 50 characters; the cut happens before newlines become spaces.
						s=vobjetos.get(i).get(5).subSequence(0, Nroletras ).toString().replaceAll("\n", " ");
					}
					else
					{
						s=vobjetos.get(i).get(5).replaceAll("\n", " ");
					}
					
				 
				 LblTitulo.setText(s);	
				
				
				 LblTitulo  .setTextSize(10);
				 
				 LblTitulo.setTypeface(fontb);
				 
				 RegistroItemsTF.addView(LblTitulo);
				
					 
			       
					 
					 	
					 
				 parametros = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT	);
				 parametros.addRule(RelativeLayout.BELOW,2);
				 parametros.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				 parametros.setMargins(0, 1, 2, 2);
				 LblFecha.setLayoutParams(parametros);
				
				 
				 LblFecha.setId(3);
				 LblFecha.setTextSize(10);
				 LblFecha.setTypeface(fontb);
				 LblFecha.setGravity(Gravity.TOP);
				 
				 LblFecha.setText( vobjetos.get(i).get(4) );
			 
				 RegistroItemsTF.addView(LblFecha);
				 
				 RegistroItemsI.addView(RegistroItemsTF);
				 
				 parametros  = new LayoutParams(LayoutParams.MATCH_PARENT,	3	);
					parametros.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					parametros.setMargins(20, 2, 20, 2);
					ImagenEspacio2.setLayoutParams(parametros);
					ImagenEspacio2.setBackgroundResource(R.drawable.colorletra1);
					// Id 4 anchors LblDescripcion, which is placed ABOVE,4 so it sits just over
					// this 3-pixel line at the bottom of the row.
					ImagenEspacio2.setId(4);
					RegistroItemsI.addView(ImagenEspacio2);
					
					 parametros = new LayoutParams(40,		40	);
					 parametros.addRule(RelativeLayout.ALIGN_PARENT_TOP );
					 parametros.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					 parametros.setMargins(30,2,30,2);
					ImagenCompartir.setLayoutParams(parametros);
					ImagenCompartir.setId(5);
					ImagenCompartir.setBackgroundResource(R.drawable.owmiweb2);
					RegistroItemsI.addView(ImagenCompartir);
					
					ImagenCompartir.setOnClickListener(new OnClickListener()
					{
				 		public void onClick(View v)
				 		{
				 			// Shares a web address built by appending this row's object code.
				 			Main.main.CompartirRedesSocialesObjeto("https://www.perdidos.example/objeto/"+id);
				 		}
				        			 
				 	});
					 
				  
					 parametros = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT	);
					 parametros.setMargins(20, 1, 5, 30);
					 parametros.addRule(RelativeLayout.ABOVE,4);
					 LblDescripcion.setLayoutParams(parametros);
					 LblDescripcion.setTextSize(10);
					 LblDescripcion.setTypeface(fontl);
					 LblDescripcion.setId(8);
			
		
					 if (vobjetos.get(i).get(7).length()>Nroletras)
					 {
						 s=vobjetos.get(i).get(7).subSequence(0, Nroletras ).toString().replaceAll("\n", " ");
					 }
					 else
					 {
						 s=vobjetos.get(i).get(7).replaceAll("\n", " ");
					 }
					 
					 
					 // The ellipsis is appended in every case, even when the description was short
					 // enough to stay uncut.
					 LblDescripcion.setText(s+"...");
					 
					 
					 
					 RegistroItemsI.addView(LblDescripcion);
					
					 RegistroItemsG.addView(RegistroItems);
					 RegistroItemsG.addView(RegistroItemsI);
					 
					 oLayout.addView(RegistroItemsG);
					 // A 250-by-15 spacer follows each row.
					 oLayout.addView(ImagenEspacio);
			}
	}
	@Override
	public void DibujarImagen( )
	{
		// For each row this sets the default image, then looks up the row's code in codigos and
		// uses the matching index x to read ImagenesObjeto, so both lists must stay aligned. The
		// first match ends the search, and a null image keeps the default.
		for (int i=0; i<vobjetos.size();i++)
		{
			
			// Skipped while no ImageViews have been drawn.
			if (VinImagen.size()>0)
			{
					VinImagen.get(i).setBackgroundResource(R.drawable.imagen_def_owmi);
							
					for (int x=0;x<codigos.size();x++)
					{
						if (((codigos.get(x)==Integer.parseInt(vobjetos.get(i).get(0)) )))
						{
							if (ImagenesObjeto!=null)
							{
								Imagenes img=ImagenesObjeto.get(x);
								if (img!=null)
								{
								VinImagen.get(i).setBackgroundResource(R.drawable.colorblanco);
								VinImagen.get(i).setImageBitmap(img.getImagen()); 
								}
							}
							
							break;
						}
					}
			}
		}
	}
}
