/*
 * Reads a compiled class file into a byte array and defines it in this loader, first naming it
 * after the file name without ".class", then retrying with a name parsed from the error.
 */
package com.grid.simulations.shared.gridsubmissionui;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Loader extends ClassLoader
{	
	public final Class getClass( File file)
	{        
		System.err.println("Loader : " + file);
		
		byte[] arr = null;
		
		try
		{
			FileInputStream fi = new FileInputStream(file);
			arr=new byte[(int)file.length()];
			
			try
			{
				fi.read(arr);
			}
			catch (IOException ex)
			{
				Logger.getLogger(SubmissionHandler.class.getName()).log(Level.SEVERE, null, ex);
			}
			
			try
			{ fi.close(); }
			catch (IOException ex)
			{ Logger.getLogger(SubmissionHandler.class.getName()).log(Level.SEVERE, null, ex); }
		}
		catch (FileNotFoundException ex)
		{
			Logger.getLogger(SubmissionHandler.class.getName()).log(Level.SEVERE, null, ex);
		}
		
		try
		{ return defineClass (file.getName().replace(".class", ""), arr, 0, arr.length); }
		catch (NoClassDefFoundError ex)
		{
			// Retry with the class name reported in the error message
			System.err.println(ex);
			// The name is the text after the first colon, with slashes turned to dots and ")"
			// removed, so "A (wrong name: p/A)" yields "p.A".
			return defineClass (ex.getMessage().split(":")[1].replace("/",".").trim().replace(")",""), arr, 0, arr.length); 
		}
	}
}
