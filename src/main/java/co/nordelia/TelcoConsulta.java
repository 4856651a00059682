package co.nordelia;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONArray;

// implementación de consultas, esta es una interfaz que se detallará
// para cada tipo de codigo

public interface TelcoConsulta {
	/**
	 * Returns null when the object has nothing more to ask.
	 */
	public ArrayList<NameValuePair>  construirConsulta();
        /**
         * Called with a top-level JSON array response.
         */
        public void recibirRespuesta(JSONArray aresp);
    public boolean debeReintentar();

    /**
     * Builds the object's views from data already received.
     */
    public void dibujar();
    public void recibirError();
}
