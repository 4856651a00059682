/*
 * Runs the whole app as one activity whose ViewFlipper holds every screen; menu(pos) picks the
 * child to show, sends screens that need a session to child 9 when none exists, and keeps a back
 * stack in pilaposicion and posicionpila. AdquirirID binds the view fields, and Matricular_eventos
 * attaches listeners that start report, search, registration, login, profile and sharing flows
 * through Obj_* and Login objects. Most public methods wrap their work in runOnUiThread, so those
 * objects and the Timer tasks can call them from other threads. Configuracion keeps the session
 * token and the last requested screen, which RenovarSesion and RenovarMenu restore at start.
 */
package co.nordelia;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import co.valriria.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Timer;
import java.util.Vector;

public class Main extends Activity implements SensorEventListener{
	/**
	 * Set to the newest instance in onCreate; dialogs, finish() and several view accesses in this
	 * class go through it, so after reiniciarActivity it refers to the new instance.
	 */
	static Main main;
	private ImageButton BtnMenu, BtnHome, Activity_Inicial_Btnf, Activity_Inicial_Btnt, Activity_Inicial_BtnCd, Activity_Inicial_BtnShare, Layouet_Perfil_BtnCerrar;
	private RelativeLayout Activity_Inicial_Titulo; 
	private ImageButton Activity_Inicial_BtnPerfil_img, Layouet_EnconAlgo_BtnBuscar, Layouet_PerAlgo_BtnBuscar, Layout_Reportar_BtnCerrar;
	private ImageView  Activity_Inicial_BtnPerfil_imgF;
	protected ImageView Layout_Reportar_LblAgrega_I_0, Layout_Reportar_LblAgrega_I_1;
	protected ImageView Layout_Reportar_LblAgrega_I_2, Layout_Reportar_LblAgrega_I_3;
	private TextView BtnContactenos, BtnComunidad, BtnTestimonios;
	public int pdown = 0;
	/**
	 * pmovimiento is the Y of the last handled drag point on the image form, 0 meaning no drag is
	 * in progress; pmovimientomas is the value that drags move, kept strictly between 0 and 1400;
	 * pmovimientomedio is half the form's height, taken at the start of each drag.
	 */
	public int pmovimiento = 0;
	public int pmovimientomas = 200;
	public int pmovimientomedio = 0;
	/**
	 * 1 while the finger is above pmovimientomedio, which reverses the direction in which a drag
	 * changes pmovimientomas.
	 */
	int pup = 0;
	private Boolean BtnMenuCambio = true;
	/**
	 * Last query texts read from the two search boxes by BuscarPerdido and BuscarEncontrados.
	 */
	private String Ult_Objeto_Perdido = "", Ult_Objeto_Encontrado = "";
	private int giro = 1000;
	/**
	 * Back stack of flipper child indexes, with posicionpila as the next slot to write. menu
	 * stores the current child in that slot, then either keeps the stack (overlay screens 5, 8,
	 * 10, 11, 13, 14, 15) or collapses it to a single 0 entry, and moves up one slot. The array
	 * holds 100 entries.
	 */
	private int[] pilaposicion = new int[100];
	private int posicionpila = 0;
	private int posicionactual = -1;
	int margerh = 0;
	/**
	 * True after a successful login or session renewal; while false, menu shows child 9 in place
	 * of screens 2, 4, 5, 6 and 7.
	 */
	private boolean conectado = false;
	private Teleco teleco = new Teleco(this);
	private TelecoImg telecoImg = new TelecoImg(this);
	private Timer el_timer = new Timer();
	/**
	 * Reset to 0, with EstadoConsultaAutomatica set, on every text change in either search box;
	 * EjecutarConsAutomatica runs the pending search for the list on screen and clears the flag.
	 */
	protected int ConsultaAutomatica = 0;
	protected boolean EstadoConsultaAutomatica = false;
	/**
	 * Persists the session token through setUserSesion and each requested screen through
	 * setUserMenu.
	 */
	private Configuracion conf;
	/**
	 * Profile picture held locally while no token exists; set by GrabarFotoPerfil or setFotoPerfil
	 * and drawn by FotoPerfil.
	 */
	private Bitmap pImagenPerfil = null;  
	protected String NombreUsuario; 
	protected int TipoFoto = 0;
	protected String CorreoUsuario = "";
	private Bitmap Imagenbitmap;
	/**
	 * Current year, read once in onCreate; a birth year on the registration form must lie between
	 * Pano-90 and Pano-10 inclusive.
	 */
	private int Pano = 0;
	/**
	 * Its child index is the screen id used everywhere in this class, as the case labels in menu
	 * name them: 0 home, 1 dropdown menu, 2 community, 3 heroes, 4 testimonials, 5 contact, 6 lost
	 * list, 7 found list, 8 report editor, 10 registration, 11 full image, 12 profile, 18
	 * featured. Child 9 is what gated screens show without a session, and 13 holds the progress
	 * bar used by BarraProgreso.
	 */
	protected ViewFlipper vf;
	/**
	 * Session token passed to every Obj_* request; set by autenticacionExitosa or
	 * autenticacionRenovar and cleared on logout.
	 */
	protected String Token = "";
	protected String codigoobjeto = "";
	/**
	 * Camera or gallery picks since the last reset. It rises when a picker is launched, not when
	 * it returns, so onActivityResult sees a count that already includes the pick it receives.
	 */
	private int nroImagenes = 0;
	/**
	 * Images picked for the open report or for the profile photo, each carrying the Base64 JPEG
	 * from subirFoto; GrabarFotoPerfil reads only index 0.
	 */
	protected Vector<Imagenes> VObjImagen = new Vector<Imagenes>();
	/**
	 * Written by conectadoWifi and conectadoRedMovil; after VerificarDatos it is true when either
	 * network is connected, because a connected wifi short-circuits the mobile check.
	 */
	private boolean pdatos = true;
	/**
	 * 3 for lost items and 4 for found items; publicar and the Contactar action pick their request
	 * modes from it.
	 */
	protected int ptipoObjeto = 0;
	/**
	 * 2 while writing a lost report, 1 for a found report, 0 after opening a profile list;
	 * publicar only sends when it is 2 with ptipoObjeto 3, or 1 with ptipoObjeto 4.
	 */
	protected int ptiporeporte = 0;
	/**
	 * Code of the report currently open. When blank, publicar creates a report (mode 3 or 7)
	 * rather than updating one (5 or 8), and archiving sends nothing; menu clears it when opening
	 * list 6 or 7.
	 */
	protected String pultimoReporte = "";
	/**
	 * Mirrors the last ActivarReporte call: true while the report fields are enabled.
	 */
	protected boolean pestadoreporte = false;
	/**
	 * Must be true for publicar to create or update anything on the report screen.
	 */
	protected boolean bandera = true;
	/**
	 * Title plus description last sent by publicar; a later call with the same text and a state
	 * other than "0" sends nothing.
	 */
	protected String pborrador = "";
	/**
	 * Set true by BarraProgreso when the wait screen is shown and false by publicar when it goes
	 * on to send.
	 */
	protected boolean pespera = true;
	protected int pNborradores = 0;
	protected int pNborradores_o = 0;
	private boolean inicio = false;
	/**
	 * Screen index saved by the previous run, captured by RenovarSesion before new navigation
	 * overwrites it in Configuracion; -1 until then.
	 */
	private int menuGuardado = -1;
	/**
	 * Latest list loaders, replaced on each opening of the lists and on each search.
	 */
	Obj_Perdidos ObjPer = null;
	Obj_Encontrados ObjEnc = null;
	private Sensor mRotation; 
	
	private SensorManager mSensorManager;
	/*Layout de imagen*/
	private ImageView Layout_Imagen_img, layout_editar_imagen_img, layout_editar_Img_edicion, Layout_Registro_ImgfotoF, Layout_Login_ImgFotoF;
	private ImageView Layout_Perfil_ImgFotoF;
	private ImageButton Layout_Imagen_BtnCerrar, BtnContaHome; 
	private FrameLayout Layout_Frame_Imagen;

	/**
	 * File uri the camera is told to write to; set by callCamera and read by onActivityResult when
	 * the result carries no data uri.
	 */
	protected Uri uri;

	private ImageButton  Layout_Reportar_BtnCompartir ;
	private SeekBar  layout_editar_imagen_sbv, layout_editar_imagen_sbh;
	protected EditText Layout_Reportar_TxtTituloReporte, Layout_Reportar_TxtDescripcion;
	private EditText Layout_Login_TxtUsuario, Layout_Login_TxtClave ; 
	private RelativeLayout Layaut_imagen_Rela_form;
	  
	private TextView Layout_Inicial_Layoud_LblDest, Layout_Inicial_LblPer_algo, Layout_Inicial_Layoud_LblEnc_algo; 
	private RelativeLayout Layout_Reportar, Layouet_PerAlgo_Rela_txtBuscar, Layouet_EnconAlgo_Rela_txtBuscar, Layout_PerAlgo_Rela_Contenedor_Reportes;
	protected RelativeLayout Layout_Reportar_RelaAgrega_I_0;
	protected LinearLayout Layout_comunidad_participar_Contenedor, Layout_Reportar_Layout_Contenedor;
	private LinearLayout Layout_comunidad_contenedor, Layout_cultura_contenedor;
	private RelativeLayout Layouet_EnconAlgo__Rela_Contenedor_Reportes, Layouet_Terminos_Contenedor;
	private ImageButton Layouet_Login_BtnCerrar, Layouet_Terminos_BtnCerrar;
	private RelativeLayout Layout_Login;
	private ImageButton Layout_Registro_BtnCerrar, Layout_Perfil_BtnCerrarSesion;
	private CheckBox Layout_Registro_ChkVerContrasena;
	private EditText Layout_Registro_TxtFechaNA, Layout_Registro_TxtFechaNM, Layout_Registro_TxtFechaND, Layout_contactenos_TxtNombre, Layout_contactenos_TxtApellidos, Layout_contactenos_TxtEmail, Layout_contactenos_TxtMensaje;
	private EditText Layout_Registro_TxtNombre, Layout_Registro_TxtApellido, Layout_Registro_TxtContrasena, Layout_Registro_TxtContrasenaC ;
	protected EditText Layout_Registro_TxtEmail;
	private CheckBox Layout_Registro_ChkContacto, Layout_Registro_ChkTerCon;
	protected EditText Layout_comunidad_participar_TxtTestimonio;
	protected ImageButton Layout_destacadoBtnCompartir;
	protected ImageView Layout_destacadoImg;
	protected TextView Layout_destacadoLblTitulo, Layout_destacadoLblDetalle;
	private TextView Layout_Contactenos_LblParticipa, Layout_Registro_LblCreaCuenta, Layout_Perfil_LblTodoPerdido, Layout_Perfil_LblActualizarDatos, Layout_Perfil_LblTerminosCondiciones;
	private TextView Layout_Perfil_LblCerrarSesion, Layout_Perfil_LblTodoEncontrado;
	private TextView Layouet_PerAlgo_LblDescripcion, Layouet_PerAlgo_LblBtnReportar, Layouet_PerAlgo_LblReportar2;
	private EditText Layouet_PerAlgo_txtBuscar, Layouet_EnconAlgo_txtBuscar;
	protected TextView Layouet_EnconAlgo_LblDescripcion, Layouet_EnconAlgo_LblBtnReportar;
	private TextView Layouet_EnconAlgo_LblReportar2, Layout_Login_LblEntrar, Layout_Login_LblRegistro,Layout_Login_LblRecordarPw;
	private LinearLayout Layouet_PerAlgo_Linear_Contenedor_Reportes, Layouet_EnconAlgo_Linear_Contenedor_Reportes,  Layout_Perfil_Linear_Contenedor_Reportes;
	private TextView Layout_Reportar_LblTitulo;
	protected TextView Layout_Reportar_LblPublicar, Layout_Reportar_LblArchivar;
	protected TextView Layout_comunidad_participar_LblEnviar, comunidad_participar_lblRegresar;

	//heroes
	LinearLayout Layout_heroes_LayoutContenedorImg; 

	//testimonios
	LinearLayout Layout_testimonios_Contenedor;
	EditText Layout_testimonios_TxtTestimonio;
	TextView Layout_testimonios_LblEnviar;

	private TextView Layout_Menu_Lbl_Cult, Layout_Menu_Reg, layout_olv_contrasenaBtnCancelar, layout_olv_contrasenaBtnAceptar, Layout_Menu_Lbl_espacio5;
	private EditText layout_olv_contrasenaTxtCorreo;
	private TextView BtnHeroes;
	private ProgressBar layout_Espera_prog;

