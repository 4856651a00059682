package co.nordelia;

import java.util.ArrayList;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

// para todos los que extienden esta clase es recomendable sobrecargar recibirRespuesta
// para leer los datos con las características específicas
class Objeto implements TelcoConsulta{
    /**
     * Base for all queryable screen objects. Defaults ask for one object by idobjeto, and never
     * retry.
     */
    protected Vector<Vector<String>> caracteristicas = null;
    protected int idobjeto=0;
    protected boolean pcaracteristica = true;
    private String ptipocampo;
    private String pvalor;

    public void recibirError()
    {
        // aqui no tendría cómo indicar que se intente de nuevo la conexion
    }

    /**
     * Teleco does not read this value.
     */
    public boolean debeReintentar()
    {
        return false;
    }
    protected String pimagen;
    protected Vector<Imagenes> ImagenesObjeto= new Vector<Imagenes>();
    protected Vector<Double> codigos = new Vector<Double>();
    protected Vector<Vector<String>>  vobjetos = new Vector<Vector<String>>();
    protected int NroObjetosImagen=0;
    private boolean consultado = false;

    // contratos heredados
public ArrayList<NameValuePair> construirConsulta(){
    // The request is built once; later calls return null so that Teleco stops asking.
    if (consultado) return null;
    consultado = true;
    ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
    nameValuePairs.add(new BasicNameValuePair("method", "objetoEspecifico"));
    nameValuePairs.add(new BasicNameValuePair("Codigo", Integer.toString(idobjeto)));
    return nameValuePairs;
}
    public void recibirRespuesta(String aresp){}//aqui entra sin parsear
public void recibirRespuesta(JSONArray aresp)
{
 // estoy suponiendo que el primer objeto contiene todos los datos y el resto
 // los elementos de cada uno es el elemento  cero
    try {
        for (int i = 0; i < aresp.length(); i++) {
            JSONObject ap = aresp.getJSONObject(i);
            // Each characteristic becomes six trimmed fields, in this order: objeto, tipocampo,
            // tipo, tamano, descripcion, valor. The first object's characteristics are kept in
            // caracteristicas.
            Vector<Vector<String>> datosObjeto = new Vector<Vector<String>>();
            if (i == 0) caracteristicas = datosObjeto;
            if (ap != null) {
                JSONArray las_caracteristicas = ap.getJSONArray("caracteristicas");
                if (las_caracteristicas == null) {
                    Main.main.alerta("objeto sin caracteristicas", "Error : la respuesta no contiene caracteristicas");
                } else {
                Vector<String> dato2;
                for (int j = 0; j < las_caracteristicas.length(); j++) {
                    JSONObject ap2 = las_caracteristicas.getJSONObject(j);
                    dato2 = new Vector<String>();
                    // se guarda inicialmente todos las características
                    dato2.add(ap2.getString("objeto").trim());
                    dato2.add(ap2.getString("tipocampo").trim());
                    dato2.add(ap2.getString("tipo").trim());
                    dato2.add(ap2.getString("tamano").trim());
                    dato2.add(ap2.getString("descripcion").trim());
                    // cada uno se identifica como el tipo de caractrística y el valor
                    dato2.add(ap2.getString("valor").trim());
                    datosObjeto.add(dato2);
                }
                }
            }
        }
    }
    catch (Exception ex) {
        Main.main.alerta("Exception rcr", ex.getMessage() + " REcibir respuesta simpleresultado:" + aresp);
        return;
    }

}

    public  void recibirRespuesta(JSONObject aresp)
{
    Main.main.alerta("Error", "Error de imp");
}

    // sobrecargar dibujar por cada uno de los objetos




    public void dibujar()
    {
        // la primera versión será sobrecargada para cada objeto
    }

    // implementaciones de la clase

    public void programarconsulta()
    {
        Teleco.ProgramarConsulta(this);
    }

    public void DibujarImagen() {

    }

    public void setImagenes(Vector<Imagenes> img) {

        this.ImagenesObjeto = img;
    }

    /**
     * Returns the first image whose trimmed code equals Id_imagen, or null. The argument itself is
     * not trimmed.
     */
    public Imagenes getImagen(String Id_imagen)
    {
        Imagenes imagen = null;
        for(int i=0;i<ImagenesObjeto.size() ;i++)
        {
            if (ImagenesObjeto.get(i).getCodigo().trim().equals(Id_imagen)) {
            imagen = ImagenesObjeto.get(i);
            break;
        }
        }
        return  imagen;
    }
}
