/*
 * Reads whole text files into a string and writes strings out as bytes in the platform default
 * charset. The path-based methods open a file stream and delegate to the stream-based ones. I/O
 * failures are printed and swallowed, so a read returns whatever text was gathered before the
 * failure, or an empty string.
 */
package com.ta2.security.crypto;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class FileUtil {
	
	public static String readFile(String fileName){
		String result = "";
		try {
			result = readFile(new FileInputStream(new File(fileName)));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static String readFile(InputStream is){
		String result = "", line = "";
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(is));
			
			line = in.readLine();
			// Lines are joined with "\n" only between them, so "a\r\nb\n" is returned as "a\nb"
			// with no trailing newline.
			while(line != null){
				result += line;
				line = in.readLine();
				
				if(line != null){
					result += "\n";
				}
			}
			in.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static void writeFile(String fileName, String content){
		try {
			// FileOutputStream replaces any existing content of the file.
			FileOutputStream os = new FileOutputStream(new File(fileName));
			writeFile(os, content);
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Leaves the stream open, so the caller must close it.
	 */
	public static void writeFile(OutputStream os, String content){
		try {
			os.write(content.getBytes());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