	int CAMERA_REQUEST = 1;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumido=false;
		switch(keyCode){

		// Only Back is handled here, and it is always reported as consumed.
		case (KeyEvent.KEYCODE_BACK):{
			// Gated screens show child 9 in place of the requested one, so Back from it without a
			// session goes home instead of popping the stack.
			if(vf.getDisplayedChild()== 9 && !conectado){
				menu(0);
			}
			else 
			{
				// Back does nothing on the wait screen 13; BarraProgreso with false is what leaves
				// it.
				if(vf.getDisplayedChild()!= 13){
					// With home shown and no stacked entries, Back finishes the activity.
					if(vf.getDisplayedChild()==0 && posicionpila ==0){
						main.finish();
					}
					RegresarPos();
				}
			}
			consumido=true;
	
			break;
		}

		default:{consumido=super.onKeyDown(0, event);}

		}
		return consumido;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity__inicial);
		main=this;
		// Both timer tasks run every 100 ms starting after 100 ms on the Timer's own thread,
		// until onDestroy cancels the Timer.
		// Anything they call in this activity has to reach the UI through runOnUiThread.
		el_timer.schedule(teleco, 100, 100);
		el_timer.schedule(telecoImg, 100, 100);
		// Stored for the birth-year range check on the registration form.
		Pano = Calendar.getInstance().get(Calendar.YEAR);

		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mRotation = mSensorManager.getDefaultSensor (Sensor.TYPE_ROTATION_VECTOR);
		// onSensorChanged ignores the readings. onPause unregisters the listener and onResume
		// registers it again.
		mSensorManager.registerListener(this, mRotation,SensorManager.SENSOR_DELAY_NORMAL);


		// vf and conf have to exist before AdquirirID and Matricular_eventos, because listeners
		// and the session code use both; Matricular_eventos in turn needs every field AdquirirID
		// binds, or setting a listener on an unbound field throws.
		vf = (ViewFlipper) findViewById(R.id.PrincipalFlipper);
		conf = new Configuracion(this);
		AdquirirID();
		Matricular_eventos();
	
		Layout_Registro_TxtFechaNA.setText("");
		Layout_Registro_TxtFechaNM.setText("");
		Layout_Registro_TxtFechaND.setText("");

		// The custom font is applied in code to the registration check boxes and the two report
		// fields.
		Typeface font = Typeface.createFromAsset(getAssets(),"nexalight.ttf");
		Layout_Registro_ChkContacto.setTypeface(font);
		Layout_Registro_ChkTerCon.setTypeface(font);
		Layout_Reportar_TxtDescripcion.setTypeface(font);
		Layout_Reportar_TxtTituloReporte.setTypeface(font);

		// Runs last, once every field that menu and the session methods touch has been bound.
		RenovarSesion();

	}

	/**
	 * Looks up every view field from the current hierarchy. It runs again whenever a layout is
	 * inflated into a container (LoPerdisteReportar, LoEncontrasteReportar, RecuperarContrasena),
	 * because the fields keep pointing at removed views until then; Matricular_eventos must follow
	 * so listeners reach the new views.
	 */
	public void AdquirirID()
	{
		BtnMenu = (ImageButton)findViewById(R.id.Activity_Inicial_Menu);
		BtnHome = (ImageButton) findViewById(R.id.Layout_Menu_ImgHome);
		Activity_Inicial_Btnf = (ImageButton)findViewById(R.id.Activity_Inicial_Btnf);
		Activity_Inicial_Titulo = (RelativeLayout)findViewById(R.id.Activity_Inicial_Titulo);
		Activity_Inicial_BtnPerfil_img = (ImageButton)findViewById(R.id.Activity_Inicial_BtnPerfil_img);
		Activity_Inicial_BtnPerfil_imgF = (ImageView)findViewById(R.id.Activity_Inicial_BtnPerfil_imgF);
		Layouet_Perfil_BtnCerrar = (ImageButton) findViewById(R.id.Layouet_Perfil_BtnCerrar);
		Activity_Inicial_Btnt = (ImageButton)findViewById(R.id.Activity_Inicial_Btnt);
		Activity_Inicial_BtnCd = (ImageButton)findViewById(R.id.Activity_Inicial_BtnCd);
		Activity_Inicial_BtnShare = (ImageButton)findViewById(R.id.Activity_Inicial_BtnShare);
		Layout_Inicial_LblPer_algo =  (TextView)findViewById(R.id.Layout_Inicial_Lbl_Per_algo);
		Layout_Inicial_Layoud_LblEnc_algo = (TextView)findViewById(R.id.Layout_Inicial_Layoud_LblEnc_algo);
		Layout_Inicial_Layoud_LblDest = (TextView)findViewById(R.id.Layout_Inicial_Layoud_LblDest);

		BtnComunidad = (TextView)findViewById(R.id.Layout_Menu_Lbl_Comu);
		BtnHeroes = (TextView)findViewById(R.id.Layout_Menu_Lbl_Hero);
		BtnTestimonios = (TextView)findViewById(R.id.Layout_Menu_Test);
		BtnContactenos = (TextView)findViewById(R.id.Layout_Menu_Cont);
		Layout_Menu_Reg = (TextView)findViewById(R.id.Layout_Menu_Reg);
		Layout_Menu_Lbl_Cult = (TextView)findViewById(R.id.Layout_Menu_Lbl_Cult);   
		Layout_Menu_Lbl_espacio5 = (TextView)findViewById(R.id.Layout_Menu_Lbl_espacio5);      

		Layout_contactenos_TxtNombre = (EditText)findViewById(R.id.Layout_contactenos_TxtNombre);
		Layout_contactenos_TxtApellidos = (EditText)findViewById(R.id.Layout_contactenos_TxtApellidos);
		Layout_contactenos_TxtEmail = (EditText)findViewById(R.id.Layout_contactenos_TxtEmail);
		Layout_contactenos_TxtMensaje = (EditText)findViewById(R.id.Layout_contactenos_TxtMensaje);
		Layout_Contactenos_LblParticipa = (TextView)findViewById(R.id.Layout_Contactenos_LblParticipa);	
		BtnContaHome = (ImageButton)findViewById(R.id.Layout_contactenos_home);		

		Layouet_PerAlgo_LblBtnReportar = (TextView)findViewById(R.id.Layouet_PerAlgo_LblBtnReportar);
		Layouet_PerAlgo_Linear_Contenedor_Reportes = (LinearLayout)findViewById(R.id.Layouet_PerAlgo_Linear_Contenedor_Reportes);
		Layouet_PerAlgo_BtnBuscar = (ImageButton)findViewById(R.id.Layouet_PerAlgo_BtnBuscar);
		Layouet_PerAlgo_txtBuscar = (EditText)findViewById(R.id.Layouet_PerAlgo_txtBuscar);
		Layouet_PerAlgo_LblDescripcion = (TextView)findViewById(R.id.Layouet_PerAlgo_LblDescripcion);
		Layouet_PerAlgo_LblReportar2 = (TextView)findViewById(R.id.Layouet_PerAlgo_LblReportar2);
		Layout_PerAlgo_Rela_Contenedor_Reportes = (RelativeLayout)findViewById(R.id.Layout_PerAlgo_Rela_Contenedor_Reportes);
		Layouet_PerAlgo_Rela_txtBuscar = (RelativeLayout)findViewById(R.id.Layouet_PerAlgo_Rela_txtBuscar);

		Layouet_EnconAlgo_LblBtnReportar = (TextView)findViewById(R.id.Layouet_EnconAlgo_LblBtnReportar);
		Layouet_EnconAlgo_Linear_Contenedor_Reportes = (LinearLayout)findViewById(R.id.Layouet_EnconAlgo_Linear_Contenedor_Reportes);
		Layouet_EnconAlgo_BtnBuscar = (ImageButton)findViewById(R.id.Layouet_EnconAlgo_BtnBuscar);
		Layouet_EnconAlgo_txtBuscar = (EditText)findViewById(R.id.Layouet_EnconAlgo_txtBuscar);
		Layouet_EnconAlgo_LblDescripcion = (TextView)findViewById(R.id.Layouet_EnconAlgo_LblDescripcion);
		Layouet_EnconAlgo_LblReportar2 = (TextView)findViewById(R.id.Layouet_EnconAlgo_LblReportar2);
		Layouet_EnconAlgo__Rela_Contenedor_Reportes = (RelativeLayout)findViewById(R.id.Layouet_EnconAlgo__Rela_Contenedor_Reportes);
		Layouet_EnconAlgo_Rela_txtBuscar = (RelativeLayout)findViewById(R.id.Layouet_EnconAlgo_Rela_txtBuscar);


		Layout_Reportar_BtnCerrar = (ImageButton)findViewById(R.id.Layout_Reportar_BtnCerrar);
		Layout_Reportar_TxtTituloReporte = (EditText)findViewById(R.id.Layout_Reportar_TxtTituloReporte);
		Layout_Reportar_TxtDescripcion  = (EditText)findViewById(R.id.Layout_Reportar_TxtDescripcion);
		Layout_Reportar_RelaAgrega_I_0 = (RelativeLayout)findViewById(R.id.Layout_Reportar_RelaAgrega_I_0);
		Layout_Reportar_Layout_Contenedor = (LinearLayout)findViewById(R.id.Layout_Reportar_Layout_Contenedor);
		Layout_Reportar_LblPublicar = (TextView)findViewById(R.id.Layout_Reportar_LblPublicar);
		Layout_Reportar_LblArchivar = (TextView)findViewById(R.id.Layout_Reportar_LblArchivar);
		Layout_Reportar_LblTitulo = (TextView)findViewById(R.id.Layout_Reportar_LblTitulo);
		Layout_Reportar_LblAgrega_I_0 = (ImageView)findViewById(R.id.Layout_Reportar_LblAgrega_I_0);
		Layout_Reportar_LblAgrega_I_1  = (ImageView)findViewById(R.id.Layout_Reportar_LblAgrega_I_1);
		Layout_Reportar_LblAgrega_I_2  = (ImageView)findViewById(R.id.Layout_Reportar_LblAgrega_I_2);
		Layout_Reportar_LblAgrega_I_3  = (ImageView)findViewById(R.id.Layout_Reportar_LblAgrega_I_3);
		Layout_Reportar_BtnCompartir = (ImageButton)findViewById(R.id.Layout_Reportar_BtnCompartir);
		Layout_Reportar = (RelativeLayout)findViewById(R.id.Layout_Reportar);

		Layouet_Login_BtnCerrar = (ImageButton)findViewById(R.id.Layouet_Login_BtnCerrar);
		Layout_Login_LblEntrar = (TextView)findViewById(R.id.Layout_Login_LblEntrar);
		Layout_Login_TxtUsuario = (EditText)findViewById(R.id.Layout_Login_TxtUsuario);
		Layout_Login_TxtClave = (EditText)findViewById(R.id.Layout_Login_TxtClave);
		Layout_Login_LblRegistro = (TextView)findViewById(R.id.Layout_Login_LblRegistro);
		Layout_Login_LblRecordarPw = (TextView)findViewById(R.id.Layout_Login_LblRecordarPw);
		Layout_Login_ImgFotoF = (ImageView)findViewById(R.id.Layout_Login_ImgFotoF);

		Layout_Login = (RelativeLayout)findViewById(R.id.Layout_Login);

		layout_olv_contrasenaBtnCancelar = (TextView)findViewById(R.id.layout_olv_contrasenaBtnCancelar);
		layout_olv_contrasenaBtnAceptar = (TextView)findViewById(R.id.layout_olv_contrasenaBtnAceptar);
		layout_olv_contrasenaTxtCorreo = (EditText)findViewById(R.id.layout_olv_contrasenaTxtCorreo);


		Layout_Registro_BtnCerrar = (ImageButton)findViewById(R.id.Layout_Registro_BtnCerrar);
		Layout_Registro_TxtNombre = (EditText)findViewById(R.id.Layout_Registro_TxtNombre);
		Layout_Registro_TxtApellido = (EditText)findViewById(R.id.Layout_Registro_TxtApellido);
		Layout_Registro_TxtEmail = (EditText)findViewById(R.id.Layout_Registro_TxtEmail);
		Layout_Registro_TxtContrasena = (EditText)findViewById(R.id.Layout_Registro_TxtContrasena);
		Layout_Registro_TxtContrasenaC = (EditText)findViewById(R.id.Layout_Registro_TxtContrasenaC);
		Layout_Registro_TxtFechaNA = (EditText)findViewById(R.id.Layout_Registro_TxtFechaNA);
		Layout_Registro_TxtFechaNM = (EditText)findViewById(R.id.Layout_Registro_TxtFechaNM);
		Layout_Registro_TxtFechaND = (EditText)findViewById(R.id.Layout_Registro_TxtFechaND);
		Layout_Registro_ChkContacto = (CheckBox)findViewById(R.id.Layout_Registro_ChkContacto);
		Layout_Registro_ChkTerCon = (CheckBox)findViewById(R.id.Layout_Registro_ChkTerCon);
		Layout_Registro_LblCreaCuenta = (TextView)findViewById(R.id.Layout_Registro_LblCreaCuenta);
		Layout_Registro_ImgfotoF = (ImageView)findViewById(R.id.Layout_Registro_ImgfotoF);
		Layout_Registro_ChkVerContrasena = (CheckBox)findViewById(R.id.Layout_Registro_ChkVerContrasena);

		Layout_Imagen_img = (ImageView)findViewById(R.id.Layout_Imagen_img);
		Layout_Imagen_BtnCerrar = (ImageButton)findViewById(R.id.Layout_Imagen_BtnCerrar);
		Layout_Frame_Imagen = (FrameLayout)findViewById(R.id.Layout_Frame_Imagen);

		Layaut_imagen_Rela_form = (RelativeLayout)findViewById(R.id.Layaut_imagen_Rela_form);

		Layout_Perfil_LblTodoEncontrado = (TextView)findViewById(R.id.Layout_Perfil_LblTodoEncontrado);
		Layout_Perfil_Linear_Contenedor_Reportes = (LinearLayout)findViewById(R.id.Layout_Perfil_Linear_Contenedor_Reportes);
		Layout_Perfil_LblTodoPerdido = (TextView)findViewById(R.id.Layout_Perfil_LblTodoPerdido);
		Layout_Perfil_LblActualizarDatos = (TextView)findViewById(R.id.Layout_Perfil_LblActualizarDatos);
		Layout_Perfil_LblTerminosCondiciones = (TextView)findViewById(R.id.Layout_Perfil_LblTerminosCondiciones);
		Layout_Perfil_LblCerrarSesion = (TextView)findViewById(R.id.Layout_Perfil_LblCerrarSesion);
		Layout_Perfil_BtnCerrarSesion = (ImageButton)findViewById(R.id.Layout_Perfil_BtnCerrarSesion);
		Layout_Perfil_ImgFotoF = (ImageView)findViewById(R.id.Layout_Perfil_ImgFotoF);

		Layout_heroes_LayoutContenedorImg = (LinearLayout)findViewById(R.id.Layout_heroes_LayoutContenedorImg); 

		Layout_testimonios_Contenedor = (LinearLayout)findViewById(R.id.Layout_testimonios_Contenedor);
		Layout_testimonios_TxtTestimonio = (EditText)findViewById(R.id.Layout_testimonios_TxtTestimonio);
		Layout_testimonios_LblEnviar = (TextView)findViewById(R.id.Layout_testimonios_LblEnviar);

		Layout_comunidad_contenedor = (LinearLayout)findViewById(R.id.Layout_comunidad_contenedor);

		Layout_cultura_contenedor = (LinearLayout)findViewById(R.id.Layout_cultura_contenedor);

		Layout_comunidad_participar_Contenedor = (LinearLayout)findViewById(R.id.Layout_comunidad_participar_Contenedor);
		Layout_comunidad_participar_LblEnviar = (TextView)findViewById(R.id.Layout_comunidad_participar_LblEnviar);
		comunidad_participar_lblRegresar = (TextView)findViewById(R.id.comunidad_participar_lblRegresar);

		Layout_comunidad_participar_TxtTestimonio = (EditText)findViewById(R.id.Layout_comunidad_participar_TxtTestimonio);


		Layouet_Terminos_Contenedor = (RelativeLayout)findViewById(R.id.Layouet_Terminos_Contenedor);
		Layouet_Terminos_BtnCerrar = (ImageButton)findViewById(R.id.Layouet_Terminos_BtnCerrar);

		/*Edicion Imagen*/
		layout_editar_imagen_img = (ImageView)findViewById(R.id.layout_editar_imagen_img);
		layout_editar_imagen_sbv = (SeekBar)findViewById(R.id.layout_editar_imagen_sbv);
		layout_editar_imagen_sbh = (SeekBar)findViewById(R.id.layout_editar_imagen_sbh);
		layout_editar_Img_edicion = (ImageView)findViewById(R.id.layout_editar_Img_edicion);

		layout_Espera_prog = (ProgressBar)findViewById(R.id.layout_Espera_prog);

		Layout_destacadoImg = (ImageView)findViewById(R.id.Layout_destacadoImg);
		Layout_destacadoLblTitulo = (TextView)findViewById(R.id.Layout_destacadoLblTitulo);
		Layout_destacadoLblDetalle = (TextView)findViewById(R.id.Layout_destacadoLblDetalle);
		Layout_destacadoBtnCompartir = (ImageButton)findViewById(R.id.Layout_destacadoBtnCompartir);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mSensorManager.unregisterListener(this);
	}

	@Override 
	protected void onResume() {
		super.onResume();
		mSensorManager.registerListener(this, mRotation, SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer's thread, which would otherwise keep running and hold this activity.
		el_timer.cancel();
	}

	/**
	 * Attaches the listeners to the views AdquirirID bound and is called again after each layout
	 * swap; setOnClickListener replaces a view's earlier click listener.
	 */
	private void Matricular_eventos()
	{
		BtnMenu.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v){

				// The menu button toggles between the dropdown child 1 and home.
				if(vf.getDisplayedChild()==1){
					menu(0);
				}
				else{
					menu(1);
				}
			}
		});

		BtnHome.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v){
				menu(0);
			}
		});

		Activity_Inicial_Btnf.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v){
				AbrirLink("https://www.facebook.com/pages/Ejemplo/0000000000000000");
			}
		});

		Activity_Inicial_Btnt.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v){
				AbrirLink("https://twitter.com/ejemplo_oficial");
			}
		});

		Activity_Inicial_BtnCd.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v){
				AbrirLink("https://www.instagram.com/ejemplo_oficial/");
			}
		});

		Activity_Inicial_BtnShare.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v){
				CompartirRedesSociales();
			}
		});

		Activity_Inicial_BtnPerfil_img.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				menu(12);
			}
		});

		Layouet_Perfil_BtnCerrar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				menu(0);    		
			}
		});

		BtnComunidad.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				menu(2);
			}
		});

		BtnHeroes.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				menu(3); 		
			}
		});

		BtnTestimonios.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				menu(4);  
			}
		});

		BtnContactenos.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				menu(5);   
			}
		});

		Layout_Menu_Reg.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {	
				if(!conectado){
					menu(10);
					// Propone como correo de registro la primera cuenta de Google del equipo
					Account[] accounts = AccountManager.get(main).getAccountsByType("com.google");
					for (Account account : accounts) {
						String possibleEmail = account.name;
						String type = account.type;
						if(type.equals("com.google")){
							Layout_Registro_TxtEmail.setText(possibleEmail);
							// Leaves onClick at the first matching account, so later accounts
							// never overwrite the field.
							return;
						}
					}
				}
				else{
					main.alerta("Aviso", "Ya tienes un usuario, por favor cierra la sesion, para registrar una nueva cuenta");
				}
			}
		});

		Layout_Menu_Lbl_Cult.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				
				// The culture content is built into its container before menu shows child 16,
				// which takes the default case and makes the title bar visible.
				new Obj_Cultura(Layout_cultura_contenedor);
				menu(16);
			}
		});

		BtnContaHome.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				menu(0);
			}
		});

		Layout_Contactenos_LblParticipa.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				// Sends the contact form as typed, with no checks here; limpiarContactenos clears
				// it and steps back.
				new Obj_Contactenos(Token, 
						Layout_contactenos_TxtNombre.getText().toString(), 
						Layout_contactenos_TxtApellidos.getText().toString(), 
						Layout_contactenos_TxtEmail.getText().toString(), 
						Layout_contactenos_TxtMensaje.getText().toString());
			}
		});

		Layout_Inicial_LblPer_algo.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v){
				
				// menu(6) loads the full lost list and sets ptipoObjeto 3; OcultarEnPerdidos(true)
				// then shows the intro text and the main report button.
				menu(6);
				OcultarEnPerdidos(true);

			}
		});

		Layout_Inicial_Layoud_LblEnc_algo.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v){
				menu(7);
				OcultarEnEncontrados(true);
			}
		});

		Layout_Inicial_Layoud_LblDest.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view ){
				menu(18);
			}
		});

		Layouet_PerAlgo_LblBtnReportar.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v){
				LoPerdisteReportar();
			}
		});

		Layouet_PerAlgo_BtnBuscar.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v){

				// BuscarPerdido runs at once because this listener is already on the UI thread, so
				// it reads the query before the box is cleared; the clearing fires onTextChanged,
				// which marks another automatic search as pending.
				BuscarPerdido();
				Layouet_PerAlgo_txtBuscar.setText("");
			}
		});
		Layouet_PerAlgo_txtBuscar.addTextChangedListener(new TextWatcher() 
		{
		    public void afterTextChanged1(Editable s) 
		    {}

		    public void beforeTextChanged(CharSequence s, int start, 
		            int count, int after) 
		    {           
		    }

		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, 
		            int count) 
		    {   
		    	// Any change restarts ConsultaAutomatica at 0 and marks a search as pending for
		    	// EjecutarConsAutomatica.
		    	ConsultaAutomatica = 0;
		    	EstadoConsultaAutomatica = true;
		    }

			@Override
			public void afterTextChanged(Editable s) {
			}
		        
		});

		Layouet_PerAlgo_LblReportar2.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v){
				LoPerdisteReportar();
			}
		});

		Layouet_EnconAlgo_LblBtnReportar.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v){
				LoEncontrasteReportar();
			}
		});

		Layouet_EnconAlgo_BtnBuscar.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v){				
				BuscarEncontrados();
				Layouet_EnconAlgo_txtBuscar.setText("");
			}
		});

		Layouet_EnconAlgo_txtBuscar.addTextChangedListener(new TextWatcher() 
		{
		    public void afterTextChanged1(Editable s) 
		    {}

		    public void beforeTextChanged(CharSequence s, int start, 
		            int count, int after) 
		    {           
		    }

		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, 
		            int count) 
		    {   
		    	// Same as the lost search box: restarts the counter and marks a pending search.
		    	ConsultaAutomatica = 0;
		    	EstadoConsultaAutomatica = true;
		    }

			@Override
			public void afterTextChanged(Editable s) {
			}
		        
		});

		Layouet_EnconAlgo_LblReportar2.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v){
				LoEncontrasteReportar();
			}
		});

		Layout_Reportar_BtnCerrar.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v){
				// Pops back to the screen below before limpiarReporte empties the title,
				// description and both image containers.
				RegresarPos();
				limpiarReporte();
			}
		});

		Layout_Reportar_LblAgrega_I_0.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v){
				// All four image slots open the same camera or gallery chooser; the new image
				// joins VObjImagen in onActivityResult.
				HIniciarImagenes();         	
			}
		});

		Layout_Reportar_LblAgrega_I_1.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v){
				HIniciarImagenes();
			}
		});

		Layout_Reportar_LblAgrega_I_2.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v){
				HIniciarImagenes();
			}
		});

		Layout_Reportar_LblAgrega_I_3.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v){
				HIniciarImagenes();
			}
		});

		Layouet_Login_BtnCerrar.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v){
				RegresarPos();
			}
		});

		Layout_Login_LblEntrar.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v){
				Layout_Login_TxtUsuario = (EditText)findViewById(R.id.Layout_Login_TxtUsuario);
				Layout_Login_TxtClave = (EditText)findViewById(R.id.Layout_Login_TxtClave);
				// Login mode 1 sends the typed user and password. The keyboard is hidden through
				// the window token of a report field, which every view in this activity's window
				// shares.
				new Login(Layout_Login_TxtUsuario.getText().toString(), Layout_Login_TxtClave.getText().toString(), 1);
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(Layout_Reportar_TxtDescripcion.getWindowToken(), 0);
			}
		});

		Layout_Login_LblRegistro.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v){

				if(!conectado){

					menu(10); 
				}
				else{
					main.alerta("Aviso", "Ya tienes un usuario, por favor cierra la sesion, para registrar una nueva cuenta");
				} 
			}
		});

		Layout_Login_LblRecordarPw.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v){
				RecuperarContrasena();
			}
		});

		Layout_Perfil_ImgFotoF.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v){
				// Only on the profile screen 12. The chooser is already showing when
				// HIniciarImagenes returns, so the list and counter are reset before the user
				// picks, and the new photo lands at index 0, where GrabarFotoPerfil reads it.
				if(vf.getDisplayedChild()==12){
					HIniciarImagenes();
					VObjImagen.removeAllElements();
					nroImagenes = 0;
				}
			}
		});

		Layout_Registro_BtnCerrar.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v){
				RegresarPos();
				limpiarRegistro();
			}
		});

		Layout_Registro_LblCreaCuenta.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v){
				// Checks year, then month, then day; each failure alerts, clears only the failing
				// field and stops the cascade.
				String anof = Layout_Registro_TxtFechaNA.getText().toString();
				String mesf = Layout_Registro_TxtFechaNM.getText().toString(); 
				String diaf = Layout_Registro_TxtFechaND.getText().toString();
				
				int ano = 0;
				// An empty or non-numeric field stays 0, which always fails the range check below.
				if(anof.trim().length()>0)
				{ 
					ano = Obj_Registro.entero(anof);
				}
				// With Pano equal to Y, years Y-90 through Y-10 pass; Y-9 fails as too recent, and
				// an empty field, left at 0, fails as too old.
				if(ano < Pano-90 || ano > Pano-10)
				{
					alerta("Aviso", "Por favor ingrese un año valido");
					Layout_Registro_TxtFechaNA.setText("");
				}
				else
				{
					int mes = 0;
					if(mesf.trim().length()>0)
					{
						mes = Obj_Registro.entero(mesf);
					}
					if(mes == 0 || mes > 12)
					{
						alerta("Aviso", "Por favor ingrese un mes valido");
						Layout_Registro_TxtFechaNM.setText("");
					}
					else
					{
						int dia = 0; 
						if(diaf.trim().length()>0)
						{
							dia = Obj_Registro.entero(diaf);
						}
						if(dia == 0 || dia > 31)
						{
							alerta("Aviso", "Por favor ingrese un día valido");
							Layout_Registro_TxtFechaND.setText("");
						}
						else
						{
							// The label reads "Actualizar" once ActualizaDatos has loaded a
							// signed-in user's data; mode 3 then updates the account with the
							// token, without the consent or password-match checks.
							if(Layout_Registro_LblCreaCuenta.getText().equals("Actualizar")){
								new Obj_Registro(Token,
										Layout_Registro_TxtEmail.getText().toString(),
										Layout_Registro_TxtContrasena.getText().toString(), 
										"",
										"",
										Layout_Registro_TxtNombre.getText().toString(), 
										Layout_Registro_TxtApellido.getText().toString(),
										Layout_Registro_TxtFechaND.getText().toString(),
										Layout_Registro_TxtFechaNM.getText().toString(),
										Layout_Registro_TxtFechaNA.getText().toString(),
										3);
							}
							else{
								// A new account needs both check boxes ticked and the two password
								// fields equal after trimming; the user then confirms the email
								// before mode 1 is sent.
								if(Layout_Registro_ChkContacto.isChecked() && Layout_Registro_ChkTerCon.isChecked()){

									String contrasena1 = Layout_Registro_TxtContrasena.getText().toString().trim();
									String contrasena2 = Layout_Registro_TxtContrasenaC.getText().toString().trim();
									if(contrasena1.equals(contrasena2)){

										AlertDialog.Builder builder = new AlertDialog.Builder(main);
										builder.setMessage(" \""+Layout_Registro_TxtEmail.getText().toString()+"\" ¡Gracias por iniciar tu registro! ¿Estas seguro de que este es tu correo?");

										builder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												new Obj_Registro(
														Layout_Registro_TxtEmail.getText().toString(),
														Layout_Registro_TxtContrasena.getText().toString(), 
														"",
														"",
														Layout_Registro_TxtNombre.getText().toString(), 
														Layout_Registro_TxtApellido.getText().toString(),
														Layout_Registro_TxtFechaND.getText().toString(),
														Layout_Registro_TxtFechaNM.getText().toString(),
														Layout_Registro_TxtFechaNA.getText().toString(),
														1); 

											}
										});
										// "No" only warns and moves focus back to the email field;
										// nothing is sent.
										builder.setNeutralButton("No", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {                   	 
												main.alerta("Aviso", "Por favor ingrese correctamente su correo, de lo contrario no podra completarse el proceso de registro, muchas gracias por su ayuda");
												Layout_Registro_TxtEmail.requestFocus();
											}
										});

										AlertDialog alert = builder.create();
										alert.show();  


									}
									else{
										main.alerta("Aviso", "Las contraseñas no coinciden");
									}
								}
								else{
									main.alerta("Aviso", "Su registro no es posible");
								}
							}	
						}
					}
				}
			}
		});

		Layout_Registro_ChkVerContrasena.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		    @Override
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		    	// Muestra u oculta las contraseñas
		    	if(isChecked){
		    		Layout_Registro_TxtContrasena.setInputType(InputType.TYPE_CLASS_TEXT);
		    		Layout_Registro_TxtContrasenaC.setInputType(InputType.TYPE_CLASS_TEXT);
		    	}
		    	else
		    	{
		    		Layout_Registro_TxtContrasena.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		    		Layout_Registro_TxtContrasenaC.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		    	}
		        
		    }    
		});

		Layout_Imagen_BtnCerrar.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v){
				RegresarPos();
			}
		});

		// Returning true for every event keeps the rest of each gesture coming to this listener
		// after ACTION_DOWN.
		Layaut_imagen_Rela_form.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
		            						
				    final int Y = (int) event.getY();
				    switch (event.getAction() & MotionEvent.ACTION_MASK) {
				        case MotionEvent.ACTION_UP:
				            // Lifting the finger clears the anchor, so the next drag starts from
				            // its own first point.
				            pmovimiento = 0;
				            break;
				        case MotionEvent.ACTION_MOVE:

				        	// pup uses the midpoint taken at the start of the previous drag;
				        	// before any drag it is still 0, so pup is 0 for that first event.
				        	if(Y<pmovimientomedio)
				        		pup=1;
				        	else
				        		pup=0;
				        		
				        	
				        	if(pmovimiento==0){
				        		pmovimiento = Y;
				        		pmovimientomedio = Layaut_imagen_Rela_form.getHeight()/2;
				        	}
				        	
				        	// In the upper half (pup 1), moving down lowers the value and moving
				        	// up raises it; the lower half reverses this. Example from 200: an
				        	// upper-half drag from Y 100 to 130 gives 170, a lower-half drag from
				        	// 500 to 530 gives 230. A step that would reach 0 or 1400 is skipped,
				        	// but the anchor still moves.
				        	if(pmovimiento < Y && pup==1){
				        		if((pmovimientomas - (Y-pmovimiento))>0)
				        			pmovimientomas = pmovimientomas - (Y-pmovimiento);

				        		pmovimiento = Y;
				        	}
				        	
				        	if(pmovimiento > Y && pup==1){
				        		if((pmovimientomas + (pmovimiento-Y))<1400)
				        			pmovimientomas = pmovimientomas + (pmovimiento-Y);

				        		pmovimiento = Y;
				        	}

				        	if(pmovimiento > Y && pup==0){
				        		if((pmovimientomas - (pmovimiento-Y))>0)
				        			pmovimientomas = pmovimientomas - (pmovimiento-Y);

				        		pmovimiento = Y;
				        	}
				        	
				        	if(pmovimiento < Y && pup==0){
				        		if((pmovimientomas + (Y-pmovimiento))<1400)
				        			pmovimientomas = pmovimientomas + (Y-pmovimiento);

				        		pmovimiento = Y;
				        	}

				            break;
				    }
					return true;
				}
			});

		Layout_Perfil_LblTodoEncontrado.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v){
				if(conectado){
					new Obj_Perfil(Token, "30", "1", Layout_Perfil_Linear_Contenedor_Reportes, 1);
					ptipoObjeto = 4;
					ptiporeporte = 0;
					main.BarraProgreso(0,true);
				}
				else{
					vf.setDisplayedChild(9);
				}
			}
		});
		Layout_Perfil_LblTodoPerdido.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v){
				if(conectado){
					new Obj_Perfil(Token, "30", "1", Layout_Perfil_Linear_Contenedor_Reportes, 2);
					ptipoObjeto = 3;
					ptiporeporte = 0;
					main.BarraProgreso(0,true);
				}	
				else{vf.setDisplayedChild(9);}
			}
		});

		Layout_Perfil_LblActualizarDatos.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v){
				if(conectado){
					new Obj_Registro(Token, 2);
					main.menuext(10);			
				}
				else{
					vf.setDisplayedChild(9);
				}
			}
		});

		Layout_Perfil_LblTerminosCondiciones.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v){
				new Obj_TerminosCondiciones(Layouet_Terminos_Contenedor);
			}
		});

		Layout_Perfil_LblCerrarSesion.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v){
				Token="";
				conf.setUserSesion("");
				reiniciarActivity(main);
			}
		});

		Layouet_Terminos_BtnCerrar.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v){
		  RegresarPos();
			}
		});

		Layout_testimonios_LblEnviar.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v){
				new Obj_Testimonios(Layout_testimonios_Contenedor,Token,Layout_testimonios_TxtTestimonio.getText().toString());
			}
		});

		// Moves the 600 by 600 edit image vertically with top margin 20-50p and bottom 20+50p;
		// progress 2 gives top -80 and bottom 120, placing it 100 px higher than at 0. New layout
		// params are built on each change, so only the rules set here apply.
		layout_editar_imagen_sbh.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {     
		         
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {    
			margerh = progress;
			RelativeLayout.LayoutParams parametros = new 
	                RelativeLayout.LayoutParams(
	                        600,
	                        600);
	        parametros.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	        parametros.addRule(RelativeLayout.CENTER_HORIZONTAL);
	        parametros.setMargins(4, 20-(50*progress), 4, 20+(50*progress));
	        layout_editar_Img_edicion.setLayoutParams(parametros);
			
		    }     

			       public void onStartTrackingTouch(SeekBar seekBar) {    
		    }     

			  public void onStopTrackingTouch(SeekBar seekBar) {    
		    }     
		});
	}

	// "-2" archiva el reporte abierto; cualquier otro estado lo publica o crea uno nuevo si el texto cambió
	public void publicar(String estado)
	{
		// Reads both report fields on each call; their concatenation is compared with pborrador to
		// detect changes.
		String titulo = Layout_Reportar_TxtTituloReporte.getText().toString();
		String detalle = Layout_Reportar_TxtDescripcion.getText().toString();
		String concatenar = titulo + detalle;
		// Archiving ("-2") only acts when a report is open, meaning its code is not empty. Mode 5
		// is used for lost items (3) and mode 8 for found items (4).
		if(estado.equals("-2") && ptipoObjeto == 3){
			if(pultimoReporte.trim().length()>0){
				new Obj_Reporte(titulo, detalle, Token, pultimoReporte, 5, estado);
			}
		}
		else if(estado.equals("-2") && ptipoObjeto == 4){
			if(pultimoReporte.trim().length()>0){
				new Obj_Reporte(titulo, detalle, Token, pultimoReporte, 8, estado);
			}
		}
		else if(!concatenar.equals(pborrador) || estado.equals("0") || estado.equals("-2")){
			pborrador = concatenar;
			pespera = false;
			// Sends only while the report editor 8 is shown and bandera is set, and only for a
			// matching pair: a lost report (ptipoObjeto 3, ptiporeporte 2) uses mode 3 to create
			// and 5 to update, a found report (4, 1) uses 7 and 8.
			if(ptipoObjeto == 3 && ptiporeporte == 2 && vf.getDisplayedChild()==8 && bandera){
				if(pultimoReporte.trim().length()>0){
					new Obj_Reporte(titulo, detalle, Token, pultimoReporte, 5, estado);
				}
				else{
					new Obj_Reporte(titulo, detalle, Token, "", 3, estado);
				}
			}
			if(ptipoObjeto == 4 && ptiporeporte == 1 && vf.getDisplayedChild()==8 && bandera){
				if(pultimoReporte.trim().length()>0){
					new Obj_Reporte(titulo, detalle, Token, pultimoReporte, 8, estado);
				}
				else{
					new Obj_Reporte(titulo, detalle, Token, "", 7, estado);
				}
			}
		}
	}

	/**
	 * Shows screen pos and fetches fresh content for 2, 3, 4, 6, 7 and 18. The requested pos is
	 * saved through conf.setUserMenu even when child 9 is shown in its place.
	 */
	public int menu(int pos)
	{
		// From home, menu(6) leaves the stack as [0] with posicionpila 1; opening report 8 from
		// there stores 6 in slot 1 and moves posicionpila to 2.
		pilaposicion[posicionpila] = vf.getDisplayedChild(); 
		// Overlay screens keep the stack, so Back returns to the screen under them; any other pos
		// leaves home as the only entry.
		if(pos==8 || pos==10 || pos==11 || pos==13 || pos==14 || pos==15 || pos==5){ }
		else{
			posicionpila=0;
			pilaposicion[posicionpila] = 0;
		}
		posicionpila++; 
		conf.setUserMenu(pos);
		switch (pos)
		{
		case 2: //comunidad
		if(conectado){
			vf.setDisplayedChild(pos);				
			new Obj_Comunidad(Layout_comunidad_contenedor,Token);
		}
		else{
			vf.setDisplayedChild(9);
		}
			break;

		case 3: //Heroes
			vf.setDisplayedChild(pos);
			new Obj_Heroes(Layout_heroes_LayoutContenedorImg);	
			break;

		case 4: //Testimonios
		if(conectado){
			vf.setDisplayedChild(pos);
			new Obj_Testimonios(Layout_testimonios_Contenedor);
		}
		else{
			vf.setDisplayedChild(9);
		}
			break;

		case 5: //Contactenos
			if(conectado){
				vf.setDisplayedChild(pos);
			}
			else{
				vf.setDisplayedChild(9);
			}
			break;

		case 6: //Perdi
			if(conectado){
				vf.setDisplayedChild(pos);
				// An empty query loads the whole lost list; ActivarReporte(false) keeps the report
				// fields disabled until LoPerdisteReportar enables them.
				ObjPer = new Obj_Perdidos("", Layouet_PerAlgo_Linear_Contenedor_Reportes);
				ptipoObjeto = 3;
				main.ActivarReporte(false);
				Activity_Inicial_Titulo.setVisibility(View.GONE);
			}
			else{
				vf.setDisplayedChild(9);
			}
			// Cleared even without a session, so publicar never sees the code of a report opened
			// earlier.
			pultimoReporte="";
			break;

		case 7: //Encontre
			if(conectado){
				vf.setDisplayedChild(pos);
				ObjEnc = new Obj_Encontrados("",Layouet_EnconAlgo_Linear_Contenedor_Reportes);
				ptipoObjeto = 4;
				main.ActivarReporte(false);
				Activity_Inicial_Titulo.setVisibility(View.GONE);
			}
			else{
				vf.setDisplayedChild(9);
			}
			pultimoReporte="";
			break;

		case 8: //Reporte
			vf.setDisplayedChild(pos);
			Activity_Inicial_Titulo.setVisibility(View.GONE);
			break;

		case 10: //Register
			vf.setDisplayedChild(pos);
			break;

		case 11: //Imagen
			vf.setDisplayedChild(pos);
			Activity_Inicial_Titulo.setVisibility(View.GONE);
			break;

		case 12: //vista perfil
			vf.setDisplayedChild(pos);
			Activity_Inicial_Titulo.setVisibility(View.GONE);
			break;

		case 18: //vista destacados
			vf.setDisplayedChild(pos);
			// The featured screen loads without a session check.
			new Obj_Destacado(Layout_destacadoImg, Layout_destacadoLblTitulo, Layout_destacadoLblDetalle, Token);
			break;
		default:
			vf.setDisplayedChild(pos);
			Activity_Inicial_Titulo.setVisibility(View.VISIBLE);
			break;
		}
		return 0; 
	}

	/**
	 * Switches the flipper without building content, so a list returned to keeps what it showed;
	 * RegresarPos uses it. Gated screens still fall back to 9 without a session, and screen 10 is
	 * gated here too.
	 */
	public int menu(int pos, int estado)
	{
		pilaposicion[posicionpila] = vf.getDisplayedChild();
		if(pos==8 || pos==10 || pos==11 || pos==13 || pos==14 || pos==15 || pos==5){ }
		else{
			posicionpila=0;
			pilaposicion[posicionpila] = 0;
		} 
		conf.setUserMenu(pos);
		posicionpila++; 
		switch (pos)
		{
		case 0: //Inicio
			vf.setDisplayedChild(pos);
			Activity_Inicial_Titulo.setVisibility(View.VISIBLE);
			break;

		case 1: //menu desplegable
			vf.setDisplayedChild(pos);
			Activity_Inicial_Titulo.setVisibility(View.VISIBLE);
			break;

		case 2: //comunidad
			if(conectado){
				vf.setDisplayedChild(pos);
			}
			else{
				vf.setDisplayedChild(9);
			}
			break;

		case 3: //Heroes
			vf.setDisplayedChild(pos);
			Activity_Inicial_Titulo.setVisibility(View.VISIBLE);
			break;

		case 4: //Testimonios
		if(conectado){
			vf.setDisplayedChild(pos);
		}
		else{
			vf.setDisplayedChild(9);
		}
			break;

		case 5: //Contactenos
			if(conectado){
				vf.setDisplayedChild(pos);
			}
			else{
				vf.setDisplayedChild(9);
			}
			break;

		case 6: //perdi
			if(conectado){
				vf.setDisplayedChild(pos);
				Activity_Inicial_Titulo.setVisibility(View.GONE);
			}
			else{
				vf.setDisplayedChild(9);
			}
			break;

		case 7: //Encontre
			if(conectado){
				vf.setDisplayedChild(pos);
				Activity_Inicial_Titulo.setVisibility(View.GONE);
			}
			else{
				vf.setDisplayedChild(9);
			}
			break;

		case 8: //Reporte
			vf.setDisplayedChild(pos);
			Activity_Inicial_Titulo.setVisibility(View.GONE);
			break;

		case 9:
			vf.setDisplayedChild(pos);
			Activity_Inicial_Titulo.setVisibility(View.VISIBLE);
			break;

		case 10: //Register
			if(conectado){
				vf.setDisplayedChild(pos);
				// Reached from RegresarPos on the UI thread, where VerificarDatos runs at once, so
				// pdatos is current; without a network the method returns after showing 10,
				// leaving the title bar as it was.
				VerificarDatos();
				if(!pdatos){
					return 0;
				}
			}
			else{
				vf.setDisplayedChild(9);
			}
			Activity_Inicial_Titulo.setVisibility(View.GONE);
			break;

		case 11: //Imagen
			vf.setDisplayedChild(pos);
			Activity_Inicial_Titulo.setVisibility(View.GONE);
			break;

		case 12: //vista perfil
			vf.setDisplayedChild(pos);
			Activity_Inicial_Titulo.setVisibility(View.GONE);
			break;

		// 18 falls through to default, which shows it again and makes the title visible.
		case 18: //vista Destacados
			vf.setDisplayedChild(pos);

		default:
			vf.setDisplayedChild(pos);
			Activity_Inicial_Titulo.setVisibility(View.VISIBLE);
			break;
		}
		return 0;
	}

	public void ActualizarPos()
	{
		if(posicionpila>0)
		{
			menu(pilaposicion[posicionpila]);
		}
	}

	public void RegresarPos()
	{
	    runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
	        	if(posicionpila>0)
	    		{
	        		// Steps down to the last stored screen; menu(…, 2) then moves up one slot, and
	        		// the second decrement undoes that, for a net pop of one. Example: on report 8
	        		// with stack [0, 6] and posicionpila 2, Back shows 6, which collapses the
	        		// stack, leaving posicionpila 0. Returning from image 11 to report 8 instead
	        		// keeps the lower entries.
	        		posicionpila = posicionpila-1;
	        		menu(pilaposicion[posicionpila],2);
	        		posicionpila = posicionpila-1;
	    		}
	        	else{
	        		// With nothing stacked it goes home; menu(0) leaves posicionpila at 1.
	        		menu(0);
	        	}
	        }
	    });
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
 
	/**
	 * Shows a titled OK dialog from any thread; setCancelable(false) means Back and outside taps
	 * do not close it.
	 */
	public void alerta(String ptitulo, String pmensaje){
		
		runOnUiThread(new Runnable() {

		    @Override
		    public void run() {
		    	AlertDialog.Builder constructor = new AlertDialog.Builder(main);
				constructor.setMessage(pmensaje);
				constructor.setCancelable(false);
		 
				constructor.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		 
				constructor.setTitle(ptitulo);
				AlertDialog alerta = constructor.create();
				alerta.show();

		    }
		});
	}


