/*
 * Hosts one WebView that loads a bundled HTML page and links it to native features through a
 * JavaScript interface, native alert and confirm dialogs, and results from other activities.
 * Static fields hold the activity, its WebView and the callback names and references that
 * onActivityResult reads; they must be set before a camera, file chooser, barcode or card scan
 * activity returns. Results go back to the page by loading javascript: URLs, mostly through
 * executeJsOnWebView, which posts to the WebView so it can be called from any thread. The status
 * flag is false between onStart or onResume and the next onPause, onStop or onDestroy.
 */
package com.runner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.dralenor.jana.R;

import io.card.payment.CreditCard;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
public class app extends Activity {
    
    public static Handler mHandler;
	// Set to this activity in onCreate and used by the dialog builders and WirelessUtils to start
	// activities, so it is null until the first onCreate has run.
	public static Context contexto;
    public static String reqId;
    public static String FormReference;
    public static String Camfail;
    public static String Camsucess;
    public static String Chooserfail;
    public static String ChooserSucess;
    public static String ChooserFormGuid;
    public static String Imagereference;
    public static String BarcodeFormGUID;
    public static String BarcodeFuncSucess;
    public static String BarcodeFuncError;
    // Holds the card scan callback: the winTarget, onSuccess and onError names and their parameter
    // arrays, starting from getDefaultJSONExtra in onCreate. onResume also reads
    // startedFromNotification from it.
    public static JSONObject Extra;
    public static String valor = "";
    // True while the activity is paused, stopped or destroyed, and false from onStart and onResume
    // on.
    public static boolean status = false;
    
    Intent i;
    
    public static InputMethodManager imm;

    // Static so the static helpers below can reach the single WebView; it is null until onCreate
    // assigns it.
    private static WebView appView;

    // Request codes are matched in onActivityResult. All ten (0, 1, 16 to 20, 445, 558, 49374)
    // differ, and a new code must not reuse any of them.
    public static final int REQUEST_CHECK_SETTINGS = 1;

	private static final int SCAN_REQUEST = 558;

    private static final int CAMERA_IMAGE = 17;
    private static final int CAMERA_IMAGEM_FROM_FIELD = 19;
    private static final int CAMERA_IMAGEM_FROM_FIELD_GALERY = 20;
    
    private static final int CAPTURE_IMAGE_CAPTURE_CODE = 0;

    public static final int APP_ICON = R.string.icon;
    private static final int BARCODE = 49374;
    // JPEG quality, from 0 to 100, used each time a photo is re-encoded or rotated.
    public static int imageQuality = 100; //Image Quality Full.
    
    
    // Set to 1 when the settings check activity returns, whatever its result; volatile so another
    // thread polling it sees the change.
    public static volatile int GPS_FLAGS;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Android only accepts requestWindowFeature before setContentView, so this order must
        // stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WebView.setWebContentsDebuggingEnabled(true);
        setContentView(R.layout.main);
        
