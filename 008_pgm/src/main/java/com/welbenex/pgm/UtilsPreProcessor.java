package com.welbenex.pgm;

import java.util.LinkedList;

public class UtilsPreProcessor {

	/**
	 * Prepares the whole file of an IDCAMS step
	 * @param jobLines lines of the file
	 * @return the prepared lines
	 */
	public LinkedList<String> parseIDCAMS(LinkedList<String> jobLines) {
		return removeSpaces(jobLines);
	}
	
	/**
	 * Prepares the whole file of an IKJEFT step
	 * @param jobLines lines of the file
	 * @return the prepared lines
	 */
	public LinkedList<String> parseIKJEFT(LinkedList<String> jobLines) {
		return removeAfter72Column(jobLines);
	}
	
	// Drops everything after column 72 when column 72 is blank
	private LinkedList<String> removeAfter72Column(LinkedList<String> jobLines){
		LinkedList<String> lines = new LinkedList<>();
		for(String currentLine : jobLines) {
			if(currentLine.length()>=72) {
				// Index 71 is column 72, so an 80-character line with a blank there is cut to 72
				// characters; a non-blank column 72 keeps the whole line, and shorter lines pass
				// unchanged.
				if(currentLine.charAt(71)==' ') {
					currentLine = currentLine.substring(0, 72);
				}
			}
			lines.add(currentLine);
		}
		return lines;
	}
	
	private LinkedList<String> removeSpaces(LinkedList<String> content){
		// Builds a new list, so the input list is never modified.
		LinkedList<String> lines = new LinkedList<>();
		for(String line : content){
			// Every occurrence on the line is joined, so "MAX CC" and "LAST CC" become single
			// tokens.
			if(line.contains("LAST CC")) {
				try {
					line = line.replace("LAST CC", "LASTCC");
				} catch(Exception e) { 
					
				}
			}
			if(line.contains("MAX CC")) {
				try {
					line = line.replace("MAX CC", "MAXCC");
				} catch(Exception e) { 
					
				}
			}
			lines.add(line);
		}
		return lines;
	}
	
	
	
}