@Override
public void onSensorChanged(SensorEvent event) {
	
}
@Override
public void onAccuracyChanged(Sensor sensor, int accuracy) {
	
}

/**
 * conectado and the token are set on success, and the token is persisted through conf so
 * RenovarSesion can reuse it on the next start; the menu switches to its signed-in items. On
 * failure only the menu items are reset and an error is shown.
 */
public void autenticacionExitosa(final boolean presp, final String token){
	
	runOnUiThread(new Runnable() {
	    @Override
	    public void run() {
	    	if(presp){
	    		
	    		conectado=presp;
				menu(0);
				
				main.Token = token;
				conf.setUserSesion(token);
				Layout_Menu_Reg.setVisibility(View.GONE);
				Layout_Perfil_LblCerrarSesion.setVisibility(View.VISIBLE);
				Layout_Perfil_BtnCerrarSesion.setVisibility(View.VISIBLE);
				Layout_Menu_Lbl_espacio5.setVisibility(View.GONE);
	    	}
	    	else{
	    		
    			Layout_Menu_Reg.setVisibility(View.VISIBLE);
				Layout_Perfil_LblCerrarSesion.setVisibility(View.GONE);
				Layout_Perfil_BtnCerrarSesion.setVisibility(View.GONE);
				Layout_Menu_Lbl_espacio5.setVisibility(View.VISIBLE);
				alerta("Error en Autenticacion", "Usuario o Clave incorrectos");	
	    	}
	    	
	    }
	});

	
}

