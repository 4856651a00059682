/*
 * Holds the text of one displayed entry: a title, a subtitle, a message, an integer image id and
 * an integer color that defaults to 0. It is built by the constructors, and only the text fields
 * can change later.
 */
package co.nordelia;

public class Titular{
	
	private String titulo;
	private String subtitulo;
	private String mensaje;
	private int foto;
	private int color = 0;	
	
	
	public Titular(String tit, String sub){
		titulo = tit;
		subtitulo = sub;
	}
	
	public Titular(String tit, String sub, String men){
		titulo = tit;
		subtitulo = sub;
		mensaje = men;
		color = 0;
	}
	
	public Titular(String tit, String sub, String men, int col){
		titulo = tit;
		subtitulo = sub;
		mensaje = men;
		color = col;
	}
	
	/**
	 * Stores no image from fot, so getFoto returns 0 for entries built this way.
	 */
	public Titular(String tit, String sub, String men, String fot){
		titulo = tit;
		subtitulo = sub;
		mensaje = men;
	}
	
	/**
	 * Leaves the title and subtitle null.
	 */
	public Titular(String mensa, int fot) {
		mensaje = mensa;
		foto = fot;
	}

	public void setTitulo(String tit){
		titulo = tit;
	}
	
	public void setSubtitulo(String sub){
		subtitulo = sub;
	}
	public void setMensaje(String men){
		mensaje = men;
	}
	
	public String getTitulo(){
		return titulo;
	}
	
	public String getSubtitulo(){
		return subtitulo;
	}
	public String getMensaje(){
		return mensaje;
	}
	
	public int getFoto(){
		return foto;
	}
	
	public int getColor(){
		return color;
	}
	

}