        appView = findViewById(R.id.webview1);
        appView.setWebChromeClient(new WebChromeClient() {
            // Returning true tells the WebView the dialog is handled. The JsResult must then be
            // completed, here by cancel on OK, or the page stays blocked on the alert.
            public boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult result)
            {
                new AlertDialog.Builder((Activity)contexto)
                .setMessage(message).setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                           result.cancel();
                    }
                })
                .show();
                return true;
            };
    
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final android.webkit.JsResult result)
            {
                new AlertDialog.Builder((Activity)contexto)
                .setMessage(message).setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        result.confirm();
                    }
                })
               .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        result.cancel();
                    }
                })
               .show();
                return true;
            };
        });
        
        appView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        
        appView.getSettings().setBuiltInZoomControls(true);
        appView.getSettings().setDatabaseEnabled(true);
        appView.getSettings().setDisplayZoomControls(false);
        // Setting any WebViewClient keeps link navigation inside this WebView instead of handing
        // it to an external browser.
        appView.setWebViewClient(new WebViewClient() {
        
        
        });
        appView.getSettings().setJavaScriptEnabled(true);
        appView.getSettings().setAllowFileAccessFromFileURLs(false);
        appView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        
        try{
    		if (savedInstanceState != null) {
    			// Clearing the bundle before super.onCreate leaves the framework no saved view
    			// state to restore.
    			savedInstanceState.clear();
    		}

            mHandler = new Handler();
    	}
    	catch(Exception e){
    		
    	}
        
        super.onCreate(savedInstanceState);
        
        
        // The dialog builders cast contexto, so this must be set before the page can raise an
        // alert; the page only loads further down.
        contexto = this;
        
        imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        
        Bridge bridge = new Bridge();
        // The page reaches the Bridge object under the global name Bridge.
        appView.addJavascriptInterface(bridge, "Bridge");
        
        
		try {
						
		   // If parsing fails, Extra stays null, and later reads of it in onResume or the card
		   // scan branch would throw.
		   Extra = new JSONObject(getDefaultJSONExtra()); 
		   	   
		} catch (JSONException e) {
		    Log.d("DraleNor" , "Erro ao inicilizar o JSON\n" +e.getMessage());
		}
		
		// The page loads last, after the bridge and Extra exist, so its first scripts can use
		// both.
		appView.loadUrl("file:///android_asset/www/index.html");
		

    }
    
    @Override
    public void onBackPressed() {
        // Back never finishes the activity here; the page's backbutton function decides, and may
        // call goBack.
        appView.loadUrl("javascript:backbutton();");
    }
    
    // Runs on the WebView's thread. Without history the page's closeApp is called instead of
    // stepping back.
    public static void goBack(){
        appView.post(new Runnable() {
			@Override
            public void run() {
				if (appView.canGoBack()) {
					appView.goBack();					
				} else {					
					appView.loadUrl("javascript:closeApp();");					
				}
            }
        });
    }
    
	@Override
	public void onDestroy() {
        // Marks the activity inactive before the WebView's cache, history and page are dropped.
        status = true;
        appView.clearCache(true);
        appView.clearHistory();
        appView.loadUrl("about:blank");
		super.onDestroy();
	}

    @Override
    protected void onStart() {
    	status = false;
        super.onStart();
    }

    @Override
    protected void onStop() {
    	status = true;
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    public void onPause() {
    	status = true;
        super.onPause();
    }
    
    @Override
    public void onResume() {
    	status = false;
		try {
			// The default Extra has no startedFromNotification key, so getBoolean throws and the
			// empty catch skips the call.
			if (Extra.getBoolean("startedFromNotification")){
				Utils.returnNotificationRule();
			}
		} catch (JSONException e) {
		}
		super.onResume();
    }

    @SuppressLint("NewApi")
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cases choose by requestCode alone; resultCode is only passed to super, so a cancelled
        // activity takes the same case as a finished one.
        switch (requestCode) {
            case CAPTURE_IMAGE_CAPTURE_CODE:
                // Code 0 always shows the Cancelado toast, whatever data came back.
                Toast.makeText(this, "Cancelado", Toast.LENGTH_LONG).show();
                break;
	    	case REQUEST_CHECK_SETTINGS:
	            GPS_FLAGS = 1;
	            break;
            case FILE_SELECT_CODE:
                if (data != null) {
                    Uri uri = data.getData();
                    String path = FileUtils.getPath(contexto, uri);
                    // The arguments are joined with commas into one quoted string, with an empty
                    // third field. For example S, F, G and P give GetFileChooser("S,F,,G,P").
                    appView.loadUrl("javascript:GetFileChooser(\""+ChooserSucess+","+Chooserfail+",," + ChooserFormGuid + "," + path  + "\")");
                }
                break;
            case CAMERA_CAPTURE:
                {
            		// The photo is expected at the external storage root under nomeImagem and is
            		// rewritten in place.
            		File root = Environment.getExternalStorageDirectory();
			        File fImage = new File(root, nomeImagem);
		
			        if (fImage.exists()){
				        Bitmap bitmap = BitmapFactory.decodeFile(fImage.getAbsolutePath());
				        try {
				            ExifInterface exif = new ExifInterface(fImage.getAbsolutePath());
				            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		
		                    // Rotated photos are redrawn upright; the default case still
		                    // re-encodes the photo so it carries imageQuality.
		                    switch (orientation) {
		                       case ExifInterface.ORIENTATION_ROTATE_270:
		                           // Rotate 270 Degrees
		                           rotateImage(fImage, bitmap, 270f);
		                           break;
		                       case ExifInterface.ORIENTATION_ROTATE_180:
		                           // Rotate 180 Degrees
		                           rotateImage(fImage, bitmap, 180f);
		                           break;
		                       case ExifInterface.ORIENTATION_ROTATE_90:
		                           // Rotate 90 Degrees
		                           rotateImage(fImage, bitmap, 90f);
		                           break;
		                       default:
		                    	   OutputStream out = new FileOutputStream(fImage.getAbsolutePath());
		                    	   bitmap.compress(Bitmap.CompressFormat.JPEG, imageQuality, out);
		                    	   out.close();
		                           break;
		                    }
			            }	            
			            catch (Exception e){
			                Log.e("CameraUtils", e.toString());
			            }
			            
			            // This sits after the catch, so the page is told the path even when
			            // decoding or rewriting failed.
			            executeJsOnWebView("javascript:CameraImage(\""+Camsucess+","+Camfail+","+FormReference+","+fImage.getAbsolutePath()+"\")");
			        }   
                }
                break;
            case CONFIRM_RETURN:
                // Concatenating null gives the text null, so the page receives
                // showconfirmreturn("null").
                appView.loadUrl("javascript:showconfirmreturn(\"" + null + "\")");
                break;
        
            // Gallery pick: the chosen image is copied as MKR_ plus its name to the external
            // storage root, and that copy is what the page receives.
            case CAMERA_IMAGE:
                if (data != null) {
                    Uri selectedImageUri = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA };
                    CursorLoader loader = new CursorLoader(this, selectedImageUri, filePathColumn, null, null, null);
                    // A provider without a file path in its data column gives no image.
                    String selectedImagePath = dataPath(loader.loadInBackground());
                    if (selectedImagePath == null)
                        break;
                    File fImage = new File(selectedImagePath);
                    
    
                    if (fImage.exists()) {
                        Bitmap bitmap = BitmapFactory.decodeFile(fImage.getAbsolutePath());
                        File file = new File (Environment.getExternalStorageDirectory().getPath() + "/" + "MKR_" + fImage.getName());
                        try{
                        	file.createNewFile();
                        	file.setWritable(true);
                            file.setReadable(true);
                        } catch (Exception ex) {
                            Log.e("CameraUtils", ex.toString());
                        }
                        
                        
                        // Opening this stream empties the copy. In the rotated cases rotateImage
                        // writes the copy through its own stream, and this one closes with nothing
                        // written.
                        try (OutputStream out = new FileOutputStream(file)){
                            
                            ExifInterface exif = new ExifInterface(fImage.getAbsolutePath());
                            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
    
                            switch (orientation) {
                               case ExifInterface.ORIENTATION_ROTATE_270:
                                   // Rotate 270 Degrees
                                   rotateImage(file, bitmap, 270f);
                                   break;
                               case ExifInterface.ORIENTATION_ROTATE_180:
                                   // Rotate 180 Degrees
                                   rotateImage(file, bitmap, 180f);
                                   break;
                               case ExifInterface.ORIENTATION_ROTATE_90:
                                   // Rotate 90 Degrees
                                   rotateImage(file, bitmap, 90f);
                                   break;
                               default:
                            	   bitmap.compress(Bitmap.CompressFormat.JPEG, imageQuality, out);
                                   break;
                            }
                            appView.loadUrl("javascript:CameraImage(\""+Camsucess+","+Camfail+","+FormReference+","+file.getAbsolutePath()+"\")");
                        } catch (Exception e) {
                            Log.e("CameraUtils", e.toString());
                        }
                    }
                }
                break;
    
            // The camera photo is passed on without re-encoding; a File concatenates as its path.
            case CAMERA_IMAGEM_FROM_FIELD:
                super.onActivityResult(requestCode, resultCode, data);
                File root = Environment.getExternalStorageDirectory();
			    File fImage = new File(root, nomeImagem);
	
			    if (fImage.exists()){
				    appView.loadUrl("javascript:CameraImageFromField(\""+Imagereference + "," + FormReference + "," + fImage+ "\")");
			    }
            	break;
            // Unlike CAMERA_IMAGE, the gallery image's own path is passed on, with no copy or
            // rotation.
            case CAMERA_IMAGEM_FROM_FIELD_GALERY:
                if (data != null) {
                    Uri selectedImageUri = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA };
                    CursorLoader loader = new CursorLoader(this, selectedImageUri, filePathColumn, null, null, null);
                    String selectedImagePath = dataPath(loader.loadInBackground());
                    if (selectedImagePath == null)
                        break;
                    appView.loadUrl("javascript:CameraImageFromField(\""+Imagereference + "," + FormReference + "," + selectedImagePath+ "\")");
                }
                break;
            case BARCODE:
                try {
                	JSONArray args = new JSONArray();
                	// A cancelled scan gives no data, and the error function is then called with
                	// an empty argument array.
                	if (data == null) {
                		// A cancelled scan gives no data, and the page hears it through its error function.
                		aSyncReturn(getJSONTargetReturn(FormReference, BarcodeFuncError, args));
                		break;
                	}
                	// On success the array holds one element, the SCAN_RESULT text.
                	args.put(data.getStringExtra("SCAN_RESULT"));
                	aSyncReturn(getJSONTargetReturn(FormReference, BarcodeFuncSucess, args));
				} catch (Exception e) {
					
				}
                break;
        }
    
        // Code 558 has no case in the switch above, so card scans are handled only here.
        if (requestCode == SCAN_REQUEST) {
            if (data != null && data.hasExtra("io.card.payment.scanResult")) {
                CreditCard scanResult = data.getParcelableExtra("io.card.payment.scanResult");
                // The card fields are built into JSON text that is passed as a single string; the
                // expiry is month and year joined by a slash.
                String resultDisplayStr = "{\"number\" : \"" + scanResult.cardNumber + "\"";
                resultDisplayStr += ", \"numberMask\": \"" + scanResult.getRedactedCardNumber() + "\"";
                resultDisplayStr += ", \"name\": \"" + scanResult.cardholderName + "\"";
                resultDisplayStr += ", \"expiryDate\": \"" + scanResult.expiryMonth + "/" + scanResult.expiryYear + "\"";
                resultDisplayStr += ", \"cvv\": \"" + scanResult.cvv + "\"";
                resultDisplayStr += "}";
                try {
                	// The default onSuccess is empty, so no callback runs until something fills in
                	// Extra.
                	if (!Extra.getString("onSuccess").equals("")){
                		// put replaces slot 0 of the array held in Extra itself, so the value
                		// stays there for the next scan.
                		Extra.getJSONArray("onSuccessParams").put(0, resultDisplayStr);                        	
                		JSONObject r = getJSONTargetReturn(Extra.getString("winTarget"), Extra.getString("onSuccess"), Extra.getJSONArray("onSuccessParams"));
                			aSyncReturn(r);
                	}						
				} catch (JSONException e) {
					e.printStackTrace();
				}
            } else {
                try {
					if (!Extra.getString("onError").equals("")){
						// On a cancelled or empty scan, slot 0 of onErrorParams becomes the text
						// {}.
						Extra.getJSONArray("onErrorParams").put(0, "{}");                        	
                		aSyncReturn(getJSONTargetReturn(Extra.getString("winTarget"), Extra.getString("onError"), Extra.getJSONArray("onErrorParams")));
					}					
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }
        }
    }
    
    // Joins the rule and the variables with commas. For example rule R, variables a and b, and
    // reference F give showconfirmreturn("R,a,b","F").
    public static void executeshowalert(String rule, String[] variaveis, String FormReference){
        String vars = "";
        for (int cont=0;cont<variaveis.length;cont++){
            vars += "," + variaveis[cont];
        }
        executeJsOnWebView("javascript:showconfirmreturn(\"" + rule + vars + "\",\"" + FormReference + "\")");
    }
    
    @Deprecated
    public static void executeReturnToWeb(String reason, String reqId, String returnData){
        if (reqId != null && !reqId.isEmpty() ){
            String jsScriptLine = "javascript:executeRequestReturn(\"";
            jsScriptLine += ((reason==null || reason.isEmpty())?"-1":reason) + "," + reqId;
            if ( returnData != null && !returnData.isEmpty() ) {
                jsScriptLine += "," + returnData;
            }
            jsScriptLine += "\")";
            executeJsOnWebView(jsScriptLine);
        }
    }  
    
    public static void aSyncReturn(JSONObject jsonReturn) {
        // The object's JSON text is inserted as a literal, giving
        // execFuncOnTarget({"winTarget":...,"funName":...,"funArgs":[...]}).
        executeJsOnWebView("javascript:execFuncOnTarget("+ jsonReturn + ")");
    }
    
    public static void executeJsOnWebView(final String js)   {
        // post queues the load on the WebView's thread, so background threads can call this once
        // onCreate has set appView.
        appView.post(new Runnable() {
            @Override
            public void run() {
                appView.loadUrl(js);
            }
        });
    }
    
    /** The file path in the DATA column of a query's first row, or null when it has none; closes the cursor. */
    static String dataPath(Cursor cursor) {
        if (cursor == null)
            return null;
        int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        // getColumnIndex gives -1 when the provider has no DATA column, and moveToFirst gives
        // false for an empty result; either case yields null.
        String path = columnIndex > -1 && cursor.moveToFirst() ? cursor.getString(columnIndex) : null;
        cursor.close();
        return path;
    }

    // Redraws the bitmap turned by the angle with filtering; a 90 or 270 turn swaps width and
    // height. The result overwrites fImage, and any write failure is ignored.
    public static void rotateImage(File fImage, Bitmap bitmap, float angle) 
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth() , bitmap.getHeight(), matrix, true);

        try (OutputStream out = new FileOutputStream(fImage))
        {
            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, imageQuality, out);
            out.flush();
        } catch (Exception e) {
        
        }
    }
    
    // Every name and array starts empty, so card scan callbacks are skipped until the callback
    // fields are filled in.
    private static String getDefaultJSONExtra() {
		return "{\"winTarget\"        : \"\", \"onSuccess\"        : \"\", \"onSuccessParams\"  :   [], \"onError\"          : \"\", \"onErrorParams\"    :   []  }";
	}
    
    // Builds the object that aSyncReturn hands to the page's execFuncOnTarget: the target, the
    // function name and its argument array.
    public static JSONObject getJSONTargetReturn(String winTarget, String funName, JSONArray funArgs) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("winTarget", winTarget);
		json.put("funName", funName);
		json.put("funArgs", funArgs);		
		return json;
	}
    
	// Name of the camera photo under the external storage root, read by the CAMERA_CAPTURE and
	// CAMERA_IMAGEM_FROM_FIELD cases. It must be set before the camera activity returns.
	static String nomeImagem = "";
	static Uri initialURI;
    private final static int FILE_SELECT_CODE = 445;
	private final static int CAMERA_CAPTURE = 16;
	private static final int CONFIRM_RETURN = 18;
}
