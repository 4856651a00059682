/*
 * Tests the account flows against the server: each test opens a new Main with abrir or
 * abrirConSesion, sets up users and sessions through registrar, sesion and llamar, then checks the
 * activity's fields (Token, CorreoUsuario, pNborradores), the ViewFlipper child shown and the
 * alerts. The saved session lives in the "HMPrefs" preferences under "sesion" and "menu", which
 * some tests write before Main starts. Native graphics mode decodes real images, so conFoto can
 * read pixel colours.
 */
package co.nordelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.valriria.R;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * Jobs 1, 2, 4 to 8 and 23: start with a saved session, moving around, forgotten key, register,
 * own data, profile photo, log out and no connection; and the faults of the register form, the
 * forgotten key's mail, an unknown saved token, a camera answer without a uri and the end of the
 * activity.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CuentaTest extends Prueba {

	@Test
	public void arranqueRenuevaLaSesionYRecuperaPantallaBorradoresFotoYDatos() throws Exception {
		String usuario = registrar("clave1");
		String token = sesion(usuario, "clave1");
		// Two BusquedaGrabar calls and one ReporteGrabar call, none followed by a Modificar, give
		// the counts 2 and 1 checked on pNborradores and pNborradores_o.
		for (String metodo : new String[] {"BusquedaGrabar", "BusquedaGrabar", "ReporteGrabar"})
			llamar("method", metodo, "Token", token, "Titulo", "Borrador", "Descripcion", "d", "ClasificacionExcluida", "");
		llamar("method", "PerfilImagenSubir", "Token", token, "ImagenFormato", "png", "ImagenB64",
				Base64.getEncoder().encodeToString(foto()));
		// commit writes the preferences at once, so Main reads the token and screen 12 when it
		// starts.
		preferencias().edit().putString("sesion", token).putInt("menu", 12).commit();
		Main main = abrir();
		// The user name that registrar returns is the email, so CorreoUsuario must equal it once
		// the user's data has loaded.
		esperar("datos y foto del usuario", () -> usuario.equals(main.CorreoUsuario) && conFoto(main));
		assertEquals(token, main.Token);
		assertEquals(12, main.vf.getDisplayedChild());
		assertEquals(2, main.pNborradores);
		assertEquals(1, main.pNborradores_o);
	}

	@Test
	public void menuInicioAtrasYPantallasQuePidenSesion() {
		Main main = abrir();
		tocar(main, R.id.Activity_Inicial_Menu);
		// Tapping the menu shows child 1 and tapping it again goes home. Testimonials without a
		// session leads to login (9), from there registration is 10, and back returns first to 9
		// and then to 0.
		assertEquals(1, main.vf.getDisplayedChild());
		tocar(main, R.id.Activity_Inicial_Menu);
		assertEquals(0, main.vf.getDisplayedChild());
		tocar(main, R.id.Activity_Inicial_Menu);
		tocar(main, R.id.Layout_Menu_ImgHome);
		assertEquals(0, main.vf.getDisplayedChild());
		tocar(main, R.id.Activity_Inicial_Menu);
		tocar(main, R.id.Layout_Menu_Test);
		assertEquals(9, main.vf.getDisplayedChild());
		tocar(main, R.id.Layout_Login_LblRegistro);
		assertEquals(10, main.vf.getDisplayedChild());
		atras(main);
		assertEquals(9, main.vf.getDisplayedChild());
		atras(main);
		assertEquals(0, main.vf.getDisplayedChild());
	}

	@Test
	public void recordarClaveEnviaElCorreo() {
		String usuario = registrar("clave1");
		Main main = abrir();
		recordar(main, usuario);
		// The positive button confirms the mail dialog; only then is the mail sent.
		pulsar(AlertDialog.BUTTON_POSITIVE);
		esperarAviso("Se envio un correo");
	}

	@Test
	public void recordarClaveRechazaCorreosInvalidos() {
		Main main = abrir();
		// All three addresses must give the invalid-mail alert; each pass starts over from the
		// menu because recordar does.
		for (String correo : new String[] {"a@b.c", "ana.correo.example", "ana@correo"}) {
			recordar(main, correo);
			assertTrue(correo, aviso().contains("Por favor ingrese un correo valido"));
		}
	}

	@Test
	public void registroCreaElUsuarioEnElServidor() throws Exception {
		String usuario = "r" + System.nanoTime() + "@correo.example";
		Main main = abrir();
		tocar(main, R.id.Activity_Inicial_Menu);
		tocar(main, R.id.Layout_Menu_Reg);
		assertEquals(10, main.vf.getDisplayedChild());
		escribir(main, R.id.Layout_Registro_TxtNombre, "Ana");
		escribir(main, R.id.Layout_Registro_TxtApellido, "Perez");
		escribir(main, R.id.Layout_Registro_TxtEmail, usuario);
		escribir(main, R.id.Layout_Registro_TxtContrasena, "clave5");
		escribir(main, R.id.Layout_Registro_TxtContrasenaC, "clave5");
		tocar(main, R.id.Layout_Registro_ChkContacto);
		tocar(main, R.id.Layout_Registro_ChkTerCon);
		// crear returns the confirmation alert, which must name the new email before the positive
		// button sends the registration.
		assertTrue(crear(main, "1990", "5", "20").contains(usuario));
		pulsar(AlertDialog.BUTTON_POSITIVE);
		esperarAviso("Registro satisfactorio");
		// The date is read back as typed: month 5 and day 20 give "1990-5-20", without leading
		// zeros.
		assertEquals("Ana 1990-5-20", persona(sesion(usuario, "clave5")));
	}

	@Test
	public void registroRevisaFechaCasillasYClaves() {
		Main main = abrir();
		tocar(main, R.id.Activity_Inicial_Menu);
		tocar(main, R.id.Layout_Menu_Reg);
		// Years are relative to the current year: ano - 91 and ano - 9 fail the year check, while
		// ano - 90 and ano - 10 pass it and fail only on the month. Letters in any field fail that
		// field.
		int ano = Calendar.getInstance().get(Calendar.YEAR);
		String[][] casos = {{"" + (ano - 91), "5", "20", "año"}, {"" + (ano - 9), "5", "20", "año"},
				{"" + (ano - 90), "0", "20", "mes"}, {"" + (ano - 10), "13", "20", "mes"},
				{"1990", "12", "0", "día"}, {"1990", "1", "32", "día"},
				{"19a0", "5", "20", "año"}, {"1990", "x", "20", "mes"}, {"1990", "5", "2x", "día"}};
		for (String[] c : casos)
			assertTrue(String.join("-", c), crear(main, c[0], c[1], c[2]).contains("ingrese un " + c[3] + " valido"));
		// The checkboxes start unchecked. Contact alone, then terms alone, both give "Su registro
		// no es posible", and only with both checked are the different passwords compared.
		escribir(main, R.id.Layout_Registro_TxtContrasena, "clave1");
		escribir(main, R.id.Layout_Registro_TxtContrasenaC, "clave2");
		tocar(main, R.id.Layout_Registro_ChkContacto);
		assertEquals("Su registro no es posible", crear(main, "1990", "5", "20"));
		tocar(main, R.id.Layout_Registro_ChkContacto);
		tocar(main, R.id.Layout_Registro_ChkTerCon);
		assertEquals("Su registro no es posible", crear(main, "1990", "5", "20"));
		tocar(main, R.id.Layout_Registro_ChkContacto);
		assertEquals("Las contraseñas no coinciden", crear(main, "1990", "5", "20"));
	}

	@Test
	public void actualizarDatosPropios() throws Exception {
		Main main = abrirConSesion();
		// Clears the email first, so the wait below sees the app fill the field rather than a
		// value left over.
		escribir(main, R.id.Layout_Registro_TxtEmail, "");
		tocar(main, R.id.Activity_Inicial_BtnPerfil_img);
		tocar(main, R.id.Layout_Perfil_LblActualizarDatos);
		esperar("formulario lleno", () -> main.CorreoUsuario.equals(texto(main, R.id.Layout_Registro_TxtEmail)));
		assertEquals(10, main.vf.getDisplayedChild());
		// With a session the register button reads "Actualizar", and crear presses it to send the
		// update.
		assertEquals("Actualizar", texto(main, R.id.Layout_Registro_LblCreaCuenta));
		escribir(main, R.id.Layout_Registro_TxtNombre, "Nuevo");
		crear(main, "1985", "11", "3");
		esperarAviso("Datos Actualizados");
		assertEquals("Nuevo 1985-11-3", persona(main.Token));
	}

	@Test
	public void fotoDePerfilSubeYSeMuestra() throws Exception {
		Main main = abrirConSesion();
		Intent pedido = elegirFotoDePerfil(main, 1);
		Uri uri = Uri.parse("content://media/external/images/media/1");
		// Registers foto()'s bytes for the gallery uri, so the content resolver returns them when
		// the app reads the picked image.
		shadowOf(main.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(foto()));
		shadowOf(main).receiveResult(pedido, Activity.RESULT_OK, new Intent().setData(uri));
		esperar("foto en inicio, perfil, ingreso y registro", () -> conFoto(main));
		assertFalse(propios(main.Token).getString("ImagenPerfil").isEmpty());
	}

	/** A camera that answers with an intent without a uri: the photo saved at the app's uri is used. */
	@Test
	public void fotoDePerfilDeLaCamaraSinUriEnLaRespuesta() throws Exception {
		Main main = abrirConSesion();
		Intent pedido = elegirFotoDePerfil(main, 0);
		// The result intent has no data, so the app must read the photo from the file at main.uri;
		// the bytes are written there first.
		Files.write(Paths.get(main.uri.getPath()), foto());
		shadowOf(main).receiveResult(pedido, Activity.RESULT_OK, new Intent());
		esperar("foto en inicio, perfil, ingreso y registro", () -> conFoto(main));
	}

	@Test
	public void cerrarSesionBorraElTokenYReinicia() {
		Main main = abrirConSesion();
		tocar(main, R.id.Activity_Inicial_BtnPerfil_img);
		tocar(main, R.id.Layout_Perfil_LblCerrarSesion);
		// Sign-out leaves an empty string under "sesion" rather than removing the key.
		assertEquals("", preferencias().getString("sesion", null));
		assertEquals("", main.Token);
		// Sign-out starts Main again and finishes this instance.
		assertEquals(Main.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	/** Sign-out or a rotation ends the activity: paused it lets go of the sensor, destroyed it stops its timer. */
	@Test
	public void laActividadQueTerminaSueltaSensorYTemporizador() throws Exception {
		// setup runs the activity through resume, so a sensor listener is registered before pause
		// is checked.
		ActivityController<Main> control = Robolectric.buildActivity(Main.class).setup();
		Main vieja = control.get();
		abiertas.add(vieja);
		ShadowSensorManager sensores = shadowOf(vieja.getSystemService(SensorManager.class));
		control.pause();
		assertFalse(sensores.hasListener(vieja));
		control.resume();
		assertTrue(sensores.hasListener(vieja));
		control.recreate();
		abiertas.add(control.get());
		assertFalse(sensores.hasListener(vieja));
		assertTrue(sensores.hasListener(control.get()));
		// Reads the private el_timer. Timer.schedule throws IllegalStateException once a Timer is
		// cancelled, so the throw shows the old activity's timer was stopped.
		java.lang.reflect.Field campo = Main.class.getDeclaredField("el_timer");
		campo.setAccessible(true);
		Timer temporizador = (Timer) campo.get(vieja);
		assertThrows(IllegalStateException.class, () -> temporizador.schedule(new TimerTask() {
			public void run() {}
		}, 1));
	}

	@Test
	public void tokenDesconocidoNoAbreSesion() {
		preferencias().edit().putString("sesion", "desconocido" + System.nanoTime()).putInt("menu", 12).commit();
		Main main = abrir();
		// Waits for any alert, which shows the answer to the renewal arrived; then there must be
		// no token, home must show and the register entry must be visible.
		esperar("respuesta a la renovacion", () -> !aviso().isEmpty());
		assertEquals("", main.Token);
		assertEquals(0, main.vf.getDisplayedChild());
		assertEquals(View.VISIBLE, main.findViewById(R.id.Layout_Menu_Reg).getVisibility());
		tocar(main, R.id.Activity_Inicial_Menu);
		tocar(main, R.id.Layout_Menu_Test);
		assertEquals(9, main.vf.getDisplayedChild());
	}

	@Test
	public void sinRespuestaAvisaSiNoHayDatosYVuelveAlInicio() throws Exception {
		Main main = abrir();
		// The request gets no answer: the app's Teleco posts to a host the hosts file does not name.
		java.lang.reflect.Field campo = Main.class.getDeclaredField("teleco");
		campo.setAccessible(true);
		((Teleco) campo.get(main)).url_consulta = "https://sin-servidor.invalid/rest_json_V2/index.php";
		heroesSinRespuesta(main);
		// While the network reports as connected, going unanswered just returns home without the
		// data alert. With both WIFI and MOBILE set to disconnected, the same case shows it.
		assertFalse(aviso().contains("problemas con sus datos"));
		ConnectivityManager red = main.getSystemService(ConnectivityManager.class);
		for (int tipo : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE})
			shadowOf(red.getNetworkInfo(tipo)).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		heroesSinRespuesta(main);
		assertTrue(aviso().contains("En este momento tiene problemas con sus datos"));
	}

	/** From the profile, taps the photo and picks 0 the camera or 1 the gallery; returns the intent started. */
	private static Intent elegirFotoDePerfil(Main main, int medio) {
		tocar(main, R.id.Activity_Inicial_BtnPerfil_img);
		tocar(main, R.id.Layout_Perfil_ImgFotoF);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(medio);
		// Uses the ForResult variant so the intent's request code can be passed back through
		// receiveResult.
		return shadowOf(main).getNextStartedActivityForResult().intent;
	}

	/** Opens heroes (a request) and waits for the app to go home when it gets no answer. */
	private void heroesSinRespuesta(Main main) {
		tocar(main, R.id.Activity_Inicial_Menu);
		tocar(main, R.id.Layout_Menu_Lbl_Hero);
		assertEquals(3, main.vf.getDisplayedChild());
		// Heroes shows first (child 3) and the app goes back home once its request goes
		// unanswered.
		esperar("inicio", () -> main.vf.getDisplayedChild() == 0);
	}

	/** From login (reached through a screen that needs a session), sends the forgotten-key form. */
	private static void recordar(Main main, String correo) {
		tocar(main, R.id.Activity_Inicial_Menu);
		// Community needs a session, so here it leads to the login screen, where the forgotten-key
		// link is.
		tocar(main, R.id.Layout_Menu_Lbl_Comu);
		tocar(main, R.id.Layout_Login_LblRecordarPw);
		escribir(main, R.id.layout_olv_contrasenaTxtCorreo, correo);
		// Clears the recorded alert before the tap, so aviso returns only the alert this tap
		// causes.
		olvidarAvisos();
		tocar(main, R.id.layout_olv_contrasenaBtnAceptar);
	}

	/** Types the birth date, presses the register button and returns the alert it shows. */
	private static String crear(Main main, String ano, String mes, String dia) {
		escribir(main, R.id.Layout_Registro_TxtFechaNA, ano);
		escribir(main, R.id.Layout_Registro_TxtFechaNM, mes);
		escribir(main, R.id.Layout_Registro_TxtFechaND, dia);
		olvidarAvisos();
		tocar(main, R.id.Layout_Registro_LblCreaCuenta);
		return aviso();
	}

	private static void atras(Main main) {
		// Sends the back key straight to onKeyDown, which holds the app's own back handling.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static String texto(Main main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private static SharedPreferences preferencias() {
		// Mode 0 is Context.MODE_PRIVATE; the file name must match the one Main reads.
		return RuntimeEnvironment.getApplication().getSharedPreferences("HMPrefs", 0);
	}

	private static JSONObject propios(String token) throws Exception {
		return new JSONObject(llamar("method", "UsuarioDatosPropios", "Token", token));
	}

	/** The server's name and birth date of the token's user: "Nombre NacAnno-NacMes-NacDia". */
	private static String persona(String token) throws Exception {
		JSONObject d = propios(token);
		// A user named Ana born on 1990-5-20 gives "Ana 1990-5-20".
		return d.getString("Nombre") + " " + d.getString("NacAnno") + "-" + d.getString("NacMes") + "-" + d.getString("NacDia");
	}

	/** A real PNG, one flat green (46, 125, 50). */
	private static byte[] foto() throws Exception {
		return Files.readAllBytes(Paths.get("stubs/imagenes/foro1.png"));
	}

	/** Whether home, profile, login and register all show the green of foto(). */
	private static boolean conFoto(Main main) {
		for (int id : new int[] {R.id.Activity_Inicial_BtnPerfil_imgF, R.id.Layout_Perfil_ImgFotoF,
				R.id.Layout_Login_ImgFotoF, R.id.Layout_Registro_ImgfotoF}) {
			Drawable d = ((ImageView) main.findViewById(id)).getDrawable();
			if (!(d instanceof BitmapDrawable)) return false;
			Bitmap b = ((BitmapDrawable) d).getBitmap();
			// Samples the center pixel of each image, which lies inside the flat green of foto().
			int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
			// Allows a total gap of 30 across the three channels, so a pixel of (50, 120, 50)
			// passes with 4 + 5 + 0 = 9.
			if (Math.abs(Color.red(p) - 46) + Math.abs(Color.green(p) - 125) + Math.abs(Color.blue(p) - 50) > 30) return false;
		}
		return true;
	}
}
