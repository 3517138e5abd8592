/*
 * Resolves the SVG 1.0 and 1.1 DTD system identifiers to svg10.dtd and svg11.dtd, opened relative
 * to the process working directory, so parsing SVG need not fetch them remotely. Any other
 * identifier, or a missing local file, only logs a warning and returns null, which tells the SAX
 * parser to fall back to its default resolution.
 */
package it.welletor.dei.spy.output;

import java.io.FileNotFoundException;
import java.io.FileReader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class LocalEntityResolver implements EntityResolver {
	private static Log log = LogFactory.getLog("Spy.Output.LocalEntityResolver");
	
	public LocalEntityResolver() {
	}
	
	public InputSource resolveEntity(String publicId, String systemId) {
		InputSource input = null;
		if (systemId.equals("http://www.w3.org/TR/2001/REC-SVG-20010904/DTD/svg10.dtd")) {
			try {
				input = new InputSource(new FileReader("svg10.dtd"));
				return input;
			} catch (FileNotFoundException e) {
				log.warn("(W) WARNING : local copy of svg10.dtd does not exists for " + systemId);
				return null;
			}
		}
		if (systemId.equals("http://www.w3.org/Graphics/SVG/1.1/DTD/svg11.dtd")) {
			try {
				input = new InputSource(new FileReader("svg11.dtd"));
				return input;
			} catch (FileNotFoundException e) {
				log.warn("(W) WARNING : local copy of svg11.dtd does not exists for " + systemId);
				return null;
			}
		}
		
		log.warn("(W) Local Entity Resolver cannot resolve : " + systemId);
		return null;
	}		

}
