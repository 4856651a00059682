/*
 * Loads one page of entries for a session token, reading them as type 1 (method ReportePropios) or
 * type 2 (method busquedaPropias), and shows them as image cards in a given LinearLayout. The
 * constructor stores the paging values and schedules the request, and construirConsulta builds
 * parameters only while consulta is true. The array response replaces vobjetos, schedules image
 * loading through TelecoImg and asks Main.main to redraw. dibujar builds one card per row and
 * picks its background from the state in field 7. Tapping a card's image opens that entry through
 * Obj_Reporte.
 */
package co.nordelia;

import android.view.View;
import android.view.View.OnClickListener;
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

public class Obj_Perfil extends Objeto 
{
	//Tipo 1 reportes propios
	//Tipo 2 busquedas propias
	
	private Boolean consulta=true;
	/**
	 * Page size and page number are kept as the given strings and sent unchanged; nothing here
	 * advances the page.
	 */
	private String pToken,pcantidadPagina,pnroPagina;
	
	@SuppressWarnings("null")
	
	private  LinearLayout oLayout;
	 
	/**
	 * Selects both the request method and the first field read from each row; any value other than
	 * 1 or 2 builds no request.
	 */
	private  int ptipo=0;
	
	/**
	 * Stores all inputs before programarconsulta, so construirConsulta can read them.
	 */
	public Obj_Perfil (String token, String pcantidadp, String pnrop,LinearLayout olayout,int tipo	 )
	 {
		 pToken=token;
		 pcantidadPagina=pcantidadp;
		 pnroPagina=pnrop;
		 oLayout=olayout;
		 ptipo=tipo;
		 programarconsulta();
	 }
	
	@Override
	public ArrayList<NameValuePair> construirConsulta() 
	{
		ArrayList<NameValuePair> parametros =null;
		if (consulta)
		{	
			 parametros = new ArrayList<NameValuePair>(2);
			 switch(ptipo)
			 {
			 	case 1:
			 		parametros.add(new BasicNameValuePair("method", "ReportePropios"));
			 		parametros.add(new BasicNameValuePair("Token", pToken));
			 		parametros.add(new BasicNameValuePair("CantidadPorPagina", pcantidadPagina));
			 		parametros.add(new BasicNameValuePair("NumeroPagina", pnroPagina));	 
			 	break;
			 	case 2:
			 		parametros.add(new BasicNameValuePair("method", "busquedaPropias"));
			 		parametros.add(new BasicNameValuePair("Token", pToken));
			 		parametros.add(new BasicNameValuePair("CantidadPorPagina", pcantidadPagina));
			 		parametros.add(new BasicNameValuePair("NumeroPagina", pnroPagina));
			 	break;
			 	default:
			 		// An unknown tipo returns null, the same result as when consulta is already
			 		// false.
			 		parametros=null;
			 	break;
			 }
		}	 
		return parametros;
	}

	@Override
	public void recibirRespuesta(JSONArray aresp) 
	{
		// Cleared first, so no further request is built for this response even if parsing fails.
		consulta=false;
		
		try {
			// Rows collect in a fresh vector and replace vobjetos only after every row parsed, so
			// a missing key leaves the earlier list in place.
			Vector <Vector <String>> datosObjeto = new Vector <Vector <String>> ();
			for (int i=0;i<aresp.length();i++)
			{
				
				JSONObject ap=aresp.getJSONObject(i);
				if(ap!=null)
				{
					// Both types keep the same field order; only index 0 differs, Objeto or
					// Busqueda, and index 7 holds Estado, which dibujar reads.
					switch (ptipo)
					{
						case 1:
						{
							Vector <String> dato2 = new Vector  <String> ();
							dato2.add(ap.getString("Objeto").trim());
							dato2.add(ap.getString("Instante").trim());
							dato2.add(ap.getString("Descripcion").trim());
							dato2.add(ap.getString("Imagen").trim());
							dato2.add(ap.getString("FechaCreacion").trim());
							dato2.add(ap.getString("Titulo").trim());
							dato2.add(ap.getString("MiniImagen").trim());
							dato2.add(ap.getString("Estado").trim());
							datosObjeto.add(dato2);
						}
						break;
						case 2:
						{
							Vector <String> dato2 = new Vector  <String> ();
							
							dato2.add(ap.getString("Busqueda").trim());
							dato2.add(ap.getString("Instante").trim());
							dato2.add(ap.getString("Descripcion").trim());
							dato2.add(ap.getString("Imagen").trim());
							dato2.add(ap.getString("FechaCreacion").trim());
							dato2.add(ap.getString("Titulo").trim());
							dato2.add(ap.getString("MiniImagen").trim());
							dato2.add(ap.getString("Estado").trim());
							
							datosObjeto.add(dato2);
						}
						break;
					}
				}
			}
			vobjetos=datosObjeto;
			// Image requests are scheduled before the redraw is requested.
			TelecoImg.ProgramarConsultaImagen(this);
			Main.main.Dibujar(this);
		} catch (Exception e)
		{
			Main.main.alerta("Exception rcr", e.getMessage()+" REcibir respuesta simpleresultado:"+aresp);
		}
	}
	@Override
	public void recibirRespuesta (JSONObject aresp)
	{
		consulta=false;	
		// Any object reply, error or not, is shown as an alert with its full text.
		Main.main.alerta("error","no objeto"+aresp);
	}

