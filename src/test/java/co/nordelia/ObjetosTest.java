/*
 * Publishes posts with the token from otro(), opens the found or lost list as the signed-in user,
 * and checks rows, thumbnails, searching, the read-only detail and the contact request. fila and
 * filas find rows by the text they hold, and conFoto looks for a decoded bitmap, so a background
 * alone does not count as a photo. Each title carries System.nanoTime(), so the rows of one run
 * are told apart from earlier posts on the same server.
 */
package co.nordelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.valriria.R;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** Jobs 16 and 17: the lists of found and lost items, their search, detail and contact; paging. */
public class ObjetosTest extends Prueba {

	/** A post of that user (a reporte or a busqueda), published with those images of stubs/imagenes. */
	static void publicar(String token, boolean reporte, String titulo, String... imagenes) throws Exception {
		String tipo = reporte ? "Reporte" : "Busqueda";
		String id = new JSONObject(llamar("method", tipo + "Grabar", "Token", token, "Titulo", titulo,
				"Descripcion", "desc " + titulo, "ClasificacionExcluida", "")).getString("CodigoObjeto");
		// The id goes under the key named by tipo, so tipo must match the word in the method name.
		llamar("method", tipo + "Modificar", "Token", token, tipo, id, "TituloNuevo", "", "DescripcionNueva", "",
				"ClasificacionExcluida", "", "NuevoEstado", "0");
		for (String imagen : imagenes) {
			// Each image is uploaded after the post exists, as base64 of the PNG file in
			// stubs/imagenes.
			llamar("method", tipo + "ImagenSubir", "Token", token, tipo, id, "ImagenFormato", "png", "ImagenB64",
					Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get("stubs/imagenes", imagen))));
		}
	}

	/** The rows of a list (its child view groups; spacers are plain images) whose texts hold texto. */
	static List<ViewGroup> filas(ViewGroup lista, String texto) {
		List<ViewGroup> filas = new ArrayList<>();
		for (int i = 0; i < lista.getChildCount(); i++) {
			View hijo = lista.getChildAt(i);
			// Every string contains "", so filas(lista, "") returns every row group and is used to
			// count rows.
			if (hijo instanceof ViewGroup && textos(hijo).contains(texto)) filas.add((ViewGroup) hijo);
		}
		return filas;
	}

	static ViewGroup fila(ViewGroup lista, String texto) {
		List<ViewGroup> filas = filas(lista, texto);
		// Returns null rather than throwing, so the conditions passed to esperar can test for a
		// row that has not loaded yet.
		return filas.isEmpty() ? null : filas.get(0);
	}

	/** Whether the view is an image showing a decoded bitmap (not only a background). */
	static boolean conFoto(View vista) {
		// For a group, the image is taken as the first child of its first child; a plain view is
		// checked as it is.
		if (vista instanceof ViewGroup) vista = ((ViewGroup) ((ViewGroup) vista).getChildAt(0)).getChildAt(0);
		return vista instanceof ImageView && ((ImageView) vista).getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) ((ImageView) vista).getDrawable()).getBitmap() != null;
	}

	/** Images with a bitmap in the report form's thumbnail row. */
	static int fotos(Main main) {
		ViewGroup fila = main.findViewById(R.id.Layout_Reportar_Layout_Contenedor);
		int n = 0;
		for (int i = 0; i < fila.getChildCount(); i++) if (conFoto(fila.getChildAt(i))) n++;
		return n;
	}

	static String texto(Main main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** The opened row shows the post read-only with its images; "Contactar" and "Si" send the request. */
	private void detalleYContacto(Main main, String titulo, int imagenes) {
		// The detail is child 8; the wait also covers the image count, since thumbnails arrive
		// after the text.
		esperar("detalle", () -> main.vf.getDisplayedChild() == 8
				&& titulo.equals(texto(main, R.id.Layout_Reportar_TxtTituloReporte)) && fotos(main) == imagenes);
		assertEquals("desc " + titulo, texto(main, R.id.Layout_Reportar_TxtDescripcion));
		assertFalse(main.findViewById(R.id.Layout_Reportar_TxtTituloReporte).isEnabled());
		assertEquals("Regresar", texto(main, R.id.Layout_Reportar_LblPublicar));
		olvidarAvisos();
		// On someone else's post this button sends the contact request; the positive button
		// confirms it.
		tocar(main, R.id.Layout_Reportar_LblArchivar);
		pulsar(AlertDialog.BUTTON_POSITIVE);
		esperarAviso("su solicitud de contacto fue enviada");
	}

	@Test
	public void perdiAlgoListaBuscaConElBotonAbreYContacta() throws Exception {
		String titulo = "Billetera " + System.nanoTime();
		String token = otro();
		publicar(token, true, titulo, "foro1.png", "foro2.png");
		publicar(token, true, "Otra " + System.nanoTime());
		Main main = abrirConSesion();
		tocar(main, R.id.Layout_Inicial_Lbl_Per_algo);
		ViewGroup lista = main.findViewById(R.id.Layouet_PerAlgo_Linear_Contenedor_Reportes);
		esperar("la fila con su miniatura", () -> fila(lista, titulo) != null && conFoto(fila(lista, titulo)));
		// Keeps the current list object: a different object after the search shows the list was
		// rebuilt from a new request.
		Object inicial = main.ObjPer;
		escribir(main, R.id.Layouet_PerAlgo_txtBuscar, titulo);
		tocar(main, R.id.Layouet_PerAlgo_BtnBuscar);
		esperar("solo la buscada", () -> main.ObjPer != inicial && filas(lista, "").size() == 1
				&& fila(lista, titulo) != null);
		fila(lista, titulo).performClick();
		detalleYContacto(main, titulo, 2);
	}

	/** Also issue 7: rows of posts with photos show them, on a list of more than 5 rows and on a search. */
	@Test
	public void encontreAlgoMuestraLasFotosBuscaAlEscribirAbreYContacta() throws Exception {
		String titulo = "Paraguas " + System.nanoTime();
		String token = otro();
		// Five other posts go first and the post with the photo last, so the list holds more than
		// five rows when the photo is checked.
		for (int i = 0; i < 5; i++) publicar(token, false, "Otra " + System.nanoTime());
		publicar(token, false, titulo, "destacado.png");
		Main main = abrirConSesion();
		tocar(main, R.id.Layout_Inicial_Layoud_LblEnc_algo);
		ViewGroup lista = main.findViewById(R.id.Layouet_EnconAlgo_Linear_Contenedor_Reportes);
		esperar("la fila con su foto", () -> fila(lista, titulo) != null && conFoto(fila(lista, titulo)));
		Object inicial = main.ObjEnc;
		escribir(main, R.id.Layouet_EnconAlgo_txtBuscar, titulo);
		// No button is tapped here: typing alone must start the search.
		esperar("busqueda automatica con foto", () -> main.ObjEnc != inicial && filas(lista, "").size() == 1
				&& fila(lista, titulo) != null && conFoto(fila(lista, titulo)));
		fila(lista, titulo).performClick();
		detalleYContacto(main, titulo, 1);
	}

	@Test
	public void tocarCercaDelFinalPideOtraPaginaYAlAcabarAvisa() throws Exception {
		String marca = "Llavero" + System.nanoTime(), token = otro();
		// Eleven marked posts and then one unmarked newer post. Searched pages hold 10: page 1
		// shows 10 rows, touching row 9 loads page 2 with the 11th, and touching row 10 asks for a
		// page with no results, so the alert shows and the count stays 11.
		for (int i = 0; i < 11; i++) publicar(token, false, marca + " " + i);
		publicar(token, false, "Sin marca " + System.nanoTime()); // newest: the unsearched first page holds 9 marked
		Main main = abrirConSesion();
		tocar(main, R.id.Layout_Inicial_Layoud_LblEnc_algo);
		ViewGroup lista = main.findViewById(R.id.Layouet_EnconAlgo_Linear_Contenedor_Reportes);
		escribir(main, R.id.Layouet_EnconAlgo_txtBuscar, marca);
		esperar("pagina 1 de 10", () -> filas(lista, marca).size() == 10);
		tocarFila(lista, 9);
		esperar("pagina 2", () -> filas(lista, marca).size() == 11);
		olvidarAvisos();
		tocarFila(lista, 10);
		esperarAviso("No hay resultados para su busqueda");
		assertEquals(11, filas(lista, "").size());
	}

	private void tocarFila(ViewGroup lista, int fila) {
		// Sends an ACTION_DOWN at (1, 1) rather than a click, so the row's touch handling is what
		// gets tested.
		filas(lista, "").get(fila).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}
}
