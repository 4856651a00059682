/*
 * Builds and handles one user-account request to the server: registering, reading one's own data,
 * updating that data, or uploading a profile image. Each constructor sets ptipo to choose the
 * request. Registration and update first check the date and email and show an alert instead of
 * calling programarconsulta() when a check fails. construirConsulta turns ptipo and the stored
 * fields into name-value pairs. recibirRespuesta reacts to the JSON reply through Main.main, and
 * the consulta flag lets only the first reply be acted on.
 */
package co.nordelia;

import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

// registro, consulta y actualización de datos de usuario e imagen de perfil
public class Obj_Registro extends Objeto {
	private LinearLayout oLayout;
	/**
	 * Starts true and is set false by the first object reply; after that construirConsulta returns
	 * null.
	 */
	private Boolean consulta = true;
	private String pNombreUsuario = "";
	private String pToken = "";
	/**
	 * Sent only by type 4; the other constructors leave this default unused.
	 */
	private String pformato = "jpg";
	private String pbase64 = "";
	/**
	 * Chooses the request: 1 register, 2 own data, 3 update data, 4 profile image;
	 * construirConsulta and recibirRespuesta both switch on it.
	 */
	private int ptipo;
	/**
	 * Left null by the type 2 and type 4 constructors, which is harmless because only cases 1 and
	 * 3 send them.
	 */
	private String pClave, pTelefono, pDireccion, pano, pmes, pdia, pnombre, papellido;

	// 2 datos propios
	public Obj_Registro(String aToken, int atipo) {
		pToken = aToken;
		ptipo = atipo;
		// No validation here: the token is sent as given.
		programarconsulta();
	}

	// 4. cargamos imagen de perfil
	public Obj_Registro(String aToken, String aformato, String Base64, int atipo) {
		pToken = aToken;
		pformato = aformato;
		pbase64 = Base64;
		ptipo = atipo;
		programarconsulta();
	}

	// 1. registrar por primera vez
	public Obj_Registro(String aNombreUsuario, String aClave, String aTelefono, String aDireccion, String aNombre,
			String aApellido, String aDia, String aMes, String aAño, int atipo) {
		// REGISTAR
		pNombreUsuario = aNombreUsuario.replaceAll("\n", "");// lets remove /n from emails
		pClave = aClave;
		pTelefono = aTelefono;
		pDireccion = aDireccion;
		pano = aAño;
		pmes = aMes;
		pdia = aDia;
		pnombre = aNombre;
		papellido = aApellido;
		ptipo = atipo;

		// An empty or non-numeric day, month or year is read as 0, which fails its check below.
		final int cmes = entero(pmes);
		final int cdia = entero(pdia);
		final int cano = entero(pano);

		// Checks run in order month, day, year, email, and only the first failure is reported. Day
		// is limited to 1–31 whatever the month, so day "31", month "2", year "1990" passes every
		// date check.
		if (cmes <= 0 || cmes > 12) {
			Main.main.alerta("Aviso", "El mes no es valido, por favor confirme");
		}

		else if (cdia <= 0 || cdia > 31) {
			Main.main.alerta("Aviso", "El día no es valido, por favor confirme");

		} else if (cano <= 1900 || cano > 2030) {
			Main.main.alerta("Aviso", "El año no es valido, por favor confirme");

		} else {

			if (aNombreUsuario.length() <= 5 || aNombreUsuario.indexOf("@") == -1
					|| aNombreUsuario.indexOf(".") == -1) {

				Main.main.alerta("Aviso", "El correo no es valido, por favor confirme");

			} else {
				programarconsulta();
			}
		}
	}

	// 3. actualizar datos de usuario
	public Obj_Registro(String aToken, String aNombreUsuario, String aClave, String aTelefono, String aDireccion,
			String aNombre, String aApellido, String aDia, String aMes, String aAño, int atipo) {

		pNombreUsuario = aNombreUsuario.replaceAll("\n", "");// lets remove /n from emails
		pClave = aClave;
		pTelefono = aTelefono;
		pDireccion = aDireccion;
		pano = aAño;
		pmes = aMes;
		pdia = aDia;
		pnombre = aNombre;
		papellido = aApellido;
		ptipo = atipo;
		pToken = aToken;

		// Same date and email rules as registration; the token is stored as well.
		final int cmes = entero(pmes);
		final int cdia = entero(pdia);
		final int cano = entero(pano);

		if (cmes <= 0 || cmes > 12) {
			Main.main.alerta("Aviso", "El mes no es valido, por favor confirme");
		}

		else if (cdia <= 0 || cdia > 31) {
			Main.main.alerta("Aviso", "El día no es valido, por favor confirme");

		} else if (cano <= 1900 || cano > 2030) {
			Main.main.alerta("Aviso", "El año no es valido, por favor confirme");

		} else {

			if (aNombreUsuario.length() <= 5 || aNombreUsuario.indexOf("@") == -1
					|| aNombreUsuario.indexOf(".") == -1) {

				Main.main.alerta("Aviso", "El correo no es valido, por favor confirme");

			} else {

				programarconsulta();
			}
		}

	}

