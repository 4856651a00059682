/*
 * Runs a paged search for items matching a description and draws each result as a clickable row
 * inside the given layout. The constructor asks for page 1. construirConsulta builds the request
 * parameters only while the consulta flag is set, and either recibirRespuesta clears that flag.
 * Each page of results is appended to vobjetos and then ppagina advances. dibujar rebuilds every
 * row from vobjetos, and touching a row near the end sets the flag again so the next page can be
 * built.
 */
package co.nordelia;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.MotionEvent;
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

public class Obj_Encontrados extends Objeto{

	/**
	 * Search text sent as Descripcion on every page request.
	 */
	private String pdetalle = "";
    private String Nombre;
	/**
	 * While true, construirConsulta returns parameters; once cleared it returns null until a touch
	 * or OtraPagina sets it again.
	 */
	private Boolean consulta  = true;
	private Boolean datos  = false;
	/**
	 * Page number sent as NumeroPagina; starts at 1 and rises by one after each page is stored, so
	 * after two pages the next request asks for page 3.
	 */
	private int ppagina = 1;
	/**
	 * Lets a touch on a late row ask for a new page; set after each stored page and cleared when a
	 * touch uses it, so repeated touches ask only once per page.
	 */
	private boolean otralinea = false;
	 private LinearLayout oLayout;

	public Obj_Encontrados(String detalle, LinearLayout l){
        pdetalle = detalle;
        oLayout = l;
        programarconsulta();
    }

    /**
     * Does nothing when the layout is null, so no request is queued for an instance without a
     * place to draw. Otherwise the next page is marked as pending and queued.
     */
    public void OtraPagina(){
        if(oLayout!= null){
            consulta = true;
            programarconsulta();
        }
    }

    /**
     * Returns null when no request is pending; otherwise asks for page ppagina with a fixed page
     * size of 10.
     */
    public ArrayList<NameValuePair> construirConsulta(){
        ArrayList<NameValuePair> post = null;
        if (consulta){
            post = new ArrayList<NameValuePair>(2);
            post.add(new BasicNameValuePair("method", "BusquedaEncontre"));
            post.add(new BasicNameValuePair("Descripcion", pdetalle));
            post.add(new BasicNameValuePair("CantidadPorPagina", "10"));
            post.add(new BasicNameValuePair("NumeroPagina", "" + ppagina));
        }
        return post;
    }

    public void recibirRespuesta(JSONArray aresp){
        // Cleared first, so the same page is not built again whatever happens below.
        consulta = false;
        String EvRespuesta = "" + aresp;
        // The JSON text of an empty array, "[]", has 2 characters and null becomes "null" with 4,
        // so both count as no results.
        if (EvRespuesta.trim().length() < 5)
        {
            Main.main.alerta("Aviso", "No hay resultados para su busqueda");
        }
        else
        {
            try {
                for (int i=0; i<aresp.length(); i++) {
                    JSONObject ap = aresp.getJSONObject(i);
                    if (ap != null) {
                        // Each row keeps eight trimmed strings in fixed order: 0 Objeto, 1 n, 2
                        // Caracteristicas, 3 Imagen, 4 FechaCreacion, 5 Titulo, 6 MiniImagen, 7
                        // Descripcion; dibujar reads 0, 4, 5 and 7 by position.
                        Vector<String> dato2 = new Vector<String>();
                        dato2.add(ap.getString("Objeto").trim());
                        dato2.add(ap.getString("n").trim());
                        dato2.add(ap.getString("Caracteristicas").trim());
                        dato2.add(ap.getString("Imagen").trim());
                        dato2.add(ap.getString("FechaCreacion").trim());
                        dato2.add(ap.getString("Titulo").trim());
                        dato2.add(ap.getString("MiniImagen").trim());
                        dato2.add(ap.getString("Descripcion").trim());
                        // Rows are appended, so later pages add to earlier ones rather than
                        // replacing them.
                        vobjetos.add(dato2);
                    }
                }
                Main.main.Dibujar(this);
                // Only reached when every element parsed; if a key is missing, getString throws,
                // rows added before the failure stay, the page number is not advanced and an error
                // alert is shown.
                ppagina ++;
                otralinea=true;
                TelecoImg.ProgramarConsultaImagen(this);
            } catch (Exception e) {
                Main.main.alerta("Error", "Consulte más tarde");
            }
        }
    }

    /**
     * Handles an object reply, shown when it carries ErrorDescripcion and a request was still
     * pending.
     */
    public void recibirRespuesta(JSONObject aresp){
        String EvRespuesta = "" + aresp;
        if (EvRespuesta.trim().length() < 5)
        {
            Main.main.alerta("Aviso", "No hay resultados para su busqueda");
        }
        else
        {
            JSONObject ap = aresp;
            try {
                if (consulta && ap != null && !ap.isNull("ErrorDescripcion")) {
                    Main.main.alerta("Aviso", ""+ap.getString("ErrorDescripcion"));
                }

            } catch (Exception e) {
                Main.main.alerta("Exception"+ap,e.getMessage());
            }
            // Only cleared on the long-response branch; a reply shorter than 5 characters leaves
            // the pending flag as it was.
            consulta = false;
        }
    }

