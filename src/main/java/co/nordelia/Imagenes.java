/*
 * Holds one image under a code string, in the form its constructor receives: a decoded Bitmap, a
 * Base64 text or an ImageView, plus a public URL and a Boolean state flag. getImagenBitmap turns
 * either of the first two forms into a Bitmap, while the drawable getters wrap only the stored
 * Bitmap using the resources of Main.main.
 */
package co.nordelia;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.Base64;
import android.widget.ImageView;

public class Imagenes extends Objeto {


		private Bitmap pimagen=null;
		private String pcodigo="";
		private String pimagen64="";
		public String Url="";
	    public Boolean Estado=false;
		public ImageView Imagen;
		
		public Imagenes(String acodigo, Bitmap aimagen){
			this.pimagen=aimagen;
			this.pcodigo=acodigo;
		}
		
		
		public Imagenes(String acodigo, ImageView aimg){
			
			this.pcodigo=acodigo;
			this.Imagen=aimg;
		}
		
		public Imagenes(String acodigo,String imagen64){
			this.pimagen64=imagen64;
			this.pcodigo=acodigo;
		}
		
		public Bitmap getImagenBitmap(){
			
			// A stored Bitmap wins over the Base64 text; the text is decoded again on every call
			// and the result is never kept in pimagen.
			if(pimagen!=null)
			{
				return pimagen;
			}
			else
			{
				// Texts of two characters or fewer, including the default empty string, give null
				// without any decoding.
				if(pimagen64.length()>2)
				{
					
					byte[] decodedString = Base64.decode(pimagen64, Base64.DEFAULT);
					return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
				}
				else
					return null;
				
					}
		}	
			public void setImagen(Bitmap aimg)
			{
				this.pimagen=aimg;
			}
			
			
			
			public void setCodigo(String acodigo)
			{
				this.pcodigo=acodigo;
			}
			
			
			public void setImagen64(String aimg64)
			{
				this.pimagen64=aimg64;
			}
		
		/**
		 * Unlike getImagenBitmap, this returns only the stored Bitmap and never decodes the Base64
		 * form.
		 */
		public Bitmap getImagen()
		{
			return this.pimagen;
		}
		
		
		public String getCodigo()
		{
			return this.pcodigo;
		}
		
		public String getImagen64()
		{
			return this.pimagen64;
		}
		
		
		
		
		public RoundedBitmapDrawable getImagenRedonda()
		{
			RoundedBitmapDrawable circleDrawable = RoundedBitmapDrawableFactory.create(Main.main.getResources(), this.pimagen);
			// A corner radius equal to the full height is at least half of each side of a square
			// bitmap, so a square image is drawn as a circle.
			circleDrawable.setCornerRadius(pimagen.getHeight()); 
			return circleDrawable;
		}
		
		
		public Drawable getImagenDrawable()
		{
			Drawable dw=new BitmapDrawable(Main.main.getResources(), this.pimagen);
			return dw;
		}
		
		
		
		
		public  void setEstado(Boolean aestado)
		{
			this.Estado=aestado;
		}
		
		public  Boolean getEstado()
		{
			return this.Estado;
		}
		
}
