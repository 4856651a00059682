/*
 * Sends a contact form once. The constructor stores the token, names, email and message and
 * schedules the request. construirConsulta emits ContactanosGrabar only while consulta is true. An
 * object reply thanks the user on Retorno "1", asks them to retry when Retorno is absent, and
 * shows any ErrorDescripcion. An array reply is reported as an error.
 */
package co.nordelia;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Obj_Contactenos extends Objeto {
	private Boolean consulta=true;
	private String pToken,pnombre,papellido,pemail,pmensaje;

	public Obj_Contactenos(String Token,String nombre,String apellido,String email,String mensaje) {
		this.pToken=Token;
		this.pnombre=nombre;
		this.papellido=apellido;
		this.pemail=email;
		this.pmensaje=mensaje;
		programarconsulta();
	}
	@Override
	public ArrayList<NameValuePair> construirConsulta() {

		// Stays null once consulta is false, so repeat calls send nothing.
		ArrayList<NameValuePair> send = null;
		if(consulta){
			send = new ArrayList<NameValuePair>(2);
			send.add(new BasicNameValuePair("method", "ContactanosGrabar"));
			send.add(new BasicNameValuePair("Token",this.pToken));
			send.add(new BasicNameValuePair("Mensaje", this.pmensaje));
			send.add(new BasicNameValuePair("Nombre", this.pnombre));
			send.add(new BasicNameValuePair("Apellido", this.papellido));
			send.add(new BasicNameValuePair("Email", this.pemail));
		}

		return send;
	}

	@Override
	public void recibirRespuesta(JSONArray aresp) {
		Main.main.alerta("Erro", "Error recibiendo respuesta 1"+ aresp);
		consulta=false;
	}

	@Override
	public void recibirRespuesta(JSONObject aresp) {
		try{

			JSONObject ap= aresp;
			if(consulta){
				// Cleared before inspecting the reply, so a parsing exception still ends this
				// request.
				consulta=false;
				if(ap!=null){
					if(!ap.isNull("Retorno")){
						// A Retorno other than "1" shows nothing from this branch.
						if(ap.getString("Retorno").equals("1")){
							Main.main.alerta("Aviso", "Gracias por sus comentarios");

						}
					}
					else{
						Main.main.alerta("Aviso", "Por favor intentelo más tarde");
					}
					if(!ap.isNull("ErrorDescripcion")){
						Main.main.alerta("Error",""+ ap.getString("ErrorDescripcion"));					
					} 	
				}
			}

		}catch (Exception e) {
			Main.main.alerta("Exception1",e.getMessage());
		}
		// Runs after every object reply, including exceptions, so the form is always cleared.
		Main.main.limpiarContactenos();
	}
}
