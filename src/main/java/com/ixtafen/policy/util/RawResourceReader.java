/*
 * Reads an Android raw resource as UTF-8 text and returns it as one string, or null when opening
 * or reading throws, in which case the stack trace is printed.
 */
package com.ixtafen.policy.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 资源文件读取工具类
 */
public class RawResourceReader {
	/**
	 * 读取资源文件
	 * @param context 上下文
	 * @param resId 资源Id
	 * @return 字符串
	 */
	public static String readRawResource(Context context, int resId){
		String result = null;
		InputStream inputStream = null;
		InputStreamReader inputStreamReader = null;
		BufferedReader bufferedReader = null;
		try {
			inputStream = context.getResources().openRawResource(resId);
			inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
			bufferedReader = new BufferedReader(inputStreamReader);
			String line;
			StringBuilder builder = new StringBuilder();
			// readLine drops each line terminator and a newline is appended instead, so "a\r\nb"
			// comes back as "a\nb\n"; an empty resource gives an empty string, not null.
			while ((line = bufferedReader.readLine()) != null) {
				builder.append(line).append("\n");
			}
			result = builder.toString();
		}catch (Exception e){
			e.printStackTrace();
		}finally{
			try {
				if(inputStream!=null) inputStream.close();
			} catch (IOException e) {
			}
			try {
				if(inputStreamReader!=null) inputStreamReader.close();
			} catch (IOException e) {
			}
			try {
				if(bufferedReader!=null) bufferedReader.close();
			} catch (IOException e) {
			}
		}
		return result;
	}
}
