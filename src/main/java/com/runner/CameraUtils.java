/*
 * Turns string actions from a JSON argument array into Android activity launches: taking a photo,
 * picking one from the gallery, or scanning a payment card with card.io. Each path first stores
 * callbacks and references in static fields on app, then starts an activity through app.contexto
 * under one of the request codes declared here. The result comes back later through
 * startActivityForResult, so those fields must be set before the launch. The camera paths also
 * store a timestamped file name and an output Uri in app before starting the camera.
 */
package com.runner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import io.card.payment.CardIOActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressLint("NewApi")
public class CameraUtils extends app {
	/**
	 * Request codes tell the result handler which flow a result belongs to: 16 and 17 for the
	 * plain open flow, 19 and 20 for sendImage, which is the only flow that also sets
	 * app.Imagereference.
	 */
	private static final int CAPTURE_IMAGE_CAPTURE_CODE = 16;
	private static final int CAPTURE_IMAGE_CAPTURE_CODE_FROM_FIELD = 19;
	private static final int SELECT_FILE = 17;	
	private static final int SELECT_FILE_FROM_FIELD = 20;
	
	private static final String IMAGE_DIRECTORY_NAME = "Hello Camera";
	private static final String destinationimagem = "";
	
	/**
	 * Tags the result of the card.io scan started by openCardReader.
	 */
	private static final int SCAN_REQUEST = 558;
	
