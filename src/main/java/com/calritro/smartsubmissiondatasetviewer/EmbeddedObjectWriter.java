/*
 * Writes a string to a new file in the relative temp directory and returns the generated file
 * name.
 */
package com.calritro.smartsubmissiondatasetviewer;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.UUID;

public class EmbeddedObjectWriter {

	public String getFileName(String fileContents, String format) {

		UUID uuid = UUID.randomUUID();

		// A random UUID plus the given extension keeps names distinct. The returned name omits the
		// "temp/" prefix and is returned even if writing failed.
		String fileName = uuid.toString() + "." + format;

		String path = "temp/" + fileName;
		BufferedWriter out = null;
		try  {
			out = new BufferedWriter(new FileWriter(path));
			out.write(fileContents);

		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return fileName;
	}

}