    /**
     * Called as each row's image arrives; the rows are drawn again with the images loaded so far.
     */
    @Override
    public void DibujarImagen(){
        dibujar();
    }

    /**
     * Removes every view and rebuilds all rows from vobjetos, so each call redraws every page
     * loaded so far. The fonts are loaded from assets on each call.
     */
    public void dibujar(){
        oLayout.removeAllViews();
        Typeface fontb = Typeface.createFromAsset(Main.main.getAssets(), "nexa-bold.ttf");
        Typeface fontl = Typeface.createFromAsset(Main.main.getAssets(), "nexalight.ttf");
        CharSequence textoPrincipal;
        int Nroletras, Alto;

        // With the system font scale at 1 or below, titles and descriptions are cut to 50
        // characters and rows are 200 high. Larger scales use 25 characters and 250. For example,
        // a 60-character title at scale 1 shows its first 50.
        if(Main.main.getResources().getConfiguration().fontScale<=1){
            Nroletras = 50;
            Alto = 200;
        }
        else {
            Nroletras = 25;
            Alto = 250;
        }
        for (int i = 0; i < vobjetos.size(); i++)
        {
            LinearLayout RegistroItemsG = new LinearLayout(Main.main);
            RelativeLayout RegistroItemsI = new RelativeLayout(Main.main);
            RelativeLayout RegistroItems = new RelativeLayout(Main.main);
            RelativeLayout RegistroItemsTF = new RelativeLayout(Main.main);
            TextView LblFecha = new TextView(Main.main);
            TextView LblTitulo = new TextView(Main.main);
            TextView LblDescripcion = new TextView(Main.main);
            ImageView ImagenObjeto = new ImageView(Main.main);
            ImageView ImagenEspacio = new ImageView(Main.main);
            ImageView ImagenEspacio2 = new ImageView(Main.main);
            ImageView ImagenCompartir = new ImageView(Main.main);


            RelativeLayout.LayoutParams parametros = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Alto);
            RegistroItemsG.setLayoutParams(parametros);

            RelativeLayout.LayoutParams parametros1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Alto);
            parametros1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            parametros1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            parametros1.addRule(RelativeLayout.RIGHT_OF,5000);
            RegistroItemsI.setLayoutParams(parametros1);
            RegistroItemsI.setId(20);

            RelativeLayout.LayoutParams parametros2 = new RelativeLayout.LayoutParams(250,Alto);
            RegistroItems.setLayoutParams(parametros2);
            RegistroItems.setBackgroundResource(R.drawable.layout_fondo_3);
            // The id is the row's Objeto value, so that value must parse as an int.
            RegistroItems.setId(Integer.parseInt(vobjetos.get(i).get(0)));

            RelativeLayout.LayoutParams parametros3 = new RelativeLayout.LayoutParams(250,15);
            parametros3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            parametros3.setMargins(2, 2, 2, 2);
            ImagenEspacio.setLayoutParams(parametros3);

            RelativeLayout.LayoutParams parametros4 = new RelativeLayout.LayoutParams(230,Alto+30);
            parametros4.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            parametros4.addRule(RelativeLayout.CENTER_HORIZONTAL);
            parametros4.setMargins(4, 10, 4, 4);
            ImagenObjeto.setLayoutParams(parametros4);
            // The image is looked up by the trimmed Objeto value. Rows without a loaded image get
            // the default drawable, and nothing is set while ImagenesObjeto is null.
            if (ImagenesObjeto != null){
                Imagenes img = getImagen(vobjetos.get(i).get(0).trim());
                if(img != null){
                    ImagenObjeto.setImageBitmap((img.getImagen()));
                }else{
                    ImagenObjeto.setBackgroundResource(R.drawable.imagen_def_owmi);
                }
            }
            RegistroItems.addView(ImagenObjeto);

