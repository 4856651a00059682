/*
 * Shows a fixed terms page: the constructor stores the container and asks Main to draw, then
 * dibujar calls menuext, clears the container and loads the page into a new WebView.
 */
package co.nordelia;

import android.webkit.WebView;
import android.widget.RelativeLayout;

public class Obj_TerminosCondiciones extends Objeto
{
	 RelativeLayout RegistroContenedor;

	public Obj_TerminosCondiciones (RelativeLayout registrocontenedor){
		RegistroContenedor = registrocontenedor;
		Main.main.Dibujar(this);
	}
	
	@Override
	public void dibujar() {

		Main.main.menuext(14);
		RegistroContenedor.removeAllViews();

		final WebView myWebView = new WebView(Main.main);
		RegistroContenedor.addView(myWebView);
		myWebView.loadUrl("https://www.app.example/terminoscondiciones.html");
	}

}
