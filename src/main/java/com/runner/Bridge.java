/*
 * Exposed to the page's JavaScript as a WebView interface. exec parses the argument text as a JSON
 * array, picks a helper by service name and returns that helper's string result. Each helper is
 * created once with the Bridge, so its state lasts across calls from the page. Any exception,
 * including unparsable arguments, is reported to the page's handleException through
 * app.aSyncReturn, and exec then returns null.
 */
package com.runner;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.plugin.GCM.PushPlugin;

import org.json.JSONArray;
import org.json.JSONException;

public class Bridge {
	private Database database = new Database();
	private FirebaseDatabaseUtils fbUtils = new FirebaseDatabaseUtils();
	private FunctionsUtils fcUtils = new FunctionsUtils();
	private NetworkUtils nUtils = new NetworkUtils();
	private FileUtils fUtils = new FileUtils();
	private AuthUtils authUtils = new AuthUtils();
	private PinpadUtils pUtils = new PinpadUtils();
	private WirelessUtils wUtils = new WirelessUtils();
	private BarcodeUtils bUtils = new BarcodeUtils();
	private CameraUtils cUtils = new CameraUtils();
	/**
	 * Reads app.contexto when the Bridge is built, so that context must already be set at
	 * construction time.
	 */
	private LocationUtils lUtils = new LocationUtils(app.contexto);
	private PushPlugin pushPlugin = new PushPlugin();
	private Utils utils = new Utils();
	private GeoFireUtils geoFireUtils = new GeoFireUtils();
	private TrackerUtils trackerUtils = new TrackerUtils();

	// Classes de acordo com os dispositivos
	private A920Utils a920Utils;


	/**
	 * If the device helper fails to build, the error is logged and the field stays null. A later
	 * A920Utils call then fails with "Dispositivo não suportado".
	 */
	public Bridge() {
		try {
			a920Utils = new A920Utils();
		} catch (Exception ex){
			Log.d("A920", "Erro ao inicializar o dispositivo " + "A920" + " " + ex.getMessage());
		}
	}
	
	@JavascriptInterface
	  public String exec(String service, String action, String sArgs) throws JSONException {
		  
		  try {
			JSONArray args = new JSONArray(sArgs);
			
			 if (service.equals("Database")){
				 return database.execute(action, args);
			}
			  
			else if (service.equals("FunctionsUtils")) {
				return fcUtils.execute(action, args);
			}
			
			else if (service.equals("FirebaseDatabaseUtils")) {
				return fbUtils.execute(action, args);
			}
			
			else if (service.equals("AuthUtils")) {
				return authUtils.execute(action, args);
			}
			 
			 else if (service.equals("NetworkUtils")) {
				 return nUtils.execute(action, args);
			 }
			 
			  else if (service.equals("WirelessUtils")) {
				return wUtils.execute(action, args);
			}
			  
			  else if (service.equals("FileUtils")) {
					return fUtils.execute(action, args);
				}
			  
			  else if (service.equals("PinpadUtils")) {
					return pUtils.execute(action, args);
				}
			  
			  else if(service.equals("LocationUtils")){
				  return lUtils.execute(action, args);
			  }
			  
			  else if(service.equals("PushPlugin")){
				  return pushPlugin.execute(action, args);
			  }
			  
			  else if(service.equals("BarcodeUtils")){
				return bUtils.execute(action, args);
			  }

			  else if (service.equals("App")) {
				  if(action.equals("exit")) {
					  ((Activity) app.contexto).finish();
					  // finish() is called first, and then the process is killed outright.
					  android.os.Process.killProcess(android.os.Process.myPid());
				  }

				  else if(action.equals("goBack")){
					  app.goBack();
				  }
			  }

			  else if (service.equals("CameraUtils")){
				  // The camera helper's result is discarded, so the page always gets null from
				  // this branch.
				  cUtils.execute(action,args);
			  }

			  else if(service.equals("Utils")){
				  return utils.execute(action, args);
			  }

			  else if (service.equals("GeoFireUtils")){
				  return geoFireUtils.execute(action, args);
			  }

			  else if (service.equals("TrackerUtils")){
				  return trackerUtils.execute(action, args);
			  }

			  else if (service.equals("A920Utils")) {
				  if (a920Utils == null) throw new Exception("Dispositivo não suportado");

				  return a920Utils.execute(action, args);
			  }

		} catch (Exception e) {
			// Built as [message, service, action], so the page's handler can tell which call
			// failed.
			JSONArray params = new JSONArray();

			// Passa a mensagem de erro
			params.put(0,e.getMessage());
			// Recebe o serviço chamado
			params.put(1,service);
			// Recebe a ação chamada
			params.put(2,action);

			// The return is asynchronous: the page learns of the failure through handleException,
			// not through exec's return value.
			app.aSyncReturn(app.getJSONTargetReturn("{00000000-0000-0000-0000-000000000000}", "handleException", params));
		}
		return null;
	  } 
}
