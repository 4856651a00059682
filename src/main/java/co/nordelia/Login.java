/*
 * Signs in against the server by type code: 1 creates a session from user name and password, 2
 * renews one by token, 3 asks for password recovery and 4 counts drafts. After a successful create
 * or renew it reports to Main.main, switches itself to type 4 and calls programarconsulta again,
 * so one object makes two requests in turn. The type 4 answer fills the draft counters, queues the
 * profile picture and starts an Obj_Registro load. The consulta flag gates both request building
 * and answer parsing.
 */
package co.nordelia;

import java.util.ArrayList;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
    * Clase que consulta al servidor para hacer login
    */
    public class Login extends Objeto {

        private String Nombre;

        private String pUSuario;
        /**
         * True while a request is pending; when it is false construirConsulta returns null and the
         * JSONObject handler skips its switch.
         */
        private Boolean consulta=true;
        private int pTipo=0;
        private String Token;
        private String pusuario;
        private String pcontrasena;
        /**
    	 * 
    	 * @param token = token de la sesion
    	 * @param ptipo = tipo de consulta (2 renovar la sesion, 4 contar borradores)
    	 * 
    	 */
        
        //constructor por token
        public Login(String token,int ptipo)
        {
        	 this.Token=token;
        	 this.pTipo=ptipo;
        	 this.consulta=true;
        	 
        	 this.programarconsulta();      
        }
        
        //contructor por usuario y contraseña
        public Login(String usuario,String contrasena,int ptipo)
        {
        	 this.pusuario=usuario;
        	 this.pcontrasena=contrasena;
        	 this.pTipo=ptipo;
        	 this.consulta=true;
        	 
        	 this.programarconsulta();
        }
         

        /**
    	 * Construye las consultas a enviar al servidor
    	 * @return Lista de parametros para consultar al servidor
    	 */
        
        @Override
		public ArrayList<NameValuePair> construirConsulta() {

			 if(this.consulta==true)
		        {
					ArrayList<NameValuePair> datos = new ArrayList(2);
               
        		switch (this.pTipo) {
				case 1: 
                       //crear sesion
                       datos.add(new BasicNameValuePair( "method", "SeguridadSesionCrear" ));
                       datos.add(new BasicNameValuePair( "NombreUsuario", this.pusuario ));
                       datos.add(new BasicNameValuePair( "Clave", this.pcontrasena ));
        			
        			break;
				case 2:
  			  //renovar sesion
                datos.add(new BasicNameValuePair( "method", "SeguridadSesionRenovar" ));
                datos.add(new BasicNameValuePair( "Token", this.Token ));
        			break;
				case 3:
    			  //recuperar clave
                  datos.add(new BasicNameValuePair( "method", "UsuarioClaveRecuperar" ));
                  datos.add(new BasicNameValuePair( "NombreUsuario", this.pusuario ));
          			break;
				case 4:     ///borradores
					   datos.add(new BasicNameValuePair( "method", "UsuarioContarBorradores" ));
					   datos.add(new BasicNameValuePair( "Token", this.Token ));
			          			break;
				default:
					  // Unknown type codes give null, the same result as when no request is
					  // pending.
					  return null;
				}
			   return datos;
		        }
			return null;
		}
        
        

        /**
    	 * Parsea los objetos de la respuesta enviado por el servidor
    	 * @param aresp
    	 */
        
        
        @Override
		public void recibirRespuesta(JSONArray aresp) {
			this.consulta=false;
		}
        

        @Override
		public void recibirRespuesta(String aresp) {
			// A plain-text answer is treated as a successful renewal: the token from the
			// constructor is passed on unchanged and the object re-arms itself for the type 4
			// draft count.
			this.consulta=false;
			Main.main.autenticacionRenovar(true,this.Token);
			this.pTipo=4; ///UsuarioContarBorradores
			this.consulta=true;
			this.programarconsulta();
			
		}
        

        /**
    	 * Parsea el objeto de la respuesta enviado por el servidor
    	 * @param aresp
    	 */
		@Override
		public void recibirRespuesta(JSONObject aresp) {
        		try {
				JSONObject ap =aresp;
				
				if(consulta==true)
				{
					         // Cleared before the switch so a repeated answer to the same request
					         // skips it; branches that chain another request set it back to true.
					         this.consulta=false;
					switch (this.pTipo) {
					case 1:
				
						        // A missing or JSON-null Token is reported to Main.main as a
						        // failed authentication with an empty token.
						        if(!ap.isNull("Token"))
						        {   
									
									this.Token=ap.getString("Token").trim();
									Main.main.autenticacionExitosa(true,this.Token);
									 this.pTipo=4; ///UsuarioContarBorradores 
									  this.consulta=true;
									 this.programarconsulta();
								}
						        else
						          Main.main.autenticacionExitosa(false,"");
					
						break;
					  case 3: 
						         if(!ap.isNull("Retorno"))
						        {
										 Main.main.alerta("aviso","Se envio un correo a su cuenta, por favor siga las instrucciones");
								}
						break;
					  
					  case 4:     ///borradores
						     
				
						          if(!ap.isNull("NBorradores"))
							        {
								         // A non-numeric count makes parseInt throw, which lands
								         // in the catch block below and shows an alert.
								         Main.main.pNborradores=Integer.parseInt(ap.getString("NBorradores").trim());
							        }
						          if(!ap.isNull("NBorradores_o"))
							        {
								         Main.main.pNborradores_o=Integer.parseInt(ap.getString("NBorradores_o").trim());
							        }
						          
						          
						          if(!ap.isNull("ImagenPerfil"))
						        	  
							        {
						        	  Vector<String> dato2=new Vector<String>();
						        	  // The three placeholders keep the image URL at index 3, the
						        	  // same position it has in the rows Obj_Comunidad builds.
						        	  dato2.add("0");  /// un cero por si es necesario
						        	  dato2.add("");   ///codigo
						        	  dato2.add("");   ///valor booleano
							          // Values under five characters after trimming count as no
							          // picture and clear the profile photo; longer values are
							          // appended to the image folder URL and queued, and dibujar
							          // later reads the first entry of ImagenesObjeto.
							          if(ap.getString("ImagenPerfil").trim().length()<5)					          
					                           {Main.main.setFotoPerfil(null) ;}
								         else    //se descarga la imagen de perfil
								         {
								        	 dato2.add("https://www.sitio.example/objetos_imagenes/"+ ap.getString("ImagenPerfil").trim());  
									         vobjetos.add(dato2);
									         TelecoImg.ProgramarConsultaImagen(this); 
								         }
							   }
     	                    
						          // Runs on every type 4 answer, whether or not a picture was
						          // found.
						          new Obj_Registro(this.Token,2);  //cargar usuario
						          
						          break;
						  
						  
					  default:
						  break;
					}
					
					
				}
				
				
		        // ErrorDescripcion is shown even when consulta was already false, so a server
		        // error is reported for any answer.
		        if(!ap.isNull("ErrorDescripcion"))
		        {
							 Main.main.alerta("aviso",""+ap.getString("ErrorDescripcion"));
					}
				 
		        
			} catch (Exception e) {
				Main.main.alerta("Exception1", e.getMessage());
			}
			
		}
		
		@Override
		public void dibujar() {
     
			// Expects ImagenesObjeto to hold at least one image; in this class an image is
			// requested only by the profile picture branch above.
			Main.main.setFotoPerfil(this.ImagenesObjeto.get(0).getImagen());	
			Main.main.FotoPerfil();
			
						
		}
			

}
