package co.nordelia;

import android.content.Context;
import android.widget.TextView;

/**
 * TextView propio de la aplicacion, usado como boton "Participa" en las tarjetas de la comunidad.
 */
public class TextViewPer extends TextView {

	/**
	 * With only this constructor the view can be built from code but not inflated from a layout
	 * XML.
	 */
	public TextViewPer(Context context) {
		super(context);
	}
}
