/*
 * Carries one HTTP outcome: a status code, a success flag and the body as text, JSON object or
 * JSON array. Each setter replaces the one shared code, and NetAsync fills only the text body.
 */
package com.framework.util;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpResult {
	
	String content;
	JSONObject jsonObject;
	JSONArray jsonArray;
	/**
	 * Stays 0 until a setter runs, which is what NetAsync returns for a null response body; a
	 * cache hit uses 1.
	 */
	int code = 0;
	boolean success;
	

	public void setContentResult(int code, String s)
	{
		this.code = code;
		content = s;
	}
	public void setJsonArrayResult(int code, JSONArray s)
	{
		this.code = code;
		jsonArray = s;
	}
	
	public void setJsonObjectResult(int code, JSONObject s)
	{
		this.code = code;
		jsonObject = s;
	}

	public void setSuccess(boolean bool){
		success = bool;
	}
	
	public boolean getSuccess(){
		return success;
	}
	
	public String getContent()
	{
		return content;
	}
	
	public int getStatusCode()
	{
		return code;
	}
	
	public JSONArray getJsonArray()
	{
		return jsonArray;
	}
	public JSONObject getJsonObject()
	{
		return jsonObject;
	}

}
