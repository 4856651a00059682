package co.nordelia;

import static co.nordelia.ObjetosTest.conFoto;
import static co.nordelia.ObjetosTest.fila;
import static co.nordelia.ObjetosTest.fotos;
import static co.nordelia.ObjetosTest.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.ViewGroup;

import co.valriria.R;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Jobs 18 to 20: reporting a lost or a found item with photos, and the user's own posts; and an
 * upload that the server refuses.
 */
public class ReporteTest extends Prueba {

	/** Opens the list screen (6 or 7), waits for its first answer and opens the report form from it. */
	private Main formulario(int lista, int reportar) {
		Main main = abrirConSesion();
		tocar(main, lista == 6 ? R.id.Layout_Inicial_Lbl_Per_algo : R.id.Layout_Inicial_Layoud_LblEnc_algo);
		ViewGroup filas = main.findViewById(lista == 6 ? R.id.Layouet_PerAlgo_Linear_Contenedor_Reportes
				: R.id.Layouet_EnconAlgo_Linear_Contenedor_Reportes);
		esperar("la lista", () -> filas.getChildCount() > 0 || aviso().contains("No hay resultados"));
		tocar(main, reportar);
		assertEquals(8, main.vf.getDisplayedChild());
		return main;
	}

	/** Picks a photo from the form's image button: medio 0 takes it with the camera, 1 from the gallery. */
	private static void foto(Main main, int medio, String archivo) throws Exception {
		tocar(main, R.id.Layout_Reportar_LblAgrega_I_0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(medio);
		Intent pedido = shadowOf(main).getNextStartedActivityForResult().intent;
		byte[] png = Files.readAllBytes(Paths.get("stubs/imagenes", archivo));
		Intent dato = null;
		if (medio == 0) {
			Files.write(Paths.get(main.uri.getPath()), png);
		} else {
			Uri uri = Uri.parse("content://galeria/" + System.nanoTime());
			shadowOf(main.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png));
			dato = new Intent().setData(uri);
		}
		shadowOf(main).receiveResult(pedido, Activity.RESULT_OK, dato);
	}

	private void publicar(Main main, String titulo) {
		escribir(main, R.id.Layout_Reportar_TxtTituloReporte, titulo);
		escribir(main, R.id.Layout_Reportar_TxtDescripcion, "Con una etiqueta roja");
		olvidarAvisos();
		tocar(main, R.id.Layout_Reportar_LblPublicar);
		esperarAviso("Objeto Publicado");
	}

	/** The user's own post with that title, as ReportePropios or busquedaPropias give it. */
	private static JSONObject propia(String token, boolean reporte, String titulo) throws Exception {
		JSONArray posts = new JSONArray(llamar("method", reporte ? "ReportePropios" : "busquedaPropias",
				"Token", token, "CantidadPorPagina", "50", "NumeroPagina", "1"));
		for (int i = 0; i < posts.length(); i++) {
			if (posts.getJSONObject(i).getString("Titulo").equals(titulo)) return posts.getJSONObject(i);
		}
		throw new AssertionError("no esta " + titulo);
	}

	/** The images of a published post, fetched from the URLs the server hands out; each must decode. */
	private static List<String> imagenes(JSONObject post) throws Exception {
		assertEquals("0", post.getString("Estado"));
		List<String> imagenes = new ArrayList<>();
		for (String url : post.getString("Imagen").split(",")) {
			byte[] datos = leer(new URL(url).openStream());
			assertNotNull(url, BitmapFactory.decodeByteArray(datos, 0, datos.length));
			imagenes.add(Arrays.toString(datos));
		}
		return imagenes;
	}

	@Test
	public void reportarPerdidoConFotosDeCamaraYGaleria() throws Exception {
		Main main = formulario(6, R.id.Layouet_PerAlgo_LblBtnReportar);
		foto(main, 0, "foro1.png");
		foto(main, 1, "foro2.png");
		assertEquals(2, fotos(main));
		ViewGroup miniaturas = main.findViewById(R.id.Layout_Reportar_Layout_Contenedor);
		miniaturas.getChildAt(miniaturas.getChildCount() - 1).performClick();
		((ViewGroup) main.findViewById(R.id.Layout_Reportar_RelaAgrega_I_0)).getChildAt(0).performClick();
		esperar("ampliada", () -> main.vf.getDisplayedChild() == 11 && conFoto(main.findViewById(R.id.Layout_Imagen_img)));
		tocar(main, R.id.Layout_Imagen_BtnCerrar);
		esperar("de vuelta al formulario", () -> main.vf.getDisplayedChild() == 8);
		String titulo = "Mochila " + System.nanoTime();
		publicar(main, titulo);
		assertEquals(2, imagenes(propia(main.Token, false, titulo)).size());
	}