/**
 * Same view changes as a login without jumping home: RenovarMenu reopens the saved screen, and a
 * failed renewal shows no alert.
 */
public void autenticacionRenovar(final boolean presp, final String token){
	
	runOnUiThread(new Runnable() {
	    @Override
	    public void run() {
	    	if(presp){
	    			    		
	    		conectado=presp;
				main.Token = token;
				RenovarMenu();
				Layout_Menu_Reg.setVisibility(View.GONE);
				Layout_Perfil_LblCerrarSesion.setVisibility(View.VISIBLE);
				Layout_Perfil_BtnCerrarSesion.setVisibility(View.VISIBLE);
				Layout_Menu_Lbl_espacio5.setVisibility(View.GONE);
	    	}
	    	else{
    			Layout_Menu_Reg.setVisibility(View.VISIBLE);
    			Layout_Menu_Lbl_espacio5.setVisibility(View.VISIBLE);
				Layout_Perfil_LblCerrarSesion.setVisibility(View.GONE);
				Layout_Perfil_BtnCerrarSesion.setVisibility(View.GONE);
				
	    	}
	    	
	    }
	});

	
}

/**
 * Lets other objects draw on the UI thread; the Objeto does its own drawing.
 */
public void Dibujar(final Objeto obj){
	
	runOnUiThread(new Runnable() {
	    @Override
	    public void run() {
	    	obj.dibujar();
	    }
	});
}