	/**
	 * For "open", args are [success, fail, quality, formReference, options]. Only quality has a
	 * fallback, so a missing index throws JSONException out of execute. Every branch returns null.
	 */
	public Object execute(String action, JSONArray args) throws JSONException
	{
		if (action.equals("open")) {
			String sucess = args.get(0).toString();
			String fail   = args.get(1).toString();
			int quality = 100;
			try {
				// Any value that is not an int, e.g. "high" or "80.5", leaves quality at 100.
				quality =  Integer.parseInt(args.get(2).toString());
			} catch(Exception e) {}
			String formreference = args.get(3).toString();
			String options = args.get(4).toString();
			
			app.Camsucess    = sucess;
			app.Camfail      = fail;
			app.imageQuality = quality;
			app.FormReference = formreference;
			
			// "0", or the JavaScript literals "null" and "undefined", show the chooser dialog. "1"
			// goes straight to the camera and "2" straight to the gallery. Any other value stores
			// the fields above and starts nothing.
			if(options.equals("null") || options.equals("undefined") || options.equals("0")) {
				selectImage();
			} else if (options.equals("1")) {
				File dir = Environment.getExternalStorageDirectory();
				// The name is "JPEG_" plus yyyyMMdd_HHmmss plus "_.jpg", so two captures within
				// the same second get the same name.
				String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
				String imageFileName = "JPEG_" + timeStamp + "_";
				app.nomeImagem = imageFileName + ".jpg";
				File image = new File(dir, nomeImagem);
				// The Uri goes to the camera as EXTRA_OUTPUT and is kept in app.initialURI so the
				// file can be found once the activity returns.
				app.initialURI = Uri.fromFile(image); 
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, app.initialURI);
				((Activity)app.contexto).startActivityForResult(intent, CAPTURE_IMAGE_CAPTURE_CODE);
			} else if (options.equals("2")) {
				Intent intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType("image/*");
				((Activity)app.contexto).startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
			}
		}
		else if (action.equals("sendImage")) {
			// For "sendImage", args are [imageReference, formReference], passed on to sendImage.
			String imagereference = args.get(0).toString();
			String formreference = args.get(1).toString();
			sendImage(imagereference,formreference);
		}	else if (action.equals("scanCard")) {
			// The callbacks are stored in app.Extra before the scanner starts. The params at
			// indices 2 and 4 are stored as raw JSON values, not strings.
			app.Extra.put("winTarget", args.get(0).toString());
			app.Extra.put("onSuccess", args.get(1).toString());
			app.Extra.put("onSuccessParams", args.get(2));
			app.Extra.put("onError", args.get(3).toString());
			app.Extra.put("onErrorParams", args.get(4));
			openCardReader();
		}
		return null;
	}
	
	/**
	 * Starts the camera under request code 16 without EXTRA_OUTPUT, and without setting the
	 * callbacks or initialURI that the "open" action sets.
	 */
	public void open() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		((Activity)app.contexto).startActivityForResult(intent, CAPTURE_IMAGE_CAPTURE_CODE);		
	}
	
	/**
	 * Tapping "Câmera" does what option "1" does. Any other item, i.e. "Galeria", does what option
	 * "2" does.
	 */
	private void selectImage() {
		final CharSequence[] items = { "Câmera", "Galeria"};
		AlertDialog.Builder builder = new AlertDialog.Builder(app.contexto);
		builder.setTitle("Obter Imagem");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@SuppressWarnings("null")
			public void onClick(DialogInterface dialog, int item) {
				if (items[item].equals("Câmera")) {
					File dir = Environment.getExternalStorageDirectory();
					String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
					String imageFileName = "JPEG_" + timeStamp + "_";
					app.nomeImagem = imageFileName + ".jpg";
					File image = new File(dir, app.nomeImagem);
					app.initialURI = Uri.fromFile(image); 
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, app.initialURI);
					((Activity)app.contexto).startActivityForResult(intent, CAPTURE_IMAGE_CAPTURE_CODE);
				} else {
					Intent intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					intent.setType("image/*");
					((Activity)app.contexto).startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
				}
			}
		});
		builder.show();
	}
	
	/**
	 * Shows the same dialog as selectImage, but each branch stores photo and form in app before
	 * launching and uses codes 19 and 20. Camsucess, Camfail and imageQuality stay as the last
	 * "open" action set them.
	 */
	public void sendImage(final String photo, final String form) {
		final CharSequence[] items = { "Câmera", "Galeria"};
		AlertDialog.Builder builder = new AlertDialog.Builder(app.contexto);
		builder.setTitle("Obter Imagem");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@SuppressWarnings("null")
			public void onClick(DialogInterface dialog, int item) {
				if (items[item].equals("Câmera")) {
					app.FormReference = form;
					app.Imagereference= photo;
					File dir = Environment.getExternalStorageDirectory();
					String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
					String imageFileName = "JPEG_" + timeStamp + "_";
					app.nomeImagem = imageFileName + ".jpg";
					File image = new File(dir, app.nomeImagem);
					app.initialURI = Uri.fromFile(image); 
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, app.initialURI);
					((Activity)app.contexto).startActivityForResult(intent, CAPTURE_IMAGE_CAPTURE_CODE_FROM_FIELD);
				} else {
					Intent intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					app.Imagereference= photo;
					app.FormReference = form;
					intent.setType("image/*");
					((Activity)app.contexto).startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE_FROM_FIELD);
				}
			}
		});
		builder.show();
	}
	
	/**
	 * Configures card.io to require expiry, cardholder name and CVV but not postal code, to
	 * suppress manual entry, to hide its logo, and to use the pt_BR locale.
	 */
	private void openCardReader() throws JSONException {
		Intent scanIntent = new Intent(app.contexto, CardIOActivity.class);
		scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
		scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);
		scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CARDHOLDER_NAME, true);
		scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, true);
		scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, true);
		scanIntent.putExtra(CardIOActivity.EXTRA_USE_CARDIO_LOGO, false);
		scanIntent.putExtra("io.card.payment.noCamera", false);
		scanIntent.putExtra(CardIOActivity.EXTRA_HIDE_CARDIO_LOGO, true);
		scanIntent.putExtra(CardIOActivity.EXTRA_LANGUAGE_OR_LOCALE, "pt_BR");
		((Activity)app.contexto).startActivityForResult(scanIntent, SCAN_REQUEST);
	}
	
}
