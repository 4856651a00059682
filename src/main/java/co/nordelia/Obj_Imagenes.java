/*
 * Uploads one base64 image for a report in a single request, built from the constructor's
 * arguments. The constructor schedules the request, and the reply is handled once.
 */
package co.nordelia;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Obj_Imagenes extends Objeto{
    private String preporte = "";
    private String pformato = "";
    private String pimagen64;
    private String pToken;

    private Boolean consulta  = true;

    public Obj_Imagenes(String reporte, String imagen, String formato, String token){
        preporte = reporte;
        pimagen64 = imagen;
        pformato = formato;
        pToken = token;
        programarconsulta();
    }

    /**
     * Sends the token, the report, the image format and the base64 data; returns null after the
     * reply has been handled.
     */
    public ArrayList<NameValuePair> construirConsulta(){
        ArrayList<NameValuePair> post = null;
        if (consulta){
            post = new ArrayList<NameValuePair>(2);

            post.add(new BasicNameValuePair("method", "ReporteImagenSubir"));
            post.add(new BasicNameValuePair("Token", pToken));
            post.add(new BasicNameValuePair("Reporte", preporte));
            post.add(new BasicNameValuePair("ImagenFormato", pformato));
            post.add(new BasicNameValuePair("ImagenB64", pimagen64));
        }
        return post;
    }

    public void recibirRespuesta(JSONObject aresp){
        JSONObject ap = aresp;
        try {
            // vobjetos is set to null on every reply.
            vobjetos =null;
            if(consulta){
                consulta = false;
                // Stores the trimmed DescripcionLibre in Main.main.codigoobjeto only when Objeto
                // and Busqueda are null and CodigoObjeto is present.
                if (ap != null && ap.isNull("Objeto") && ap.isNull("Busqueda") &&!ap.isNull("CodigoObjeto")){
                    Main.main.codigoobjeto=ap.getString("DescripcionLibre").trim();
                }
            }
        } catch (Exception e) {
            Main.main.alerta("Exception11",e.getMessage());
        }
    }

    /**
     * Strings of 5 characters or fewer are rejected with a retry alert. An accepted image only
     * reaches a request built while one is still pending.
     */
    public void adquirir_imagen(String imagen){
        if (imagen !=null && imagen.length()>5){
            pimagen64 = imagen;
            Main.main.alerta("Aviso", "funciono");
        }else{
            Main.main.alerta("Aviso", "Por favor intente nuevamente subir una imagen");
        }
    }
}
