package com.runner;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.json.JSONArray;

/**
 * Client for a line-based text protocol over one TCP socket. A reply spans several lines and ends
 * at the line that holds the 999-999 code.
 */
public class PinpadUtils {
	private String onErrorFunc;
	private String onSuccessFunc;
	private Socket clientSocket = null;
	private PrintWriter out = null;
	private BufferedReader in = null;
	private boolean isFinished = false;

    public PinpadUtils() {
    }

	/**
	 * Every exception comes back as its message text instead of a throw. An unknown action returns
	 * a "not found" text.
	 */
	public String execute(String action, JSONArray args){
		try
		{
			if(action.equals("connection")){
				String serverIP = args.getString(0);
				String serverPORT = args.getString(1);
				return connection(serverIP,Integer.parseInt(serverPORT));
			}
			else if(action.equals("verifyConnection")){
				return verifyConnection();
			}
			else if(action.equals("disConnect")){
				return disConnect();
			}
			else if(action.equals("sendMessage")){
				String message = args.getString(0);
				return sendMessage(message);
			}
			else if(action.equals("awaitingResponse")){
				onSuccessFunc = args.getString(0);
				onErrorFunc = args.getString(1);
				awaitingResponse();
				return "NO_RESULT";
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return e.getMessage();
		}

		return "Action '"+action+"' not found!";
	}

	public boolean isSynch(String action) {
		return true;
	}

	public String connection(String serverIP, int serverPort) {
		String retorno = "0";
		try{

			// A socket is created when there is none, the kept one is closed (after disConnect) or it
			// never connected (a failed connect); otherwise it is reused and only the handshake is repeated.
			// The connect timeout is 1000 ms, and a failed connect returns "0".
			if(clientSocket == null || clientSocket.isClosed() || !clientSocket.isConnected()){
				clientSocket = new Socket();
				clientSocket.connect(new InetSocketAddress(serverIP, serverPort), 1000);
			}

			retorno = verifyConnection();
		}
		catch (IOException e) 
		{
		}
		return retorno;
	}

	public String verifyConnection() {
		String retorno = "0";
		try 
		{
			if(clientSocket.isConnected()){
				// Reader and writer are rebuilt on every check. Autoflush sends each println at
				// once.
				out = new PrintWriter(clientSocket.getOutputStream(), true);
				in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
				if(verifyClient20())
					retorno = "1";
			}

		} 
		catch (IOException e) 
		{
		}
		return retorno;
	}

	public String disConnect(){
		String retorno = "0";
		try 
		{
			clientSocket.close();
			retorno = "1";
		} 
		catch (IOException e) 
		{
		}
		return retorno;
	}

	public boolean verifyClient20() {
		boolean ativado = false;
		// The last field uses the 999-999 code, which is also where readResponse stops reading.
		String msg = "000-000 = ATV\r\n001-000 = 1\r\n999-999 = 0";

		if(!sendMessage(msg).isEmpty())
			ativado = true;

		return ativado;
	}

	public String sendMessage(String message) {
		String resposta = ""; 
		try {

			out.println(message);
			String lendo = in.readLine();
			resposta = readResponse(lendo);
		} catch (IOException ex) {
			System.out.println(ex.getMessage());
		}
		return resposta;
	}
	
	/**
	 * Splits on "=" and returns the piece after the one equal to campoAVerificar, or "" if none
	 * matches. Pieces keep their spaces: "001-000 = 1" splits into "001-000 " and " 1".
	 */
	public String verificaPagamentoFinalizado(String campoAVerificar, String retorno){
		String[] dividido = retorno.split("=", -1);
		String resultadoTransacao = "";
		
		for(int i = 0; i<dividido.length; i++){
			if(dividido[i].equals(campoAVerificar)){
				resultadoTransacao = dividido[i+1];
				break;
			}
		}
		
		return resultadoTransacao;
	}
	
	/**
	 * Joins lines with "|" until the text holds 999-999 or the stream ends, then cuts the trailing
	 * "|". Lines "000-000 = ATV" and "999-999 = 0" give "000-000 = ATV|999-999 = 0". A stream that
	 * ends before its first line is an IOException.
	 */
	public String readResponse(String inicio) throws IOException {
		if (inicio == null)
			throw new EOFException("Conexão encerrada.");
		String lendo = inicio;
		String resposta = "";
		while (lendo != null) {
			resposta += lendo + "|";
			if (resposta.indexOf("999-999") == -1) {
				lendo = in.readLine();
			} else {
				lendo = null;
			}
		}
		return resposta.substring(0, resposta.length() - 1);

	}

	public void awaitingResponse(){
		String resposta = null;
		try
		{
			// skip empty lines until the first response line arrives; the stream's end is an error
			while((resposta == null || resposta.isEmpty())) {
				resposta = in.readLine();
				if (resposta == null)
					throw new EOFException("Conexão encerrada.");
			}

			String lendo = resposta;
			resposta = "";

			while (lendo != null) {
				resposta += lendo + "|";
				if (resposta.indexOf("999-999") == -1) {
					lendo = in.readLine();
				} else {
					lendo = null;
				}
			}
			
			resposta = resposta.substring(0, resposta.length() - 1);

			// Line breaks and double quotes are removed before the text is placed inside the
			// generated script string.
			resposta = resposta.replaceAll("\r", "");
			resposta = resposta.replaceAll("\n", "");
			resposta = resposta.replaceAll("\"", "");

			// The bytes, taken as ISO-8859-1, are decoded again as ISO-8859-1.
			String recebido = new String( resposta.getBytes("ISO-8859-1"), "ISO-8859-1" );
			String aSyncReturn = "eval(\""+onSuccessFunc+"\").apply(window, ['"+recebido+"'])";
			app.executeJsOnWebView("javascript:" + aSyncReturn);
		} catch (IOException e) {
			String aSyncReturn = "eval(\""+onErrorFunc+"\")";
			app.executeJsOnWebView("javascript:" + aSyncReturn);
		}
	}
}