	@Override
	public void dibujar() 
	{
		// Each redraw clears the layout and builds one card per row of vobjetos.
		oLayout.removeAllViews();
		
		for(int i=0;i<vobjetos.size();i++)
		{
			final RelativeLayout RegistroItems =new RelativeLayout(Main.main);
			final TextView LblFecha = new TextView(Main.main);
			final TextView LblTitulo = new TextView(Main.main);
			final ImageView ImagenObjeto=new ImageView(Main.main);
			final ImageView ImagenEspacio=new ImageView(Main.main);
			
			LayoutParams parametros
			= new LayoutParams(250,	300	);
			RegistroItems.setLayoutParams(parametros);
 
			// Field 7 holds the state: "-1" and "-2" each pick their own background, and any other
			// value picks the default one.
			if (vobjetos.get(i).get(7).trim().equals("-1"))
			{
				RegistroItems.setBackgroundResource(R.drawable.layout_fondo_degra_3);
			}
			else if (vobjetos.get(i).get(7).trim().equals("-2"))
			{
				RegistroItems.setBackgroundResource(R.drawable.layout_fondo_degra_4);
			}
			else
			{
				RegistroItems.setBackgroundResource(R.drawable.layout_fondo_degra_2);
			}
			
			// The code in field 0 becomes the card's view id, so it must parse as an int or the
			// redraw throws NumberFormatException.
			RegistroItems.setId( Integer.parseInt(vobjetos.get(i).get(0) ) );
			
			
			// A 10-by-350 spacer is added before each card.
			parametros	= new LayoutParams(10,350	);
			parametros.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			parametros.setMargins(2, 2, 2, 2);
			ImagenEspacio.setLayoutParams(parametros);
			
			parametros	= new LayoutParams(170,200	);
			parametros.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			parametros.addRule(RelativeLayout.CENTER_HORIZONTAL);
			parametros.setMargins(4, 10, 4, 4);
			ImagenObjeto.setLayoutParams(parametros);
			ImagenObjeto.setId(1);
			
			// When ImagenesObjeto is null, the ImageView gets neither a bitmap nor the default
			// background.
			if (ImagenesObjeto!=null)
			{
				// Looked up by the trimmed code in field 0.
				Imagenes img=getImagen(  vobjetos.get(i).get(0).trim()  );
				
				if (img!=null)
				{
					ImagenObjeto.setImageBitmap(img.getImagen());
				}
				else
				{
					ImagenObjeto.setBackgroundResource(R.drawable.imagen_def_owmi);
				}
				
			}
			
			RegistroItems.addView(ImagenObjeto);
			final String id=vobjetos.get(i).get(0) ;
			final String Token=Main.main.Token;
			final String estado=	vobjetos.get(i).get(7);
			final int pos =i;
			final int tipo=ptipo;
			
			ImagenObjeto.setOnClickListener(new OnClickListener()
	 		{
				public void onClick(View v) {
					Main.main.menuext(8);
					Main.main.limpiarReporte();
					// Records this row's code in pultimoReporte before the Obj_Reporte is created.
					Main.main.pultimoReporte=vobjetos.get(pos).get(0).trim();
					new Obj_Reporte(id,Token,ptipo);
					Main.main.MatricularEventosReporte(2,"");	
					Main.main.BarraProgreso(0,true);
					// Only state "-1" calls ActivarReporte(true) and passes this card's tipo in
					// ptiporeporte; other states pass false and 0.
					if (estado.trim().equals("-1"))
					{
						Main.main.ActivarReporte(true);
						Main.main.ptiporeporte=tipo;
					}
					else
					{
						Main.main.ActivarReporte(false);
						Main.main.ptiporeporte=0;
					}
				}
	 		});
			
			
			
				
			 
			parametros = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT	);
			 // The title sits below the image through its id 1, and the date below the title
			 // through id 2.
			 parametros.addRule(RelativeLayout.BELOW,1);
			
			 parametros.setMargins(2, 1, 2, 1);
			 LblTitulo.setLayoutParams(parametros);
			 LblTitulo.setId(2);
			 LblTitulo.setText(vobjetos.get(i).get(5) );
			 LblTitulo  .setTextSize(10);
			 RegistroItems.addView(LblTitulo);
			
			 parametros = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT	);
			 parametros.addRule(RelativeLayout.BELOW,2);
			 parametros.setMargins(2, 1, 2, 1);
			 LblFecha.setLayoutParams(parametros);
			 LblFecha.setId(3);
			 LblFecha.setTextSize(10);
			 LblFecha.setText( vobjetos.get(i).get(4) );
			 RegistroItems.addView(LblFecha);
			 
			 oLayout.addView(ImagenEspacio);
			 oLayout.addView(RegistroItems);
		
		}
	}
}
