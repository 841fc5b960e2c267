/*
 * Accepts a file when its name ends with any of the semicolon-separated suffixes given at
 * construction, and accepts every file when the list is null. Each suffix and every tested path
 * are printed to standard output.
 */
package de.seldelia.util.file;

import java.io.File;
import java.io.FileFilter;
import java.util.StringTokenizer;

public class JavaFileFilter implements FileFilter{
	
	private String[] filterElements = null;
	private boolean filterSet = false;
	
	public JavaFileFilter(String filterList){
		if(filterList!=null){
			// Empty tokens from ;; are skipped, and an empty list yields no suffixes, so that
			// filter accepts nothing.
			StringTokenizer filterTokenizer = new StringTokenizer(filterList,";");
			filterElements = new String[filterTokenizer.countTokens()];
			for(int i=0;i<filterElements.length;i++){
				filterElements[i] = filterTokenizer.nextToken();
				System.out.println("FilterElement: "+ filterElements[i]);
			}
			filterSet = true;
		}
	}
	
	public boolean accept(File pathname){
		System.out.println("Searchpath: "+ pathname);
		if(filterSet){
			String fileName = pathname.getName();
			for(int i=0;i<filterElements.length;i++){
				if(fileName.endsWith(filterElements[i]))
					return true;				
			}
			return false;
		}else{
			return true;
		}
	}
}
