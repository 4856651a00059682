/*
 * Stores and reads two per-user values, a session string and a menu number, in one private
 * SharedPreferences file that every instance built on the same context reads and writes.
 */
package co.nordelia;

import android.content.Context;
import android.content.SharedPreferences;

public class Configuracion {

	private Context mContext;
	private final String SHARED_PREFS_FILE = "HMPrefs";
	private final String KEY_SESION = "sesion";
	private final String KEY_MENU = "menu";
	
	public Configuracion(Context context) {
		mContext = context;
	}
	
	private SharedPreferences getSettings() {
	        return mContext.getSharedPreferences(SHARED_PREFS_FILE, Context.MODE_PRIVATE);
	}
	
	public String getUserSesion() {
        // Returns null when no session has been saved yet.
        return getSettings().getString(KEY_SESION, null);
	}
	
	
	public Integer getUserMenu() {
        // Returns 0 when no menu value has been saved yet.
        return getSettings().getInt(KEY_MENU,0);
	}
	

    public void setUserSesion(String sesion) {                 
        final SharedPreferences.Editor editor = getSettings().edit();
        
        editor.putString(KEY_SESION,sesion);
        // commit writes synchronously; its boolean success result is ignored here and in
        // setUserMenu.
        editor.commit();
    }
    
    
    public void setUserMenu(Integer menu) {                 
        final SharedPreferences.Editor editor = getSettings().edit();
        
        editor.putInt(KEY_MENU,menu);
        editor.commit();
    }
}