	/** Also the upload chain: 3 photos, each sent once. */
	@Test
	public void reportarEncontradoSubeSusTresFotos() throws Exception {
		Main main = formulario(7, R.id.Layouet_EnconAlgo_LblBtnReportar);
		for (String archivo : new String[] {"foro1.png", "foro2.png", "destacado.png"}) foto(main, 1, archivo);
		assertEquals(3, fotos(main));
		String titulo = "Celular " + System.nanoTime();
		publicar(main, titulo);
		Set<String> distintas = new HashSet<>(imagenes(propia(main.Token, true, titulo)));
		assertEquals(3, distintas.size());
	}

	/** An error answer in the middle of the upload chain: the next report still publishes. */
	@Test
	public void trasUnErrorAlSubirUnaFotoElSiguienteReporteSePublica() throws Exception {
		Main main = formulario(6, R.id.Layouet_PerAlgo_LblBtnReportar);
		foto(main, 1, "foro1.png");
		// A second picture that is not an image: the server answers its upload with an error.
		main.VObjImagen.add(new Imagenes("2", "bm8="));
		escribir(main, R.id.Layout_Reportar_TxtTituloReporte, "Bufanda " + System.nanoTime());
		escribir(main, R.id.Layout_Reportar_TxtDescripcion, "Con una etiqueta roja");
		olvidarAvisos();
		tocar(main, R.id.Layout_Reportar_LblPublicar);
		esperarAviso("La imagen no es un PNG o JPEG válido");
		tocar(main, R.id.Layout_Reportar_BtnCerrar);
		esperar("de vuelta a la lista", () -> main.vf.getDisplayedChild() == 6);
		tocar(main, R.id.Layouet_PerAlgo_LblBtnReportar);
		String titulo = "Guantes " + System.nanoTime();
		publicar(main, titulo);
		assertEquals("0", propia(main.Token, false, titulo).getString("Estado"));
	}

	@Test
	public void sinTituloODescripcionAvisaYNoAceptaUnaQuintaFoto() throws Exception {
		Main main = formulario(6, R.id.Layouet_PerAlgo_LblBtnReportar);
		escribir(main, R.id.Layout_Reportar_TxtDescripcion, "Un reloj dorado");
		tocar(main, R.id.Layout_Reportar_LblPublicar);
		esperarAviso("por favor, para continuar ingrese un titulo y una descripción");
		olvidarAvisos();
		escribir(main, R.id.Layout_Reportar_TxtTituloReporte, "Reloj");
		escribir(main, R.id.Layout_Reportar_TxtDescripcion, " ");
		tocar(main, R.id.Layout_Reportar_LblPublicar);
		esperarAviso("por favor, para continuar ingrese un titulo y una descripción");
		for (int i = 0; i < 4; i++) foto(main, 1, "foro1.png");
		assertEquals(4, fotos(main));
		olvidarAvisos();
		foto(main, 1, "foro2.png");
		esperarAviso("Ya no puedes subir más imagenes, el limite son 4");
		assertEquals(4, fotos(main));
	}

	@Test
	public void misPublicacionesPorEstadoUnBorradorSePublicaYOtraSeArchiva() throws Exception {
		Main main = abrirConSesion();
		String borrador = "Gafas " + System.nanoTime(), publicada = "Sombrero " + System.nanoTime();
		llamar("method", "ReporteGrabar", "Token", main.Token, "Titulo", borrador, "Descripcion", "Gafas de sol",
				"ClasificacionExcluida", "");
		ObjetosTest.publicar(main.Token, false, publicada);
		tocar(main, R.id.Activity_Inicial_BtnPerfil_img);
		tocar(main, R.id.Layout_Perfil_LblTodoEncontrado);
		ViewGroup lista = main.findViewById(R.id.Layout_Perfil_Linear_Contenedor_Reportes);
		esperar("mis reportes", () -> fila(lista, borrador) != null);
		fila(lista, borrador).getChildAt(0).performClick();
		esperar("el borrador", () -> main.vf.getDisplayedChild() == 8
				&& borrador.equals(texto(main, R.id.Layout_Reportar_TxtTituloReporte)));
		assertTrue(main.findViewById(R.id.Layout_Reportar_TxtTituloReporte).isEnabled());
		olvidarAvisos();
		tocar(main, R.id.Layout_Reportar_LblPublicar);
		esperarAviso("Objeto Publicado");
		assertEquals("0", propia(main.Token, true, borrador).getString("Estado"));

		tocar(main, R.id.Activity_Inicial_BtnPerfil_img);
		tocar(main, R.id.Layout_Perfil_LblTodoPerdido);
		esperar("mis busquedas", () -> fila(lista, publicada) != null);
		fila(lista, publicada).getChildAt(0).performClick();
		esperar("la publicada", () -> main.vf.getDisplayedChild() == 8
				&& publicada.equals(texto(main, R.id.Layout_Reportar_TxtTituloReporte)));
		assertFalse(main.findViewById(R.id.Layout_Reportar_TxtTituloReporte).isEnabled());
		olvidarAvisos();
		tocar(main, R.id.Layout_Reportar_LblArchivar);
		esperarAviso("Objeto archivado");
		assertEquals("-2", propia(main.Token, false, publicada).getString("Estado"));
	}
}
