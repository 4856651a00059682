/*
 * Drives a running Main through its menu and buttons, then checks which ViewFlipper child vf shows
 * and the views the app builds from the server's answers. The helpers walk the view tree:
 * conImagen gathers image views with a decoded bitmap, tarjeta and participa find cards and their
 * "Participa" buttons, plegar checks how a long text folds and unfolds, and compartirCon checks
 * the share chooser and the send intent it starts. Some tests first write data to the server
 * through llamar with the token from otro(), so the screen has a known entry to find. A
 * System.nanoTime() suffix keeps each run's texts apart from those of earlier runs.
 */
package co.nordelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import co.valriria.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Jobs 9 to 15, 21 and 22: community and its forums, heroes, testimonials, contact, culture,
 * featured, sharing and the terms page.
 */
public class ContenidoTest extends Prueba {

	/**
	 * APPS and PAQUETES are parallel arrays: row i of the chooser must read APPS[i], and picking
	 * it must start an intent for PAQUETES[i], so both arrays need the same order and length.
	 */
	static final String[] APPS = { "Facebook", "Twitter", "Gmail", "Instagram", "Whatsapp" };
	static final String[] PAQUETES = { "com.facebook.katana", "com.twitter.android", "com.google.android.gm",
			"com.instagram.android", "com.whatsapp" };

	/**
	 * The menu button toggles between home (child 0) and the menu (child 1), as
	 * menuInicioAtrasYPantallasQuePidenSesion shows, so this expects to start from a screen where
	 * the tap opens the menu.
	 */
	private static void menu(Main main, int etiqueta) {
		tocar(main, R.id.Activity_Inicial_Menu);
		tocar(main, etiqueta);
	}

