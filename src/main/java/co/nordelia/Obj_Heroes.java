/*
 * Loads banner images and draws them as clickable images in the given layout. A single request is
 * built, and it is replied to either as an object with a Logos array or as an array of URL/Banner
 * entries. Each reply becomes four-string rows in vobjetos whose index 3 holds the full image
 * address, and image loading is then scheduled. dibujar shows every loaded image once, starting
 * from a random one.
 */
package co.nordelia;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import co.valriria.R;

import java.util.ArrayList;
import java.util.Random;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Obj_Heroes extends Objeto{
    private int ptipo;
    private Boolean consulta = true;
    private int x;
    private String pToken = "";
    private LinearLayout oLayout;

    public Obj_Heroes(LinearLayout l){
        oLayout = l;
        programarconsulta();
    }

    /**
     * Returns null after any reply has cleared the pending flag, so the banners are requested only
     * once.
     */
    public ArrayList<NameValuePair> construirConsulta(){
        ArrayList<NameValuePair> post = null;
        if (consulta){
            post = new ArrayList<NameValuePair>(2);

            post.add(new BasicNameValuePair("method", "HeroesBanners"));
            post.add(new BasicNameValuePair("tipo", "logo"));
        }
        return post;
    }

    /**
     * Each Logos entry is appended after a slash to the site address. Unlike the array reply, this
     * branch schedules images without calling Dibujar.
     */
    public void recibirRespuesta(JSONObject aresp){
        JSONObject ap = aresp;
        try {
            if(consulta){
                consulta = false;
                JSONArray app_array = ap.getJSONArray("Logos");
                int tlogo = app_array.length();
                for (int i=0; i<tlogo; i++) {
                    Vector<String> dato2 = new Vector<String>();
                    dato2.add("");
                    dato2.add("URL");
                    dato2.add("");
                    dato2.add("https://www.app.example/"+app_array.get(i).toString());
                    vobjetos.add(dato2);
                }
                TelecoImg.ProgramarConsultaImagen(this);
                consulta = false;
            }
        } catch (Exception e) {
            Main.main.alerta("Exception11"+ap,e.getMessage());
        }
        consulta = false;
    }

    /**
     * Row layout here: 0 the link URL, 3 the site address with the Banner value appended directly,
     * with no separator added. A missing key stops the loop and shows an error alert.
     */
    public void recibirRespuesta(JSONArray aresp){
        consulta = false;
        try {
            for (int i=0; i<aresp.length(); i++) {
                JSONObject ap = aresp.getJSONObject(i);
                if (ap != null) {
                    Vector<String> dato2 = new Vector<String>();
                    dato2.add(ap.getString("URL").trim());
                    dato2.add("");
                    dato2.add("");
                    dato2.add("https://www.app.example"+ap.getString("Banner").trim());
                    vobjetos.add(dato2);
                }
            }
            Main.main.Dibujar(this);
            TelecoImg.ProgramarConsultaImagen(this);
        } catch (Exception e) {
            Main.main.alerta("Error", "Consulte más tarde");
        }
    }

    /**
     * Draws nothing until at least one image has loaded.
     */
    public void dibujar(){
        oLayout.removeAllViews();
        if (ImagenesObjeto.size() != 0){
            Random rnd = new Random();
            // Start the banner rotation at a random image
            x = (int)( rnd.nextDouble() * ImagenesObjeto.size());
            for (int i = 0; i < ImagenesObjeto.size(); i++){
                RelativeLayout RegistroItems = new RelativeLayout(Main.main);
                ImageView ImagenObjeto = new ImageView(Main.main);
                ImageView ImagenEspacio = new ImageView(Main.main);

                RelativeLayout.LayoutParams parametros = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                RegistroItems.setLayoutParams(parametros);
                RegistroItems.setBackgroundResource(R.drawable.layout_fondo_degra_2);

                RelativeLayout.LayoutParams parametros1 = new RelativeLayout.LayoutParams(10, RelativeLayout.LayoutParams.WRAP_CONTENT);
                parametros1.setMargins(2, 2, 2, 2);
                ImagenEspacio.setLayoutParams(parametros1);

                RelativeLayout.LayoutParams parametros2 = new RelativeLayout.LayoutParams(400,300);
                parametros2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                parametros2.addRule(RelativeLayout.CENTER_HORIZONTAL);
                parametros2.setMargins(4, 10, 4, 4);
                ImagenObjeto.setLayoutParams(parametros2);
                ImagenObjeto.setImageBitmap((ImagenesObjeto.get(x).getImagen()));
                final String url = ImagenesObjeto.get(x).getCodigo();
                // Wraps to 0 after the last image. With 3 images and a start of 2, the order is 2,
                // 0, 1, so each image is drawn exactly once.
                if(x >= ImagenesObjeto.size()-1){
                    x=0;
                }else{
                    x++;
                }
                RegistroItems.addView(ImagenObjeto);

                oLayout.addView(ImagenEspacio);
                oLayout.addView(RegistroItems);

                ImagenObjeto.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0)
                    {
                        // Opens the image's code as a link.
                        Main.main.AbrirLink(url);
                    }
                });
            }
        }
    }
}
