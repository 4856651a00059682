/*
 * Backs a list widget with an array of Titular items, turning each item into a row from the
 * layout_lista_compartir layout that shows the item's message text and uses its photo value as the
 * icon's background resource.
 */
package co.nordelia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.valriria.R;

public class AdaptadorTitulares extends ArrayAdapter<Titular> {

	Titular[] datos;

	public AdaptadorTitulares(Context context, Titular[] datos) {
		super(context, R.layout.layout_lista_compartir, datos);
		this.datos = datos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// En cada view, se lanza el Inflate del layout definido y se
		// procesa poniendo los valores correspondiendes en el item.

		LayoutInflater inflater = LayoutInflater.from(getContext());
		// A fresh row is inflated on every call and convertView is never reused, so each returned
		// view is a new object.
		View item = inflater.inflate(R.layout.layout_lista_compartir, null);

		TextView Lblmensaje = (TextView) item
				.findViewById(R.id.Layout_lista_c_LblMensaje);
		Lblmensaje.setText(datos[position].getMensaje());

		ImageView icono = (ImageView) item
				.findViewById(R.id.Layout_lista_c_icono);
		icono.setBackgroundResource(datos[position].getFoto());

		return (item);
	}
}