	/** The ImageViews under the view that show a downloaded bitmap. */
	private static List<ImageView> conImagen(View vista) {
		// Walks depth first, checking the view itself and then each child in order, so the list
		// follows layout order. Only a BitmapDrawable with a non-null bitmap counts; drawables of
		// any other type are skipped.
		List<ImageView> r = new ArrayList<>();
		if (vista instanceof ImageView && ((ImageView) vista).getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) ((ImageView) vista).getDrawable()).getBitmap() != null)
			r.add((ImageView) vista);
		if (vista instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) r.addAll(conImagen(((ViewGroup) vista).getChildAt(i)));
		return r;
	}

	/** The card (a direct child of the list) that shows that title. */
	private static ViewGroup tarjeta(ViewGroup lista, String titulo) {
		// Searches direct children only and returns the first whose text contains the title as a
		// substring.
		for (int i = 0; i < lista.getChildCount(); i++)
			if (lista.getChildAt(i) instanceof ViewGroup && textos(lista.getChildAt(i)).contains(titulo))
				return (ViewGroup) lista.getChildAt(i);
		// The message includes every text of the list, so a failing run shows which cards were
		// there.
		throw new AssertionError("no hay tarjeta " + titulo + " en:\n" + textos(lista));
	}

	/**
	 * Counts TextViewPer views in the whole subtree whose text is exactly "Participa"; a plain
	 * TextView with the same text adds nothing. Two forum cards with one button each give 2.
	 */
	private static int participa(View vista) {
		int n = vista instanceof TextViewPer && ((TextView) vista).getText().toString().equals("Participa") ? 1 : 0;
		if (vista instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) n += participa(((ViewGroup) vista).getChildAt(i));
		return n;
	}

	/** Checks the share chooser that shows, picks an app and returns the intent it started. */
	private static Intent compartirCon(Main main, int app, String texto) {
		// Takes the latest AlertDialog that Robolectric recorded, so call this right after the tap
		// that opens the chooser and before any other dialog shows.
		AlertDialog elegir = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(elegir.isShowing());
		assertTrue(shadowOf(elegir).getTitle().toString().startsWith("Seleccione la app con la que quiere compartir"));
		ListAdapter apps = (ListAdapter) shadowOf(elegir).getAdapter();
		// The chooser's items are Titular objects whose getMensaje gives the label; there must be
		// exactly five of them, in APPS order.
		assertEquals(APPS.length, apps.getCount());
		for (int i = 0; i < APPS.length; i++) assertEquals(APPS[i], ((Titular) apps.getItem(i)).getMensaje());
		// The same index picks the chooser row and the expected package, so app 0 must start an
		// intent for PAQUETES[0].
		shadowOf(elegir).clickOnItem(app);
		// getNextStartedActivity removes the intent it returns, so a later call sees only
		// activities started after this one.
		Intent enviado = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, enviado.getAction());
		assertEquals("text/plain", enviado.getType());
		assertEquals(PAQUETES[app], enviado.getPackage());
		assertEquals(texto, enviado.getStringExtra(Intent.EXTRA_TEXT));
		return enviado;
	}

	/** A text over 222 characters shows cut, and each tap expands or folds it. */
	private static void plegar(TextView texto) {
		// The view swaps its own text on each click: the first read is the cut form and the first
		// tap gives the full text.
		String corto = texto.getText().toString();
		texto.performClick();
		String largo = texto.getText().toString();
		assertTrue(largo, largo.length() > 222 && !largo.contains("Seguir leyendo"));
		texto.performClick();
		// Both the cut text read before the first tap and the one after the second tap must begin
		// with the full text's first 200 characters and end with the marker. The 21-character "
		// Seguir leyendo ....." after 200 characters makes 221, which stays within 222.
		for (String cortado : new String[] { corto, texto.getText().toString() })
			assertTrue(cortado, cortado.startsWith(largo.substring(0, 200)) && cortado.length() <= 222
					&& cortado.endsWith(" Seguir leyendo ....."));
		// A third tap must give back the same full text, so a fold and unfold lose nothing.
		texto.performClick();
		assertEquals(largo, texto.getText().toString());
	}

	/**
	 * Inside a card, ids 3, 4 and 5 pick the folding text, the participate button and the share
	 * button, as the taps in this test and in participarEnUnForo use them.
	 */
	@Test
	public void comunidadMuestraLosForosConSusImagenes() {
		Main main = abrirConSesion();
		menu(main, R.id.Layout_Menu_Lbl_Comu);
		assertEquals(2, main.vf.getDisplayedChild());
		LinearLayout foros = main.findViewById(R.id.Layout_comunidad_contenedor);
		// Images come after the cards, so the test waits for both bitmaps before it counts
		// buttons.
		esperar("foros con imagen", () -> conImagen(foros).size() == 2);
		assertEquals(2, participa(foros));
		plegar(tarjeta(foros, "Mascotas perdidas").findViewById(3));
		tarjeta(foros, "Objetos olvidados en el transporte").findViewById(5).performClick();
		compartirCon(main, 0, "https://www.sitio.example/comunidad/1");
	}

	@Test
	public void participarEnUnForo() throws Exception {
		String ajena = "Opinión ajena " + System.nanoTime();
		// The other user's opinion is written before the app opens, so it has to be among the
		// opinions the forum screen loads.
		llamar("method", "ComunidadOpinionGrabar", "Token", otro(), "Foro", "2", "Opinion", ajena);
		Main main = abrirConSesion();
		// main.menu(2) switches to community directly, without going through the menu taps.
		main.menu(2);
		LinearLayout foros = main.findViewById(R.id.Layout_comunidad_contenedor);
		esperar("foros", () -> participa(foros) == 2);
		tarjeta(foros, "Mascotas perdidas").findViewById(4).performClick();
		assertEquals(15, main.vf.getDisplayedChild());
		LinearLayout opiniones = main.findViewById(R.id.Layout_comunidad_participar_Contenedor);
		esperar("opiniones del foro", () -> textos(opiniones).contains(ajena));

		String mia = "Mi opinión " + System.nanoTime();
		escribir(main, R.id.Layout_comunidad_participar_TxtTestimonio, mia);
		tocar(main, R.id.Layout_comunidad_participar_LblEnviar);
		esperarAviso("Gracias por darnos tu opinión");
		// Sending must both return to community (child 2) and empty the text field; the test waits
		// for the two together.
		esperar("vuelve a la comunidad", () -> main.vf.getDisplayedChild() == 2
				&& main.Layout_comunidad_participar_TxtTestimonio.getText().length() == 0);
		// Reads the forum straight from the server: entry 0, the newest, must be the opinion this
		// test just sent.
		JSONArray enServidor = new JSONArray(llamar("method", "ComunidadForoListar", "Foro", "2", "Cantidad", "20"));
		assertEquals(mia, enServidor.getJSONObject(0).getString("Texto"));

		// Opening the forum again loads its opinions once more, so the list must now hold both
		// texts.
		tarjeta(foros, "Mascotas perdidas").findViewById(4).performClick();
		esperar("la opinión se lista", () -> textos(opiniones).contains(mia) && textos(opiniones).contains(ajena));
		tocar(main, R.id.comunidad_participar_lblRegresar);
		// idle runs the work the back tap posted, so the screen change and the clearing are done
		// before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, main.vf.getDisplayedChild());
		// Leaving empties the opinions container, so the next visit does not stack new rows on old
		// ones.
		assertEquals(0, opiniones.getChildCount());
	}

	@Test
	public void heroesMuestraLosLogos() {
		Main main = abrir();
		menu(main, R.id.Layout_Menu_Lbl_Hero);
		assertEquals(3, main.vf.getDisplayedChild());
		LinearLayout tira = main.findViewById(R.id.Layout_heroes_LayoutContenedorImg);
		esperar("logos", () -> conImagen(tira).size() == 3);
		// HeroesBanners tipo=logo brings paths only: a logo's link is "", which AbrirLink ignores.
		conImagen(tira).get(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void bannerDeHeroesAbreSuEnlace() throws Exception {
		Main main = abrir();
		// Obj_Heroes is given a detached layout and a hand-built answer, skipping the request, so
		// a banner with a real URL can be tested. Its context is main, so the intent the banner
		// starts is recorded on main's shadow.
		LinearLayout tira = new LinearLayout(main);
		new Obj_Heroes(tira).recibirRespuesta(new JSONArray().put(new JSONObject()
				.put("URL", "https://www.heroes.example/ana").put("Banner", "/heroes/logo1.png")));
		esperar("banner", () -> conImagen(tira).size() == 1);
		conImagen(tira).get(0).performClick();
		Intent ver = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, ver.getAction());
		// The banner's URL field becomes the data of the ACTION_VIEW intent, with no changes.
		assertEquals("https://www.heroes.example/ana", ver.getDataString());
	}

	@Test
	public void testimoniosSeListanYSeEnvian() {
		String ajeno = "Testimonio ajeno " + System.nanoTime();
		llamar("method", "TestimoniosGrabar", "Token", otro(), "Testimonio", ajeno);
		Main main = abrirConSesion();
		menu(main, R.id.Layout_Menu_Test);
		// Testimonials is child 4, reached through the menu because there is a session.
		assertEquals(4, main.vf.getDisplayedChild());
		LinearLayout lista = main.findViewById(R.id.Layout_testimonios_Contenedor);
		esperar("testimonios", () -> textos(lista).contains(ajeno));

		String mio = "Encontré mi billetera gracias a la app " + System.nanoTime();
		escribir(main, R.id.Layout_testimonios_TxtTestimonio, mio);
		tocar(main, R.id.Layout_testimonios_LblEnviar);
		esperarAviso("Gracias por darnos tu testimonio");
		// After a send the list reloads with the new testimonial first, and the other user's
		// testimonial must still be in it.
		esperar("lista recargada", () -> textos(lista).trim().startsWith(mio)
				&& main.Layout_testimonios_TxtTestimonio.getText().length() == 0);
		assertTrue(textos(lista).contains(ajeno));
	}

	@Test
	public void testimonioDeTresLetrasOMenosPideEscribirlo() throws Exception {
		String ajeno = "Testimonio ajeno " + System.nanoTime();
		llamar("method", "TestimoniosGrabar", "Token", otro(), "Testimonio", ajeno);
		Main main = abrirConSesion();
		main.menu(4);
		LinearLayout lista = main.findViewById(R.id.Layout_testimonios_Contenedor);
		esperar("testimonios", () -> textos(lista).contains(ajeno));
		// Both the empty text and the three-letter text get the reminder; "abcd" below is
		// accepted, so four letters is the shortest length that goes through.
		for (String corto : new String[] { "", "abc" }) {
			// Clears the recorded alert so that esperarAviso sees this pass's alert and not the
			// one left by the pass before.
			olvidarAvisos();
			escribir(main, R.id.Layout_testimonios_TxtTestimonio, corto);
			tocar(main, R.id.Layout_testimonios_LblEnviar);
			esperarAviso("Hola amigo(a) OWMI, por favor escribe tu testimonio");
		}
		// Nothing was sent: after two of Teleco's turns the text is still there, no thanks came and
		// the server's newest testimonial is still the other user's.
		long fin = System.currentTimeMillis() + 2500;
		while (System.currentTimeMillis() < fin) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// A rejected send leaves the field as typed, so the last value written, "abc", is still
		// there.
		assertEquals("abc", main.Layout_testimonios_TxtTestimonio.getText().toString());
		assertTrue(aviso().contains("por favor escribe tu testimonio"));
		// Cantidad 1 asks for the single newest testimonial; it must still be the one written
		// before the app opened.
		assertEquals(ajeno, new JSONArray(llamar("method", "Testimonios", "Cantidad", "1")).getJSONObject(0).getString("Testimonio"));

		escribir(main, R.id.Layout_testimonios_TxtTestimonio, "abcd");
		tocar(main, R.id.Layout_testimonios_LblEnviar);
		esperarAviso("Gracias por darnos tu testimonio");
	}

	@Test
	public void contactanosAgradeceYLimpiaElFormulario() {
		Main main = abrirConSesion();
		menu(main, R.id.Layout_Menu_Cont);
		assertEquals(5, main.vf.getDisplayedChild());
		int[] campos = { R.id.Layout_contactenos_TxtNombre, R.id.Layout_contactenos_TxtApellidos,
				R.id.Layout_contactenos_TxtEmail, R.id.Layout_contactenos_TxtMensaje };
		String[] valores = { "Ana", "Pérez", "ana@correo.example", "Quiero ayudar a devolver objetos" };
		// campos and valores are parallel: each field gets the value with the same index.
		for (int i = 0; i < campos.length; i++) escribir(main, campos[i], valores[i]);
		tocar(main, R.id.Layout_Contactenos_LblParticipa);
		esperarAviso("Gracias por sus comentarios");
		esperar("formulario limpio", () -> {
			for (int id : campos) if (((TextView) main.findViewById(id)).getText().length() > 0) return false;
			return true;
		});
		// After the thanks the app leaves the contact screen; the test only checks that child 5 is
		// gone, not which screen follows.
		assertNotEquals(5, main.vf.getDisplayedChild());
	}

	@Test
	public void culturaMuestraSusTarjetas() {
		Main main = abrir();
		menu(main, R.id.Layout_Menu_Lbl_Cult);
		// Culture is child 16. Its cards use the same ids as the forum cards: 3 folds and 5
		// shares.
		assertEquals(16, main.vf.getDisplayedChild());
		LinearLayout noticias = main.findViewById(R.id.Layout_cultura_contenedor);
		esperar("noticias con imagen", () -> conImagen(noticias).size() == 2);
		plegar(tarjeta(noticias, "Devolver lo encontrado").findViewById(3));
		tarjeta(noticias, "El museo de los objetos perdidos").findViewById(5).performClick();
		compartirCon(main, 1, "https://www.portal.example/cultura/1");
	}

	@Test
	public void destacadoMuestraTituloDetalleEImagen() {
		Main main = abrirConSesion();
		tocar(main, R.id.Layout_Inicial_Layoud_LblDest);
		// Featured is child 18, opened from home's own button rather than from the menu.
		assertEquals(18, main.vf.getDisplayedChild());
		TextView titulo = main.findViewById(R.id.Layout_destacadoLblTitulo);
		esperar("destacado", () -> titulo.getText().toString().equals("Una billetera volvió a casa")
				&& conImagen(main.findViewById(R.id.Layout_destacadoImg)).size() == 1);
		assertEquals("Gracias a un reporte en la app, una billetera perdida llegó a su dueña en un día.",
				((TextView) main.findViewById(R.id.Layout_destacadoLblDetalle)).getText().toString());
		tocar(main, R.id.Layout_destacadoBtnCompartir);
		compartirCon(main, 2, "https://www.portal.example/share.php?de=1");
	}

	@Test
	public void compartirLaAppYAbrirLasRedes() {
		Main main = abrir();
		// textos[i] is the text sent when app i is chosen in the chooser.
		String[] textos = { "https://www.facebook.com/pages/Ejemplo/0000000000000000", "https://twitter.com/ejemplo_oficial",
				"https://www.objetos.example", "https://www.instagram.com/ejemplo_oficial/", "https://www.objetos.example" };
		for (int app = 0; app < APPS.length; app++) {
			tocar(main, R.id.Activity_Inicial_BtnShare);
			compartirCon(main, app, textos[app]);
		}
		int[] redes = { R.id.Activity_Inicial_Btnf, R.id.Activity_Inicial_Btnt, R.id.Activity_Inicial_BtnCd };
		for (int i = 0; i < redes.length; i++) {
			tocar(main, redes[i]);
			Intent ver = shadowOf(main).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, ver.getAction());
			// i < 2 ? i : 3 maps the third network button to textos[3], so buttons 0, 1 and 2 open
			// textos[0], textos[1] and textos[3].
			assertEquals(textos[i < 2 ? i : 3], ver.getDataString());
		}
		// With the chosen app missing, as on a phone without it, startActivity fails and the app says so.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		tocar(main, R.id.Activity_Inicial_BtnShare);
		// With checkActivities on, Robolectric throws for an intent that no installed activity
		// handles. Picking item 4 therefore records nothing, and the app shows its install alert
		// instead.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		esperarAviso("esta aplicación debe estar instalada en tu equipo");
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/** Publishes a post of another user: tipo "Reporte" (found) or "Busqueda" (lost); returns its id. */
	private static String publicar(String token, String tipo, String titulo) throws Exception {
		// tipo forms the method names ReporteGrabar or BusquedaGrabar and, in the second call, the
		// key that carries the id, so it must be exactly "Reporte" or "Busqueda". The id comes
		// from CodigoObjeto in the answer to the first call.
		String id = new JSONObject(llamar("method", tipo + "Grabar", "Token", token, "Titulo", titulo,
				"Descripcion", "Detalle de " + titulo, "ClasificacionExcluida", "")).getString("CodigoObjeto");
		llamar("method", tipo + "Modificar", "Token", token, "TituloNuevo", titulo, "DescripcionNueva",
				"Detalle de " + titulo, tipo, id, "ClasificacionExcluida", "", "NuevoEstado", "0");
		return id;
	}

	/** Opens the list screen, taps the row of that post and waits for the read-only form. */
	private void abrirFila(Main main, int pantalla, int contenedor, String id, String titulo) {
		main.menu(pantalla);
		LinearLayout lista = main.findViewById(contenedor);
		// A one-element array lets the lambda store the row it finds, since a lambda cannot assign
		// a local variable.
		View[] fila = new View[1];
		esperar("fila " + id, () -> {
			// A row is matched when the id of its first child equals the post's code;
			// Integer.parseInt expects the code to be numeric.
			for (int i = 0; i < lista.getChildCount(); i++)
				if (lista.getChildAt(i) instanceof ViewGroup
						&& ((ViewGroup) lista.getChildAt(i)).getChildAt(0).getId() == Integer.parseInt(id))
					fila[0] = lista.getChildAt(i);
			return fila[0] != null;
		});
		fila[0].performClick();
		// The read-only form is child 8, identified by the post's title in the title field and
		// "Regresar" on the publish button.
		esperar("formulario de solo lectura", () -> main.vf.getDisplayedChild() == 8
				&& main.Layout_Reportar_TxtTituloReporte.getText().toString().equals(titulo)
				&& main.Layout_Reportar_LblPublicar.getText().toString().equals("Regresar"));
	}

	@Test
	public void compartirUnObjetoYUnaBusquedaDesdeElFormulario() throws Exception {
		String token = otro();
		String titulo = "Paraguas azul " + System.nanoTime();
		String reporte = publicar(token, "Reporte", titulo);
		String busqueda = publicar(token, "Busqueda", titulo);
		Main main = abrirConSesion();
		// Found reports are listed on screen 6 and lost searches on screen 7; their share links
		// end in /objeto/ or /busqueda/ followed by the post's id.
		abrirFila(main, 6, R.id.Layouet_PerAlgo_Linear_Contenedor_Reportes, reporte, titulo);
		tocar(main, R.id.Layout_Reportar_BtnCompartir);
		compartirCon(main, 4, "https://www.objetos.example/objeto/" + reporte);
		abrirFila(main, 7, R.id.Layouet_EnconAlgo_Linear_Contenedor_Reportes, busqueda, titulo);
		tocar(main, R.id.Layout_Reportar_BtnCompartir);
		compartirCon(main, 3, "https://www.objetos.example/busqueda/" + busqueda);
	}

	@Test
	public void terminosCargaLaPaginaEnUnWebView() {
		Main main = abrirConSesion();
		tocar(main, R.id.Activity_Inicial_BtnPerfil_img);
		// The profile is child 12 and the terms are child 14; closing the terms returns to 12.
		assertEquals(12, main.vf.getDisplayedChild());
		tocar(main, R.id.Layout_Perfil_LblTerminosCondiciones);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(14, main.vf.getDisplayedChild());
		ViewGroup contenedor = main.findViewById(R.id.Layouet_Terminos_Contenedor);
		// The container must hold one WebView, and its last loaded URL must be the terms page.
		assertEquals(1, contenedor.getChildCount());
		WebView pagina = (WebView) contenedor.getChildAt(0);
		assertEquals("https://www.app.example/terminoscondiciones.html", shadowOf(pagina).getLastLoadedUrl());
		tocar(main, R.id.Layouet_Terminos_BtnCerrar);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(12, main.vf.getDisplayedChild());
	}
}