            // Captured per row for the listeners. donde is the row count at draw time and pos is
            // this row's index.
            final String id = vobjetos.get(i).get(0);
            final String Token = Main.main.Token;
            final int donde = vobjetos.size();
            final int pos = i;
            RegistroItemsG.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0)
                {
                    // Opening a row starts a report for its id with the token held when the row
                    // was drawn.
                    Main.main.menuext(8);
                    Main.main.limpiarReporte();
                    Main.main.ptiporeporte = 0;
                    Main.main.ActivarReporte(false);
                    Main.main.NombreReporte("");
                    Main.main.MatricularEventosReporte(1, id);
                    Main.main.MatricularEventosReporteObjeto(2,id);
                    new Obj_Reporte(id,Token,2);
                    Main.main.BarraProgreso(0, true);
                }
            });

            RegistroItemsG.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View arg0, MotionEvent arg1){
                    // Touching one of the last rows requests the next page
                    if((pos+4) > donde && otralinea == true){
                        // With 10 rows drawn, donde is 10 and rows 6 through 9 pass the check.
                        // Clearing otralinea stops further touches until the next page is stored.
                        consulta  = true;
                        otralinea = false;
                        programarconsulta();
                    }
                    // Only the first row passes true to OcultarEnEncontrados; every other row
                    // passes false.
                    if (pos>0){
                        Main.main.OcultarEnEncontrados(false);
                    }else{
                        Main.main.OcultarEnEncontrados(true);
                    }
                    // Returning false leaves the touch unconsumed, so the row's click listener
                    // still fires.
                    return false;
                }
            });
            //Registro Items F
            RelativeLayout.LayoutParams parametros5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            parametros5.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            parametros5.addRule(RelativeLayout.ALIGN_LEFT);
            // The ids 5 and 8 refer to the share icon and the description, which are siblings
            // inside RegistroItemsI. Ids repeat in every row, but RelativeLayout rules resolve
            // only among siblings of one parent.
            parametros5.addRule(RelativeLayout.LEFT_OF,5);
            parametros5.addRule(RelativeLayout.ABOVE,8);
            parametros5.setMargins(20, 1, 5, 1);
            RegistroItemsTF.setLayoutParams(parametros5);
            RegistroItemsTF.setId(7);

            RelativeLayout.LayoutParams parametros6 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            parametros6.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            parametros6.addRule(RelativeLayout.ALIGN_LEFT);
            parametros6.setMargins(0, 1, 5, 1);
            LblTitulo.setLayoutParams(parametros6);
            LblTitulo.setId(2);
            if(vobjetos.get(i).get(5).length()>Nroletras)
            {
                textoPrincipal = vobjetos.get(i).get(5).subSequence(0,Nroletras).toString().replaceAll("\n", " ");
            }
            else
            {
                textoPrincipal = vobjetos.get(i).get(5).replaceAll("\n", " ");
            }
            LblTitulo.setText(textoPrincipal);
            LblTitulo.setTextSize(10);
            LblTitulo.setTypeface(fontb);
            RegistroItemsTF.addView(LblTitulo);

            RelativeLayout.LayoutParams parametros7 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // Places the date under the title (id 2), its sibling in RegistroItemsTF.
            parametros7.addRule(RelativeLayout.BELOW,2);
            parametros7.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            parametros7.setMargins(0, 1, 2, 2);
            LblFecha.setLayoutParams(parametros7);
            LblFecha.setId(3);
            LblFecha.setTextSize(10);
            LblFecha.setTypeface(fontb);
            LblFecha.setGravity(Gravity.TOP);
            LblFecha.setText(vobjetos.get(i).get(4));
            RegistroItemsTF.addView(LblFecha);
            RegistroItemsI.addView(RegistroItemsTF);

            RelativeLayout.LayoutParams parametros8 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 3);
            parametros8.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            parametros8.setMargins(20, 2, 20, 2);
            ImagenEspacio2.setLayoutParams(parametros8);
            ImagenEspacio2.setBackgroundResource(R.drawable.colorletra1);
            ImagenEspacio2.setId(4);
            RegistroItemsI.addView(ImagenEspacio2);

            RelativeLayout.LayoutParams parametros9 = new RelativeLayout.LayoutParams(40,40);
            parametros9.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            parametros9.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            parametros9.setMargins(30, 2, 30, 2);
            ImagenCompartir.setLayoutParams(parametros9);
            ImagenCompartir.setId(5);
            ImagenCompartir.setBackgroundResource(R.drawable.owmiweb2);
            RegistroItemsI.addView(ImagenCompartir);

            ImagenCompartir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0)
                {
                    // Builds a share link that ends in the row's id.
                    Main.main.CompartirRedesSocialesObjeto("https://www.app.example/busqueda/"+id);
                }
            });

            //Descripcion
            RelativeLayout.LayoutParams parametros10 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            parametros10.setMargins(20, 1, 5, 30);
            // Keeps the description above the divider line (id 4).
            parametros10.addRule(RelativeLayout.ABOVE,4);
            LblDescripcion.setLayoutParams(parametros10);

            LblDescripcion.setTextSize(10);
            LblDescripcion.setTypeface(fontl);
            LblDescripcion.setId(8);
            if(vobjetos.get(i).get(7).length()>Nroletras)
            {
                textoPrincipal = vobjetos.get(i).get(7).subSequence(0,Nroletras).toString().replaceAll("\n", " ");
            }
            else
            {
                textoPrincipal = vobjetos.get(i).get(7).replaceAll("\n", " ");
            }

            // The ellipsis is appended whether or not the text was cut.
            LblDescripcion.setText(textoPrincipal+"...");
            RegistroItemsI.addView(LblDescripcion);

            RegistroItemsG.addView(RegistroItems);
            RegistroItemsG.addView(RegistroItemsI);
            oLayout.addView(RegistroItemsG);
            // Adds a spacer after every row.
            oLayout.addView(ImagenEspacio);

        }
    }
}
