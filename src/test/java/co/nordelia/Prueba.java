package co.nordelia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Base of the tests: launches Main as Robolectric does, waits for the app's own timers (Teleco,
 * TelecoImg) by running the main looper, and talks to the server replacement in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Prueba {

	static final String SERVIDOR = "https://www.servicio.example/rest_json_V2/index.php";

	protected final List<Main> abiertas = new ArrayList<>();

	/** Launches Main, as the launcher does. */
	protected Main abrir() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		abiertas.add(main);
		return main;
	}

	/** Runs the main looper until the condition holds; fails after the bounded wait. */
	protected void esperar(String que, BooleanSupplier condicion) {
		long fin = System.currentTimeMillis() + 20000;
		while (!condicion.getAsBoolean()) {
			assertTrue("esperando: " + que, System.currentTimeMillis() < fin);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until an alert with that text in its message shows. */
	protected void esperarAviso(String texto) {
		esperar("aviso " + texto, () -> aviso().contains(texto));
	}

	/** The message of the latest alert, or "". */
	protected static String aviso() {
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		if (dialogo == null || shadowOf(dialogo).getMessage() == null) return "";
		return shadowOf(dialogo).getMessage().toString();
	}

	/** Forgets the alerts shown so far. */
	protected static void olvidarAvisos() {
		ShadowDialog.reset();
		ShadowAlertDialog.reset();
	}

	/** Presses a button of the latest alert. */
	protected static void pulsar(int boton) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(boton).performClick();
	}

	protected static void escribir(Main main, int id, String texto) {
		((TextView) main.findViewById(id)).setText(texto);
	}

	protected static void tocar(Main main, int id) {
		main.findViewById(id).performClick();
	}

	/** Every text shown under the view, joined by new lines. */
	protected static String textos(View vista) {
		StringBuilder sb = new StringBuilder();
		if (vista instanceof TextView) sb.append(((TextView) vista).getText()).append('\n');
		if (vista instanceof ViewGroup) {
			ViewGroup grupo = (ViewGroup) vista;
			for (int i = 0; i < grupo.getChildCount(); i++) sb.append(textos(grupo.getChildAt(i)));
		}
		return sb.toString();
	}

	/** Posts one call to the server replacement, as the app's Teleco does. */
	protected static String llamar(String... campos) {
		try {
			StringBuilder cuerpo = new StringBuilder();
			for (int i = 0; i < campos.length; i += 2) {
				if (i > 0) cuerpo.append('&');
				cuerpo.append(campos[i]).append('=').append(URLEncoder.encode(campos[i + 1], "UTF-8"));
			}
			HttpURLConnection con = (HttpURLConnection) new URL(SERVIDOR).openConnection();
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = con.getOutputStream()) {
				out.write(cuerpo.toString().getBytes(StandardCharsets.UTF_8));
			}
			return new String(leer(con.getInputStream()), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static byte[] leer(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		in.close();
		return out.toByteArray();
	}

	/** Registers a new user with that key and returns its name. */
	protected static String registrar(String clave) {
		String usuario = "u" + System.nanoTime() + "@correo.example";
		llamar("method", "UsuarioRegistrar", "NombreUsuario", usuario, "Clave", clave, "Telefono", "",
				"Direccion", "", "NacAnno", "1990", "NacMes", "5", "NacDia", "20", "Nombre", "Ana",
				"Apellido", "Perez");
		return usuario;
	}

	/** Opens a session for the user on the server; returns the token. */
	protected static String sesion(String usuario, String clave) {
		try {
			return new JSONObject(llamar("method", "SeguridadSesionCrear", "NombreUsuario", usuario,
					"Clave", clave)).getString("Token");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The token of a new second user, who owns what a test sets up on the server. */
	protected static String otro() {
		return sesion(registrar("clave2"), "clave2");
	}

	/** Launches Main with a saved session for a new user, renewed and its data loaded as at a start. */
	protected Main abrirConSesion() {
		String usuario = registrar("clave1");
		String token = sesion(usuario, "clave1");
		RuntimeEnvironment.getApplication().getSharedPreferences("HMPrefs", 0).edit().putString("sesion", token).commit();
		Main main = abrir();
		esperar("sesion renovada y datos del usuario", () -> main.Token.equals(token)
				&& usuario.equals(main.CorreoUsuario) && main.vf.getDisplayedChild() == 0);
		return main;
	}

	/** Stops the timers of every Main opened and empties the app's request queues. */
	@After
	public void cerrar() throws Exception {
		for (Main main : abiertas) {
			java.lang.reflect.Field campo = Main.class.getDeclaredField("el_timer");
			campo.setAccessible(true);
			((java.util.Timer) campo.get(main)).cancel();
		}
		for (Thread hilo : Thread.getAllStackTraces().keySet()) {
			if (hilo.getName().startsWith("Timer-")) hilo.join(20000);
		}
		vaciar(Teleco.class, "LasConsultas");
		vaciar(TelecoImg.class, "LasConsultasImagen");
		vaciar(TelecoImg.class, "LasConsultasImagenR");
	}

	private static void vaciar(Class<?> clase, String nombre) throws Exception {
		java.lang.reflect.Field campo = clase.getDeclaredField(nombre);
		campo.setAccessible(true);
		((Vector<?>) campo.get(null)).clear();
	}
}
