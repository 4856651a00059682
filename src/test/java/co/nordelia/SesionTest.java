package co.nordelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import co.valriria.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 3: logging in, and the wrong key. */
public class SesionTest extends Prueba {

	@Test
	public void ingresarGuardaElTokenYCargaElPerfil() {
		String usuario = registrar("clave1");
		Main main = abrir();
		tocar(main, R.id.Activity_Inicial_Menu);
		tocar(main, R.id.Layout_Menu_Lbl_Comu);
		assertEquals(9, main.vf.getDisplayedChild());
		escribir(main, R.id.Layout_Login_TxtUsuario, usuario);
		escribir(main, R.id.Layout_Login_TxtClave, "clave1");
		tocar(main, R.id.Layout_Login_LblEntrar);
		esperar("token", () -> main.Token.length() > 0);
		assertEquals(main.Token, RuntimeEnvironment.getApplication()
				.getSharedPreferences("HMPrefs", 0).getString("sesion", null));
		assertEquals(View.VISIBLE, main.findViewById(R.id.Layout_Perfil_LblCerrarSesion).getVisibility());
		esperar("datos del usuario", () -> usuario.equals(main.CorreoUsuario));
	}

	@Test
	public void claveErradaLoAvisa() {
		String usuario = registrar("clave1");
		Main main = abrir();
		main.menu(9);
		escribir(main, R.id.Layout_Login_TxtUsuario, usuario);
		escribir(main, R.id.Layout_Login_TxtClave, "otra");
		tocar(main, R.id.Layout_Login_LblEntrar);
		esperarAviso("Usuario o Clave incorrectos");
		assertTrue(main.Token.isEmpty());
	}
}
