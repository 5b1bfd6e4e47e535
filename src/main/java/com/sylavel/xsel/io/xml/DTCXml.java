/*
 * Empty placeholder class with only a no-argument constructor.
 */
package com.sylavel.xsel.io.xml;

public class DTCXml {
	
	public DTCXml(){
		
	}
}