public void DibujarImagen(final Objeto obj){
	
	runOnUiThread(new Runnable() {
	    @Override
	    public void run() {
	    	obj.DibujarImagen();
	    }
	});
}
/**
 * menu(pos) for callers on other threads.
 */
public void menuext(final int pos){
	
	runOnUiThread(new Runnable() {
	    @Override
	    public void run() {
	    	menu(pos);
	    }
	});
}

public void NombreReporte(final String nombre){
	
	runOnUiThread(new Runnable() {
	    @Override
	    public void run() {

	    	Layout_Reportar_LblTitulo.setText(nombre); 
	    }
	});
}

/**
 * Opens the full image view 11 as an overlay, so its close button returns to the screen below; the
 * bitmap is also kept in Imagenbitmap.
 */
public void AmpliarImagen(final Imagenes img){
	
	runOnUiThread(new Runnable() {
	    @Override
	    public void run() {
			menu(11);
			
			
			Imagenbitmap = img.getImagenBitmap();
			
			Layout_Imagen_img.setImageBitmap(img.getImagenBitmap());
			
			
	    }
	});
}

	/**
	 * This and IniciarImagenes both post to the UI thread; on that thread each runs at once, so
	 * the chooser is already showing when this returns.
	 */
	public void HIniciarImagenes(){
		
		runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
			IniciarImagenes();
		    }
		});
	}

	/**
	 * Switches the registration form to update mode: the "Actualizar" label is what the create
	 * listener tests, and the consent boxes are hidden. CorreoUsuario is also read by the report
	 * screens.
	 */
	public void ActualizaDatos(final String nombreusuario){
		
		runOnUiThread(new Runnable() {
		    @Override
		    public void run() { 
		    	Layout_Registro_TxtEmail.setText(nombreusuario);
		    	Layout_Registro_LblCreaCuenta.setText("Actualizar");
		    	Layout_Registro_ChkContacto.setVisibility(View.GONE);
		    	Layout_Registro_ChkTerCon.setVisibility(View.GONE);
		    	CorreoUsuario = nombreusuario;
		    }
		});
	}

		/**
		 * Replaces the first image slot's content with a centered 100 by 100 spinner, only while
		 * the report editor 8 is shown.
		 */
		public void MensajeCargaImagenes(final boolean estado){
			
			runOnUiThread(new Runnable() { 
			    @Override
			    public void run() {
			    	//Solo en la vista de reporte
					if(vf.getDisplayedChild()==8)
					{
						ProgressBar PgbMensaje = new ProgressBar(main);
						RelativeLayout.LayoutParams parametros = new 
				                RelativeLayout.LayoutParams(
				                        100, 100);
				        parametros.addRule(RelativeLayout.CENTER_HORIZONTAL);
				        parametros.addRule(RelativeLayout.CENTER_VERTICAL);
				        parametros.setMargins(2, 2, 2, 2);
						PgbMensaje.setLayoutParams(parametros);
						PgbMensaje.setBackgroundResource(R.drawable.imagen_boton_reporte);
						
						Layout_Reportar_RelaAgrega_I_0.removeAllViews();
						Layout_Reportar_RelaAgrega_I_0.addView(PgbMensaje);
					}
			    }
			});
		}

	/**
	 * Touches views directly, unlike most methods here, so it must run on the UI thread, as it
	 * does from the close button.
	 */
	public void limpiarReporte()
	{
		main.Layout_Reportar_TxtTituloReporte.setText("");
		main.Layout_Reportar_TxtDescripcion.setText("");		
		this.Layout_Reportar_RelaAgrega_I_0.removeAllViews();
		this.Layout_Reportar_Layout_Contenedor.removeAllViews();
	}

	/**
	 * Sets the enabled state of the report fields and image slots and records it in
	 * pestadoreporte.
	 */
	public void ActivarReporte(final boolean estado)
	{
			
			runOnUiThread(new Runnable() {
		 
			    @Override
			    public void run() {
			    	main.Layout_Reportar_TxtTituloReporte.setEnabled(estado);
			    	main.Layout_Reportar_TxtDescripcion.setEnabled(estado);
			    	Layout_Reportar_RelaAgrega_I_0.setEnabled(estado);
					Layout_Reportar_LblAgrega_I_1.setEnabled(estado);
					Layout_Reportar_LblAgrega_I_2.setEnabled(estado);
					Layout_Reportar_LblAgrega_I_3.setEnabled(estado);
					pestadoreporte=estado;
					// Disabling also greys both text fields to rgb 75, 75, 75.
					if(!estado){
						main.Layout_Reportar_TxtDescripcion.setTextColor(Color.rgb(75, 75, 75));
				    	main.Layout_Reportar_TxtTituloReporte.setTextColor(Color.rgb(75, 75, 75));
					}
			    }
			});
	}

	public void limpiarRegistro()
	{
    	
    	runOnUiThread(new Runnable() {
			   @Override
			   public void run() {
				   Layout_Registro_TxtNombre.setText("");
				   Layout_Registro_TxtApellido.setText("");
				   Layout_Registro_TxtEmail.setText("");
				   Layout_Registro_TxtContrasena.setText("");
				   Layout_Registro_TxtContrasenaC.setText("");
				   Layout_Registro_TxtFechaNA.setText("");
					Layout_Registro_TxtFechaNM.setText("");
					Layout_Registro_TxtFechaND.setText("");
			    	Layout_Registro_ChkContacto.setChecked(false);
			    	Layout_Registro_ChkTerCon.setChecked(false);
			   }
	    });	
	}

	/**
	 * RegresarPos at the end leaves contact screen 5, which menu stacked as an overlay.
	 */
	public void limpiarContactenos()
	{
		runOnUiThread(new Runnable() {
			   @Override
			   public void run() {
				   Layout_contactenos_TxtNombre.setText("");
				   Layout_contactenos_TxtApellidos.setText("");
				   Layout_contactenos_TxtEmail.setText("");	
				   Layout_contactenos_TxtMensaje.setText("");
				   RegresarPos();
			   }
	    });		
	}

		public void limpiarTestimonio()
		{
			runOnUiThread(new Runnable() {
				   @Override
				   public void run() {
					   Layout_testimonios_TxtTestimonio.setText("");
				   }
		    });		
		}
		/**
		 * Creates the app folder under external storage and an empty temp<n>.jpg named after the
		 * current count, temp0.jpg for the first pick; the camera is asked through EXTRA_OUTPUT to
		 * write its full image there. A create failure only shows an alert, and the camera is
		 * launched anyway.
		 */
		public void callCamera() {
		        final String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/owmi";
			    File mi_foto = new File( path );
			    mi_foto.mkdirs();
		        File photo = new File(mi_foto,"temp" + nroImagenes + ".jpg");

		        if (photo.exists()) {
		            photo.delete();
		        }
		        try {
		            photo.createNewFile();
		        }
		        catch (IOException e) {
		        	main.alerta("Error"+path, ""+e);
		        }

		        // Kept in a field because the camera's result may carry no uri.
		        uri = Uri.fromFile(photo);
		        final Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		        startActivityForResult(cameraIntent, 0);
		        // Counted at launch, before any result arrives.
		        nroImagenes++;
		    }	
		// Reduce la imagen a unos 400000 pixeles y la devuelve como JPEG en Base64
		public String subirFoto(Uri uri) {
			String bmStr = null;
		    try {
		    	
				InputStream is = getContentResolver().openInputStream(uri);
				BufferedInputStream bis = new BufferedInputStream(is);
				Bitmap bmo = BitmapFactory.decodeStream(bis);
				bis.close();
				
			    // Example: 2000 by 1500 (3,000,000 px) gives a ratio near 0.365 and 730 by 547,
			    // about 399,000 px; a 400 by 300 picture is enlarged to the same size. JPEG
			    // quality is 90.
			    double relacion = Math.sqrt(400000.0/(bmo.getWidth()*bmo.getHeight()));			    
			    
			    Bitmap bm = Bitmap.createScaledBitmap(bmo,(int)(bmo.getWidth()*relacion),(int)(bmo.getHeight()*relacion),true);
		        
		    	ByteArrayOutputStream baos=new ByteArrayOutputStream();
		        bm.compress(Bitmap.CompressFormat.JPEG,90, baos);

		        byte [] b=baos.toByteArray();
		        
		        
		        // Base64.DEFAULT wraps the output with line breaks.
		        bmStr = Base64.encodeToString(b, Base64.DEFAULT);

	        } catch (IOException e) { 
	        	// An IOException while opening or reading returns null.
	        	return null;
	        }
			return bmStr;
	    }

	    /**
	     * Request code 2; onActivityResult ignores request codes and recognises a gallery pick by
	     * its data uri.
	     */
	    public void callGaleria() {
	    	Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	        startActivityForResult(intent, 2);
	        nroImagenes++;
	    }

	    @Override
	    public void onActivityResult(int requestCode, final int resultCode, final Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	        // The count was raised at launch, so a fifth pick arrives with nroImagenes 5 and is
	        // refused.
	        if(nroImagenes>4){
	        	main.alerta("Aviso", "Ya no puedes subir más imagenes, el limite son 4");
	        }
	        else{
		        // A gallery pick returns data with the chosen uri. The camera returns no data, or
		        // data without a uri, so a successful camera result falls to the saved uri below.
		        if(data!= null && data.getData()!= null) // From Gallery
		        { 
					
					VObjImagen.add(new Imagenes(""+nroImagenes,subirFoto(data.getData())));
			    	// On registration 10 or profile 12 the pick becomes the profile photo;
			    	// elsewhere the whole list is redrawn as the report's images.
			    	if(vf.getDisplayedChild()==10 || vf.getDisplayedChild()==12)
	    			{
			    	 GrabarFotoPerfil();     	                        
	    			}
		    		else
		    		{
		    	    	 Obj_Reporte obr = new Obj_Reporte(VObjImagen);
		                 obr.dibujar();     	                  
		    		}
				}
	        	else if (resultCode == RESULT_OK) {       
			        	VObjImagen.add(new Imagenes(""+nroImagenes,subirFoto(uri)));
				    	if(vf.getDisplayedChild()==10 || vf.getDisplayedChild()==12)
		    			{
				    	 GrabarFotoPerfil();
		    			}
			    		else
			    		{
			    	    	 Obj_Reporte obr = new Obj_Reporte(VObjImagen);
			                 obr.dibujar();
			    		}

		       	} 
		        }
}


