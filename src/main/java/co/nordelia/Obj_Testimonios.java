/*
 * Loads and posts user testimonials through the shared Teleco request queue and lists them in a
 * given LinearLayout. Each constructor queues the object with programarconsulta; Teleco then calls
 * construirConsulta again and again, handing each JSON reply to a recibirRespuesta overload, until
 * construirConsulta returns null. The consulta flag and ptipo steer that loop together. A
 * successful save switches ptipo to 1, so the next pass fetches the list, and clearing consulta
 * ends the loop. Fetched rows build up in vobjetos, and dibujar turns them into views.
 */
package co.nordelia;

import android.graphics.Color;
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

public class  Obj_Testimonios extends Objeto{
private String pToken="";
    private String pTestimonio="";
    /**
     * While this is true, construirConsulta keeps producing a request, so every response path that
     * should end the exchange must clear it.
     */
    private Boolean consulta=true;
    private LinearLayout oLayout;
    /**
     * Selects the request in construirConsulta: 1 lists testimonials and 2 saves one. Any other
     * value makes construirConsulta return null.
     */
    private int ptipo;
    public Obj_Testimonios(LinearLayout armarobj)
    {
        oLayout=armarobj;
        // Queueing replaces whatever object Teleco had pending. The request itself is built only
        // when Teleco evaluates this object, reading ptipo at that time.
        programarconsulta();
        ptipo=1;
    }
    // graba un testimonio del usuario
    public Obj_Testimonios(LinearLayout armarobj, String Token,String Testimonio)
    {
        oLayout = armarobj;
        pToken = Token;
        pTestimonio = Testimonio;
        // Texts of three characters or fewer are not sent: "hola" (4) is queued, while "ok" only
        // shows the alert.
        if(Testimonio.length()>3)
        {
            programarconsulta();
        }
        else
        {
            Main.main.alerta("Aviso","Hola amigo(a) OWMI, por favor escribe tu testimonio");
        }
        // ptipo is set even when nothing was queued.
        ptipo=2;
    }

    @Override
    public ArrayList<NameValuePair> construirConsulta()
    {
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        // Once consulta is false this returns null, which is what stops Teleco's loop for this
        // object.
        if(consulta) {
            switch (ptipo) {
                case 1:
                    nameValuePairs.add(new BasicNameValuePair("method", "Testimonios"));
                    nameValuePairs.add(new BasicNameValuePair("Cantidad", "20"));
                    return nameValuePairs;
                case 2:
                    nameValuePairs.add(new BasicNameValuePair("method", "TestimoniosGrabar"));
                    nameValuePairs.add(new BasicNameValuePair("Token", pToken));
                    nameValuePairs.add(new BasicNameValuePair("Testimonio", pTestimonio));
                    return nameValuePairs;
            }
        }
            return null;
        }


    @Override
    public void recibirRespuesta(JSONObject aresp)
    {
        try {

            if (consulta) {
                if (!aresp.isNull("ErrorDescripcion")) {
                    Main.main.alerta("Aviso", "" + aresp.getString("ErrorDescripcion"));
                }
                if (!aresp.isNull("Retorno")) {
                    // On Retorno "1" the early return keeps consulta true and ptipo becomes 1.
                    // Teleco's next pass therefore builds the listing request, and the fresh list
                    // arrives in the array overload.
                    if (aresp.getString("Retorno").equals("1")) {
                        Main.main.alerta("Aviso", "Gracias por darnos tu testimonio");
                        ptipo = 1;
                        return;
                    }
                }
            }
        } catch (Exception ex) {
            // After an exception, control still falls through to clear consulta and the form,
            // ending the exchange.
            Main.main.alerta("Exception" + aresp, ex.getMessage());
        }
        // Any other reply, including one carrying only ErrorDescripcion, ends the exchange here.
        consulta = false;
        Main.main.limpiarTestimonio();
    }

    @Override
    public void recibirRespuesta(JSONArray aresp)
    {
        // Cleared before parsing so that the Teleco loop ends even when parsing fails.
        consulta = false;
        try {
            for (int i = 0; i < aresp.length(); i++) {
                JSONObject ap = aresp.getJSONObject(i);
                if (ap != null) {
                    Vector<String> dato2;

                   dato2 = new Vector<String>();
                   // Each row is [Usuario, Testimonio], both trimmed.
                   dato2.add(ap.getString("Usuario").trim());
                   dato2.add(ap.getString("Testimonio").trim());

                   // Rows are appended and never cleared here, so vobjetos grows with every
                   // listing this instance receives.
                   vobjetos.add(dato2);
                }
            }
            Main.main.Dibujar(this);

        } catch (Exception ex) {
            // Because of this return, the form is not cleared after a parsing failure.
            Main.main.alerta("Error", "Consulte más tarde");
            // mostrar un mesaje solicitando validar datos y volver a intentarlo
            return;
        }
        Main.main.limpiarTestimonio();
    }

    @Override
    public void dibujar()
    {
        // Clears the layout first so a redraw does not duplicate rows.
        oLayout.removeAllViews();
        if (vobjetos != null) {
            for(int i=0; i<vobjetos.size();i++) {

                RelativeLayout RegistroItems = new RelativeLayout(Main.main);
                ImageView ImagenObjeto = new ImageView(Main.main);
                TextView ImagenEspacio = new TextView(Main.main);
                TextView TextoObjeto = new TextView(Main.main);

                //RELATIVE PRINCIPAL ITEM
                RelativeLayout.LayoutParams parametros=
                       new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                RegistroItems.setLayoutParams(parametros);

                //ESPACIO SEPARACION
                RelativeLayout.LayoutParams paramEspacio= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,10);
                // Each row is preceded by a 10-pixel-high grey strip used as a separator.
                paramEspacio.setMargins(2,2,2,2);

                ImagenEspacio.setLayoutParams(paramEspacio);
                ImagenEspacio.setBackgroundColor(Color.parseColor("#DDDDDD"));


                //IMAGEN DEL OBJETO
                RelativeLayout.LayoutParams paramImagen=
                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                paramImagen.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                paramImagen.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                paramImagen.setMargins(4,10,4,4);

                 ImagenObjeto.setBackgroundResource(R.drawable.owmi_bullet_para_foto);
                ImagenObjeto.setLayoutParams(paramImagen);
                // Id 1 is the anchor that the text's RIGHT_OF rule points to; it only has to be
                // unique inside this row's RelativeLayout.
                ImagenObjeto.setId(1);


                //TEXTO OBJETO
                RelativeLayout.LayoutParams paramTexto=
                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                paramTexto.setMargins(2, 2, 2, 2);
                paramTexto.addRule(RelativeLayout.RIGHT_OF, 1);
                paramTexto.addRule(RelativeLayout.CENTER_HORIZONTAL);
                paramTexto.addRule(RelativeLayout.CENTER_VERTICAL);

                TextoObjeto.setLayoutParams(paramTexto);
                // Index 1 is the testimonial text; the user name at index 0 is not displayed.
                TextoObjeto.setText(this.vobjetos.get(i).get(1).trim());
                TextoObjeto.setTextColor(Color.rgb(75, 75, 75));

                //ASIGNAR
                RegistroItems.addView(ImagenObjeto);
                RegistroItems.addView(TextoObjeto);

                //DIBUJAR EN LA PANTALLA
                oLayout.addView(ImagenEspacio);
                oLayout.addView(RegistroItems);

            }
        }
    }
}