	// The number in the text, or 0 when it is empty or not a number. Main's register form reads its
	// date fields with it too.
	static int entero(String texto) {
		try {
			// A null argument also throws NumberFormatException, so it yields 0. Spaces are not
			// trimmed: " 7" gives 0, while "07" gives 7.
			return Integer.parseInt(texto);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public ArrayList<NameValuePair> construirConsulta() {

		if (consulta == true) {
			// The 2 is only an initial capacity; types 1 and 3 add ten pairs.
			final ArrayList<NameValuePair> parametros = new ArrayList<NameValuePair>(2);

			switch (ptipo) {
			case 1:
				// registrarse
				parametros.add(new BasicNameValuePair("method", "UsuarioRegistrar"));
				parametros.add(new BasicNameValuePair("NombreUsuario", pNombreUsuario));
				parametros.add(new BasicNameValuePair("Clave", pClave));
				parametros.add(new BasicNameValuePair("Telefono", pTelefono));
				parametros.add(new BasicNameValuePair("Direccion", pDireccion));
				parametros.add(new BasicNameValuePair("NacAnno", pano));
				parametros.add(new BasicNameValuePair("NacMes", pmes));
				parametros.add(new BasicNameValuePair("NacDia", pdia));
				parametros.add(new BasicNameValuePair("Nombre", pnombre));
				parametros.add(new BasicNameValuePair("Apellido", papellido));
				return parametros;
			case 2:// datos propios
				parametros.add(new BasicNameValuePair("method", "UsuarioDatosPropios"));
				parametros.add(new BasicNameValuePair("Token", pToken));

				return parametros;
			case 3:// actualizar datos usuarios
				parametros.add(new BasicNameValuePair("method", "UsuarioDatosActualizar"));
				parametros.add(new BasicNameValuePair("Token", pToken));
				parametros.add(new BasicNameValuePair("NombreUsuario", pNombreUsuario));
				parametros.add(new BasicNameValuePair("Clave", pClave));
				parametros.add(new BasicNameValuePair("Telefono", pTelefono));
				parametros.add(new BasicNameValuePair("Direccion", pDireccion));
				parametros.add(new BasicNameValuePair("NacAnno", pano));
				parametros.add(new BasicNameValuePair("NacMes", pmes));
				parametros.add(new BasicNameValuePair("NacDia", pdia));
				parametros.add(new BasicNameValuePair("Nombre", pnombre));
				parametros.add(new BasicNameValuePair("Apellido", papellido));
				return parametros;
			case 4:
				// actualizar imagen de perfil
				parametros.add(new BasicNameValuePair("method", "PerfilImagenSubir"));
				parametros.add(new BasicNameValuePair("Token", pToken));
				parametros.add(new BasicNameValuePair("ImagenFormato", pformato));
				parametros.add(new BasicNameValuePair("ImagenB64", pbase64));
				return parametros;
			}
		}
		// Reached once the reply has been taken, or for a ptipo outside 1–4.
		return null;

	}

	@Override
	public void recibirRespuesta(JSONObject aresp) {
		final JSONObject ap = aresp;
		try {
			vobjetos = null;

			@SuppressWarnings("unused")
			Vector<Permiso> temobjetos = new Vector<Permiso>();
			if (consulta == true) { // al llegar la respuesta la consulta queda marcada como atendida
				consulta = false;
				if (ap != null) {
					switch (ptipo) {
					case 1:// registrar
						// Only this case trims Retorno, so " 1" counts as success for registration
						// but not for types 3 and 4.
						if (ap.isNull("Retorno") == false && ap.getString("Retorno").trim().equals("1")) {
							Main.main.alerta("Aviso",
									"Registro satisfactorio, por favor revise su correo incluyendo el spam y confirme su registro para grabar la información suministrada, posteriormente actualice su foto de perfil. ¡Bienvenido!");
							Main.main.limpiarRegistro();
							// Returning here skips the ErrorDescripcion check below.
							return;
						}
						break;
					case 2:
						// recibo datos de ususario
						Main.main.ActualizaDatos(ap.getString("NombreUsuario"));
						break;
					case 3:
						// actualizar datos de usuario
						if (ap.isNull("Retorno") == false && ap.getString("Retorno").equals("1"))
							Main.main.alerta("Aviso", "Datos Actualizados");
						break;
					case 4:
						// actualizar imagen de perfil
						if (ap.isNull("Retorno") == false && ap.getString("Retorno").equals("1")) {
							new Login(Main.main.Token, 4);
						}
						break;
					}

					// Applies to every type that did not return above. Even for types 2–4, a
					// reported error also calls limpiarRegistro().
					if (ap.isNull("ErrorDescripcion") == false) {
						Main.main.alerta("Aviso", "".concat(ap.getString("ErrorDescripcion").trim()));
						Main.main.limpiarRegistro();
					}
					// This return keeps the retry alert for a null reply or for a reply that
					// arrives after consulta is already false.
					return;
				}
			}
			Main.main.alerta("Aviso", "Por favor intente más tarde");
		} catch (Exception e) {
			// The reply is appended to the title; a null reply gives "Exception11null".
			Main.main.alerta("Exception11" + ap, e.getMessage());
		}
	}

	@Override
	public void recibirRespuesta(JSONArray aresp) {
		// An array reply leaves consulta unchanged, so a later object reply is still processed.
		Main.main.alerta("registro", "array");
	}

}