/**
 * true shows wait screen 13 once, without stacking it again while it is already shown, and sets
 * the progress; false pops back to the screen under it. Each true needs a later false, because
 * Back is ignored on 13.
 */
public void BarraProgreso(final int progreso, final boolean estado)
{
	runOnUiThread(new Runnable() { 
	    @Override
	    public void run() {
	    	if(estado){
	    		if(vf.getDisplayedChild()!=13){
	    			menu(13);
	    		}
				main.pespera = true;		
				layout_Espera_prog.setProgress(progreso);
	    	}
	    	else{
	    		RegresarPos();
	    	}
	    }
	});
}

	/**
	 * The order of datos must match the switch: index 0 camera, 1 gallery. A failure launching
	 * either picker shows an alert.
	 */
	public void IniciarImagenes(){
		
		runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
		    	final Titular[] datos = new Titular[] {
				      new Titular("Camara", R.drawable.camara),
				      new Titular("Galeria", R.drawable.galeria),
				    };

			    AdaptadorTitulares adaptador = new AdaptadorTitulares(main.getApplicationContext(), datos);

			    AlertDialog.Builder builder = new AlertDialog.Builder(main);

			    	    builder.setAdapter(adaptador,
			    	        new DialogInterface.OnClickListener() {
			    	            public void onClick(DialogInterface dialog, int which) {
							    	switch(which){
							    	case 0:	try{
							    			callCamera();
						    			}catch(Exception e){
						    				alerta("Aviso", "Error cargando imagen, intente más tarde");
						    			}break;
							    	case 1:
											try{
												callGaleria();
											}catch(Exception e){
												
												alerta("Aviso", "Error cargando imagen, intente más tarde");
											}
										break;
							    	}
			    	            }

			    	        }
			    	    );
			    	    builder.setTitle("Seleccione el medio");
			    	    AlertDialog alert = builder.create();
			    	    alert.show();
			}});
	}

		/**
		 * Warns when neither wifi nor mobile data is connected; the checks also leave pdatos set
		 * for menu(10, …).
		 */
		public void VerificarDatos(){
			
			runOnUiThread(new Runnable() {
			    @Override
			    public void run() {
			    	if(!conectadoWifi() && !conectadoRedMovil()){
		    			main.alerta("Aviso", "En este momento tiene problemas con sus datos, conectese a una red wifi para continuar");
		    		}
			    }
			});
		}

	/**
	 * Sets pdatos as a side effect: true when the wifi network info reports connected, false when
	 * the service or info is missing or not connected.
	 */
	public Boolean conectadoWifi(){
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (connectivity != null) 
        {
          NetworkInfo info = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (info != null) 
            {
                if (info.isConnected()) 
                { 
                	pdatos=true;
                    return true;
                }
            }
        }
        pdatos=false;
        return false;
    }

	/**
	 * Same as conectadoWifi for the mobile network.
	 */
	public Boolean conectadoRedMovil(){
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		if (connectivity != null) 
		{
		  NetworkInfo info = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		    if (info != null) 
		    {
		        if (info.isConnected()) 
		        { 
		        	pdatos = true;
		            return true;
		        }
		    }
		}
		pdatos=false;
		return false;
	}

	/**
	 * Strings shorter than five characters are ignored; others open with ACTION_VIEW in whatever
	 * app handles the uri.
	 */
	public void AbrirLink(final String pagina)
	{
		runOnUiThread(new Runnable() {

		    @Override
		    public void run() {
		    	if (pagina.length()>=5){
		    		Intent newActivity = new Intent(Intent.ACTION_VIEW);
		            newActivity.setData(Uri.parse(pagina));
		            main.startActivity(newActivity);
		    	}
		    }
		});
	}

	/**
	 * Labels and listeners of both buttons are replaced on each call. With tipo 1 the left button
	 * goes back and the right one sends a contact request for reporte; any other tipo publishes
	 * with "0" and archives with "-2".
	 */
	public void MatricularEventosReporte(final int tipo, final String reporte)
	{
		runOnUiThread(new Runnable() {

		    @Override
		    public void run() {
		    	if(tipo == 1)	
		    	{
		    		Layout_Reportar_LblPublicar.setText("Regresar");
		    		Layout_Reportar_LblArchivar.setText("Contactar");
		    	}
		    	else
		    	{
		    		Layout_Reportar_LblPublicar.setText("Publicar");
		    		Layout_Reportar_LblArchivar.setText("Archivar");
		    	}
		    	Layout_Reportar_LblPublicar.setOnClickListener(new View.OnClickListener()
		    	{
		    		public void onClick(View v){
		    			if(tipo == 1)
		    			{
		    				main.RegresarPos();
		    			}
		    			else
		    			{
		    				// A title or description that is blank after trimming blocks
		    				// publishing.
		    				if(Layout_Reportar_TxtTituloReporte.getText().toString().trim().equals("") || Layout_Reportar_TxtDescripcion.getText().toString().trim().equals(""))
		    				{
		    					alerta("Aviso","por favor, para continuar ingrese un titulo y una descripción");
		    				}
		    				else
		    				{
		    					main.publicar("0");
		    					InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		    					imm.hideSoftInputFromWindow(Layout_Reportar_TxtDescripcion.getWindowToken(), 0);
		    				}
		    			}
		    		}  
		    	});
		    	Layout_Reportar_LblArchivar.setOnClickListener(new View.OnClickListener()
		    	{
		    		public void onClick(View v){
		    			// Mode 9 for lost items (ptipoObjeto 3) and 10 for found items (4); other
		    			// values send nothing.
		    			if(tipo == 1)
		    			{	
		    				if(ptipoObjeto == 3)
		    				{
		    					EnviarContacto(reporte, Token, 9);
 		    				}
		    				if(ptipoObjeto == 4)
		    				{
		    					EnviarContacto(reporte, Token, 10);
		    				}
		    			}
		    			else
		    			{
		    				main.publicar("-2");
		    			}
		    		}  
		    	}); 	
		    } 		
		});
	}

	/**
	 * tipo 1 shares a link to the object built from reporte, tipo 2 a search link; any other tipo
	 * shares an empty string.
	 */
	public void MatricularEventosReporteObjeto(final int tipo, final String reporte)
	{
		runOnUiThread(new Runnable() {

		    @Override
		    public void run() {
		    	Layout_Reportar_BtnCompartir.setOnClickListener(new View.OnClickListener()
		    	{
		    		public void onClick(View v){
		    			String url = "";
		    			if(tipo == 1)
		    			{
		    				 url = "https://www.objetos.example/objeto/" + reporte;
		    			}
		    			if(tipo == 2)
		    			{
		    				 url = "https://www.objetos.example/busqueda/" + reporte;
		    			}
		    			CompartirRedesSocialesObjeto(url);
		    		}  
		    	}); 	
		    }  		
		});
	}

    public void RenovarSesion(){
    	// Read before any request: the wait screen (13) and the back step behind it store their
    	// own indexes while the renewal runs.
    	menuGuardado = conf.getUserMenu();
    	// Login mode 2 renews with the stored token alone.
    	if(conf.getUserSesion()!=null){
    		new Login(conf.getUserSesion(), 2);
    	}
    }

    /**
     * Reopens the saved screen unless it is none (-1), home 0, the wait screen 13 or the report
     * editor 8, which menu alone does not set up.
     */
    public void RenovarMenu(){
    	int rpos = menuGuardado;
    	if(!(rpos==-1 || rpos==0 || rpos==13 || rpos==8))
    	menu(rpos);
    }

    /**
     * Starts a fresh instance of the same activity class, then finishes this one; the new onCreate
     * runs RenovarSesion with whatever session conf now holds.
     */
    public static void reiniciarActivity(Activity actividad){
        Intent intent=new Intent();
        intent.setClass(actividad,  actividad.getClass());
        //llamamos a la actividad
        actividad.startActivity(intent);    
        //finalizamos la actividad actual
        actividad.finish();
    }

    public Bitmap redimensionarImagenMaximo(Bitmap image, float newWidth, float newHeigth) {
		 Bitmap mBitmap = image;
		 int width = mBitmap.getWidth();
		 int height = mBitmap.getHeight();
		 float porcentaje;
		 if (width < height) {
			 porcentaje = width / (float) height;
			 newWidth = (newWidth * porcentaje) / width;
		 } else {
			 porcentaje = height / (float) width;
			 newHeigth = (newHeigth * porcentaje) / height;
		 }

		 Matrix matrix = new Matrix();
		 matrix.postScale(1, 1);

		 
		 Bitmap resizedBitmap = Bitmap.createBitmap(mBitmap, 100, 100, 100, 100,  matrix, true);
		 return resizedBitmap;
	 }

    /**
     * Each of the five entries targets one app package with a plain-text share of a fixed link, so
     * the list order must match the switch. If that app is missing, startActivity throws and the
     * catch shows the alert.
     */
    public void CompartirRedesSociales()
    {
    	runOnUiThread(new Runnable() {

		    @Override
		    public void run() {     	
    	
		    	
		    	final Titular[] datos = new Titular[] {
					      new Titular("Facebook", R.drawable.f),
					      new Titular("Twitter", R.drawable.t),
					      new Titular("Gmail", R.drawable.gmail),
					      new Titular("Instagram", R.drawable.cd),
					      new Titular("Whatsapp", R.drawable.washapp),
					    };

				    AdaptadorTitulares adaptador = new AdaptadorTitulares(main.getApplicationContext(), datos);

				    AlertDialog.Builder builder = new AlertDialog.Builder(main);

				    	    builder.setAdapter(adaptador,
				    	        new DialogInterface.OnClickListener() {
				    	            public void onClick(DialogInterface dialog, int which) {
				    	            	try { 
				    	            		Intent share = new Intent(Intent.ACTION_SEND);
						    	        		share.setType("text/plain");
							    	        	switch(which)
				    	            		{	            		
							    	    		case 0:
							    	    		share.setPackage("com.facebook.katana");	
								    	    		share.putExtra(Intent.EXTRA_TEXT,
								    	    		"https://www.facebook.com/pages/Ejemplo/0000000000000000");            		
								    	    	
								    	        	break;
								    	    	case 1:
								    	    		share.setPackage("com.twitter.android");
									    	    	share.putExtra(Intent.EXTRA_TEXT,
									    	    		"https://twitter.com/ejemplo_oficial");
									    	    break;
									    	    case 2: 
									    	    	share.setPackage("com.google.android.gm");	
									    	    	share.putExtra(Intent.EXTRA_TEXT,
									    	    		"https://www.objetos.example");    	
									    	    break;
									    	    case 3:      	    		
									    	    	//Instagram
									    	    	share.putExtra(Intent.EXTRA_TEXT,
										    	    		"https://www.instagram.com/ejemplo_oficial/"); 
									    	    	share.setPackage("com.instagram.android");
									    	    	
								    	        break;
							    	    		case 4:
							    	    			//Whatsapp
							    	    			share.putExtra(Intent.EXTRA_TEXT, "https://www.objetos.example");
										    		share.setPackage("com.whatsapp");
							        		break;
							    	    			
				    	            		}
						    	        	startActivity(share);
		    	            	}
		    	            	catch (Exception e) 
		    	            	{ 			
		    	            		alerta("Aviso","esta aplicación debe estar instalada en tu equipo");
		    	            	}
				    	            }

				    	        }
				    	    );
				    	    builder.setTitle("Seleccione la app con la que quiere compartir OWMI");
				    	    AlertDialog alert = builder.create();
				    	    
				    	    alert.show();}});
    	
    }

    /**
     * Same chooser as CompartirRedesSociales, but every app gets the given url.
     */
    public void CompartirRedesSocialesObjeto(final String url)
    {
    	runOnUiThread(new Runnable() {

		    @Override
		    public void run() {     	
    	
		    	
		    	final Titular[] datos = new Titular[] {
					      new Titular("Facebook", R.drawable.f),
					      new Titular("Twitter", R.drawable.t),
					      new Titular("Gmail", R.drawable.gmail),
					      new Titular("Instagram", R.drawable.cd),
					      new Titular("Whatsapp", R.drawable.washapp),
					    };

				    AdaptadorTitulares adaptador = new AdaptadorTitulares(main.getApplicationContext(), datos);

				    AlertDialog.Builder builder = new AlertDialog.Builder(main);

				    	    builder.setAdapter(adaptador,
				    	        new DialogInterface.OnClickListener() {
				    	            public void onClick(DialogInterface dialog, int which) {
				    	            	try { 
				    	            		Intent share = new Intent(Intent.ACTION_SEND);
						    	        		share.setType("text/plain");
							    	        	switch(which)
				    	            		{	            		
							    	    		case 0:
							    	    		share.setPackage("com.facebook.katana");	
								    	    		share.putExtra(Intent.EXTRA_TEXT, url);            		
								    	    	
								    	        	break;
								    	    	case 1:
								    	    		share.setPackage("com.twitter.android");
									    	    	share.putExtra(Intent.EXTRA_TEXT, url);
									    	    break;
									    	    case 2: 
									    	    	share.setPackage("com.google.android.gm");	
									    	    	share.putExtra(Intent.EXTRA_TEXT, url);    	
									    	    break;
									    	    case 3:      	    		
									    	    	//Instagram
									    	    	share.putExtra(Intent.EXTRA_TEXT, url); 
									    	    	share.setPackage("com.instagram.android");
									    	    	
								    	        break;
							    	    		case 4:
							    	    			//Whatsapp
							    	    			share.putExtra(Intent.EXTRA_TEXT, url);
										    		share.setPackage("com.whatsapp");
							        		break;
							    	    			
				    	            		}
						    	        	startActivity(share);
				    	            	}
				    	            	catch (Exception e) 
				    	            	{ 			
				    	            		alerta("Aviso","esta aplicación debe estar instalada en tu equipo");
				    	            	}
				    	            }

				    	        }
				    	    );
				    	    builder.setTitle("Seleccione la app con la que quiere compartir la descripcion del objeto");
				    	    AlertDialog alert = builder.create();
				    	    
				    	    alert.show();}});
    	
    }

    /**
     * true shows the intro text and main report button and pins the list's top to that button;
     * false hides them, shows the second report link and pins the list to the search box. Fresh
     * params each time reset both the rules and the margins of 20, 150, 20 and 2 px.
     */
    public void OcultarEnPerdidos(final boolean estado)
    {
    	runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
		    	if(estado)
		    	{
		    		Layouet_PerAlgo_LblDescripcion.setVisibility(View.VISIBLE);
		    		Layouet_PerAlgo_LblBtnReportar.setVisibility(View.VISIBLE);
		    		Layouet_PerAlgo_LblReportar2.setVisibility(View.GONE);
		    		RelativeLayout.LayoutParams parametros = new 
			                RelativeLayout.LayoutParams(
			                        RelativeLayout.LayoutParams.MATCH_PARENT,
			                        RelativeLayout.LayoutParams.WRAP_CONTENT);
			        parametros.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			        parametros.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			        parametros.setMargins(20, 150, 20, 2);
			        parametros.addRule(RelativeLayout.ALIGN_TOP,Layouet_PerAlgo_LblBtnReportar.getId());  
			        Layout_PerAlgo_Rela_Contenedor_Reportes.setLayoutParams(parametros);
		    	}
		    	else
		    	{
		    		Layouet_PerAlgo_LblDescripcion.setVisibility(View.GONE);
		    		Layouet_PerAlgo_LblBtnReportar.setVisibility(View.GONE);
		    		Layouet_PerAlgo_LblReportar2.setVisibility(View.VISIBLE);
		    		RelativeLayout.LayoutParams parametros = new 
			                RelativeLayout.LayoutParams(
			                        RelativeLayout.LayoutParams.MATCH_PARENT,
			                        RelativeLayout.LayoutParams.WRAP_CONTENT);
			        parametros.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			        parametros.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			        parametros.setMargins(20, 150, 20, 2);
			        parametros.addRule(RelativeLayout.ALIGN_TOP,Layouet_PerAlgo_Rela_txtBuscar.getId());  
			        Layout_PerAlgo_Rela_Contenedor_Reportes.setLayoutParams(parametros);
		    	}
		    }
		});
    	
    }

    /**
     * Found-list counterpart of OcultarEnPerdidos, with the same layout rules.
     */
    public void OcultarEnEncontrados(final boolean estado)
    {
    	runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
		    	if(estado)
		    	{
		    		Layouet_EnconAlgo_LblDescripcion.setVisibility(View.VISIBLE);
		    		Layouet_EnconAlgo_LblBtnReportar.setVisibility(View.VISIBLE);
		    		Layouet_EnconAlgo_LblReportar2.setVisibility(View.GONE);
		    		RelativeLayout.LayoutParams parametros = new 
			                RelativeLayout.LayoutParams(
			                        RelativeLayout.LayoutParams.MATCH_PARENT,
			                        RelativeLayout.LayoutParams.WRAP_CONTENT);
			        parametros.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			        parametros.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			        parametros.setMargins(20, 150, 20, 2);
			        parametros.addRule(RelativeLayout.ALIGN_TOP,Layouet_EnconAlgo_LblBtnReportar.getId());  
			        Layouet_EnconAlgo__Rela_Contenedor_Reportes.setLayoutParams(parametros);
		    	}
		    	else
		    	{
		    		Layouet_EnconAlgo_LblDescripcion.setVisibility(View.GONE);
		    		Layouet_EnconAlgo_LblBtnReportar.setVisibility(View.GONE);
		    		Layouet_EnconAlgo_LblReportar2.setVisibility(View.VISIBLE);
		    		RelativeLayout.LayoutParams parametros = new 
			                RelativeLayout.LayoutParams(
			                        RelativeLayout.LayoutParams.MATCH_PARENT,
			                        RelativeLayout.LayoutParams.WRAP_CONTENT);
			        parametros.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			        parametros.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			        parametros.setMargins(20, 150, 20, 2);
			        parametros.addRule(RelativeLayout.ALIGN_TOP,Layouet_EnconAlgo_Rela_txtBuscar.getId());  
			        Layouet_EnconAlgo__Rela_Contenedor_Reportes.setLayoutParams(parametros);
		    	}
		    }
		});
    	
    }

    public void BuscarPerdido()
    {
    	runOnUiThread(new Runnable() {

		    @Override
		    public void run() {
		    	Ult_Objeto_Perdido = Layouet_PerAlgo_txtBuscar.getText().toString();
		    	ObjPer = new Obj_Perdidos(Ult_Objeto_Perdido, Layouet_PerAlgo_Linear_Contenedor_Reportes);
		    	// Leaves an automatic search pending; EjecutarConsAutomatica clears it right after
		    	// calling this, because this runs synchronously on the UI thread.
		    	EstadoConsultaAutomatica = true;
		    	
		    	InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(Layouet_PerAlgo_BtnBuscar.getWindowToken(), 0);
		    }     	
		});
    }

    public void BuscarEncontrados()
    {
    	runOnUiThread(new Runnable() {

		    @Override
		    public void run() {
		    	Ult_Objeto_Encontrado = Layouet_EnconAlgo_txtBuscar.getText().toString();
		    	ObjEnc = new Obj_Encontrados(Ult_Objeto_Encontrado, Layouet_EnconAlgo_Linear_Contenedor_Reportes);
		    	
		    	InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(Layouet_EnconAlgo_txtBuscar.getWindowToken(), 0);
		    }     	
		});
    }

    /**
     * Crops the stored picture to 600 by 600 for each of the four profile views; nothing changes
     * while pImagenPerfil is null.
     */
    public void FotoPerfil()
    {
    	runOnUiThread(new Runnable() {

		    @Override
		    public void run() {
		    	if(pImagenPerfil!=null){
		    		Activity_Inicial_BtnPerfil_imgF.setImageBitmap(cropBitmap(main.pImagenPerfil, 600, 600));
		    		Layout_Perfil_ImgFotoF.setImageBitmap(cropBitmap(main.pImagenPerfil, 600, 600));
		    		Layout_Registro_ImgfotoF.setImageBitmap(cropBitmap(main.pImagenPerfil, 600, 600));
		    		Layout_Login_ImgFotoF.setImageBitmap(cropBitmap(main.pImagenPerfil, 600, 600));
		    	}
		    	
		    	
		    }     	
		});
    }

	/**
	 * With a token, the first image is uploaded as JPEG through mode 4; without one it stays local
	 * in pImagenPerfil and is shown at once.
	 */
	public void GrabarFotoPerfil()
	{
		runOnUiThread(new Runnable() {

		    @Override
		    public void run() {
		    	if(VObjImagen!=null){
			    	if(VObjImagen.get(0).getImagen64().length()>0){
			    		if(Token.trim().length()>0){
			    			new Obj_Registro(
			    					Token,
									"jpg",
									VObjImagen.get(0).getImagen64(),
									4);
			    		}
			    		else{
			    			main.pImagenPerfil = VObjImagen.get(0).getImagenBitmap();
			    			FotoPerfil();
			    		}
				    	
			    	}
		    	}
		    	
		    	
		    }     	
		});
	}

    protected void setFotoPerfil(Bitmap foto){
    	
    	pImagenPerfil=foto;
    }

    /**
     * Runs the pending search for the list on screen, 6 lost or 7 found; on any other screen the
     * flag stays set.
     */
    public void EjecutarConsAutomatica()
    {
    	runOnUiThread(new Runnable() {

		    @Override
		    public void run() {
		    	if(vf.getDisplayedChild()==6 && EstadoConsultaAutomatica)
		    	{
		    		BuscarPerdido();
		    		EstadoConsultaAutomatica = false;
		    	}
		    	else
		    	if(vf.getDisplayedChild()==7 && EstadoConsultaAutomatica)
		    	{
		    		BuscarEncontrados();
		    		EstadoConsultaAutomatica = false;
		    	}
		    }     	
		});
    }
  //crop img
    public static Bitmap cropBitmap(Bitmap original, int height, int width){

        // Centers original on a new RGB_565 bitmap without scaling; parameters come as height,
        // then width. Into 600 by 600: 800 by 600 keeps x 100 to 700; 400 by 400 is drawn at 100
        // to 500 with the border unpainted; 1000 by 400 keeps x 200 to 800 and is drawn at y 100
        // to 500.
        Bitmap croppedImage = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565 );
        Canvas canvas = new Canvas(croppedImage);

        Rect srcRect = new Rect(0,0,original.getWidth(),original.getHeight());
        Rect dstRect = new Rect(0,0,width,height);
        int dx=(srcRect.width() - dstRect.width())/2;
        int dy=(srcRect.height() - dstRect.height())/2;    
        srcRect.inset( Math.max(0, dx), Math.max(0, dy) );
        dstRect.inset( Math.max(0, -dx), Math.max(0, -dy) );    
        canvas.drawBitmap(original, srcRect, dstRect, null);
        return croppedImage;
    }
    /**
     * Uses the horizontal physical dpi rather than the density bucket: at xdpi 320, 10 dp gives 20
     * px; pxToDp divides by the same factor.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = main.getResources().getDisplayMetrics();
        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));       
        return px;
    }

    public int pxToDp(int px) {
        DisplayMetrics displayMetrics = main.getResources().getDisplayMetrics();
        int dp = Math.round(px / (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));       
        return dp;
    }

	/**
	 * Replaces the report container's content with a freshly inflated layout, so AdquirirID and
	 * Matricular_eventos must run before the report fields are used; it then starts a found report
	 * with ptiporeporte 1 and empties the image count and list.
	 */
	public void LoEncontrasteReportar() {
    	RelativeLayout vista = (RelativeLayout) ( (LayoutInflater) getBaseContext()
   		         .getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_reportar, null);
    	this.Layout_Reportar.removeAllViews();
    	this.Layout_Reportar.addView(vista);
		
    	AdquirirID();
		Matricular_eventos();     
		main.NombreReporte("Cuentanos que has encontrado");		
		menu(8);
		main.MatricularEventosReporte(2,"");
		main.ActivarReporte(true);
		ptiporeporte = 1;
		nroImagenes=0;
		String ta = "Fue encontrado (a) en el Aeropuerto Internacional"; 
		ta+="Ejemplo, sector Ejemplo Municipio-Departamento.";
		ta+=" Para mayor información puede comunicar al teléfono (00-0)";
		ta+=" 5550100 ext. 100 o al email objetos@aeropuerto.example ";
		ta+="Nota: a partir de la fecha inicial de recibido el objeto"; 
		ta+=" y pasado treinta (30) días, el Concesionario del Aeropuerto";
		ta+="OPERADORA S.A , no se hace responsable de dicho objeto, para lo ";
		ta+="cual su proceso a seguir es donación o destrucción.";
		// The fixed description is filled in only when the login field or CorreoUsuario contains
		// the domain tested here.
		if(this.Layout_Login_TxtUsuario.getText().toString().indexOf("aeropuerto.example")!=-1 ||this.CorreoUsuario.indexOf("aeropuerto.example")!=-1)
			main.Layout_Reportar_TxtDescripcion.setText(ta);
		VObjImagen.removeAllElements();
	}

	/**
	 * Lost counterpart of LoEncontrasteReportar, with ptiporeporte 2.
	 */
	public void LoPerdisteReportar() {
    	RelativeLayout vista = (RelativeLayout) ( (LayoutInflater) getBaseContext()
   		         .getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_reportar, null);
    	this.Layout_Reportar.removeAllViews();
    	this.Layout_Reportar.addView(vista);

		AdquirirID();
		Matricular_eventos();  
		menu(8);
		main.NombreReporte("Cuentanos que has perdido");
		main.ActivarReporte(true);
		main.MatricularEventosReporte(2,"");
		ptiporeporte = 2;
		nroImagenes=0;
		String ta = "Fue encontrado (a) en el Aeropuerto Internacional"; 
		ta+="Ejemplo, sector Ejemplo Municipio-Departamento.";
		ta+=" Para mayor información puede comunicar al teléfono (00-0)";
		ta+=" 5550100 ext. 100 o al email objetos@aeropuerto.example ";
		ta+="Nota: a partir de la fecha inicial de recibido el objeto"; 
		ta+=" y pasado treinta (30) días, el Concesionario del Aeropuerto";
		ta+="OPERADORA S.A , no se hace responsable de dicho objeto, para lo ";
		ta+="cual su proceso a seguir es donación o destrucción.";
		if(this.Layout_Login_TxtUsuario.getText().toString().indexOf("aeropuerto.example")!=-1 ||this.CorreoUsuario.indexOf("aeropuerto.example")!=-1)
			main.Layout_Reportar_TxtDescripcion.setText(ta);
		VObjImagen.removeAllElements();
	}

	/**
	 * Adds the forgotten-password form to the login container beside the existing views, rebinds,
	 * and prefills the email from the login field.
	 */
	public void RecuperarContrasena() {
		RelativeLayout vista = (RelativeLayout) ( (LayoutInflater) getBaseContext()
   		         .getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_olvidaste_contrasena, null);
    	this.Layout_Login.addView(vista);
    	
		AdquirirID();
		Matricular_eventos();  
		layout_olv_contrasenaTxtCorreo.setText(Layout_Login_TxtUsuario.getText());
		layout_olv_contrasenaBtnCancelar.setOnClickListener(new View.OnClickListener()
    	{
    		public void onClick(View v){
    			// Cancel replaces the whole login container with a new login layout and rebinds.
    			RelativeLayout vista = (RelativeLayout) ( (LayoutInflater) getBaseContext()
    		   		         .getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_login, null);
    		    	Layout_Login.removeAllViews();
    		    	Layout_Login.addView(vista);
    		    	
    				AdquirirID();
    				Matricular_eventos(); 
    		}  
    	});
		layout_olv_contrasenaBtnAceptar.setOnClickListener(new View.OnClickListener()
    	{
    		public void onClick(View v){
			    	if(layout_olv_contrasenaTxtCorreo.getText().toString().length()>5
			    			&& layout_olv_contrasenaTxtCorreo.getText().toString().indexOf("@") != -1
			    			&& layout_olv_contrasenaTxtCorreo.getText().toString().indexOf(".") != -1)
					{
						
						// Captured before the form is replaced below, so the dialog's Yes still
						// has the address; mode 3 sends it with an empty password.
						final String usuario = layout_olv_contrasenaTxtCorreo.getText().toString();
						
						AlertDialog.Builder builder = new AlertDialog.Builder(main);
						InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(layout_olv_contrasenaTxtCorreo.getWindowToken(), 0);
						builder.setMessage("¿Esta seguro?");
						builder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								new Login(usuario, "", 3);
			            }
			        	});
					        builder.setNeutralButton("No", new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int id) {
			        			main.RegresarPos();
			            }
			        });
					 
			        AlertDialog alert = builder.create();
			        alert.show();
					}
					else
					{
						main.alerta("Aviso", "Por favor ingrese un correo valido");		
					}
			    	// The login layout is restored right away in both branches, while the
			    	// confirmation dialog is still open.
			    	RelativeLayout vista = (RelativeLayout) ( (LayoutInflater) getBaseContext()
		   		         .getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_login, null);
		    	Layout_Login.removeAllViews();
		    	Layout_Login.addView(vista);
		    	
				AdquirirID();
				Matricular_eventos();
    		}  
    	});
	}

	/**
	 * Asks for confirmation, then Obj_Reporte sends reporte with mode ptipo; "No" only closes the
	 * dialog. Runs on the caller's thread, the UI thread from the Contactar button.
	 */
	public void EnviarContacto( String preporte, String ptoken, int ptipo)
	{
		final String pReporte = preporte; 
	    final String pToken = ptoken;
	    final int pTipo = ptipo;
	    AlertDialog.Builder builder = new AlertDialog.Builder(main);
	    builder.setMessage("¿Esta seguro?");
	    builder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            	new Obj_Reporte(pReporte, pToken, pTipo);
            }
        });
	    builder.setNeutralButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
        			
            }
        });
	    
        AlertDialog alert = builder.create();
        alert.show();  
    }
	/**
	 * Includes a pick still in progress, since the count rises at launch.
	 */
	public int getNroImagenes(){ return nroImagenes;  }

	/**
	 * Shows the same five-app share chooser for url as CompartirRedesSocialesObjeto, title
	 * included.
	 */
	public void AceptarCambioContrasena(final String url){
		
		runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
		    	final Titular[] datos = new Titular[] {
					      new Titular("Facebook", R.drawable.f),
					      new Titular("Twitter", R.drawable.t),
					      new Titular("Gmail", R.drawable.gmail),
					      new Titular("Instagram", R.drawable.cd),
					      new Titular("Whatsapp", R.drawable.washapp),
					    };

				    AdaptadorTitulares adaptador = new AdaptadorTitulares(main.getApplicationContext(), datos);

				    AlertDialog.Builder builder = new AlertDialog.Builder(main);

				    	    builder.setAdapter(adaptador,
				    	        new DialogInterface.OnClickListener() {
				    	            public void onClick(DialogInterface dialog, int which) {
				    	            	try { 
				    	            		Intent share = new Intent(Intent.ACTION_SEND);
						    	        		share.setType("text/plain");
							    	        	switch(which)
				    	            		{	            		
							    	    		case 0:
							    	    		share.setPackage("com.facebook.katana");	
								    	    		share.putExtra(Intent.EXTRA_TEXT, url);            		
								    	    	
								    	        	break;
								    	    	case 1:
								    	    		share.setPackage("com.twitter.android");
									    	    	share.putExtra(Intent.EXTRA_TEXT, url);
									    	    break;
									    	    case 2: 
									    	    	share.setPackage("com.google.android.gm");	
									    	    	share.putExtra(Intent.EXTRA_TEXT, url);    	
									    	    break;
									    	    case 3:      	    		
									    	    	//Instagram
									    	    	share.putExtra(Intent.EXTRA_TEXT, url); 
									    	    	share.setPackage("com.instagram.android");
									    	    	
								    	        break;
							    	    		case 4:
							    	    			//Whatsapp
							    	    			share.putExtra(Intent.EXTRA_TEXT, url);
										    		share.setPackage("com.whatsapp");
							        		break;
							    	    			
				    	            		}
						    	        	startActivity(share);
				    	            	}
				    	            	catch (Exception e) 
				    	            	{ 			
				    	            		alerta("Aviso","esta aplicación debe estar instalada en tu equipo");
				    	            	}
				    	            }

				    	        }
				    	    );
				    	    builder.setTitle("Seleccione la app con la que quiere compartir la descripcion del objeto");
				    	    AlertDialog alert = builder.create();
				    	    
				    	    alert.show();
		    	
		    }
		});
	}
}
