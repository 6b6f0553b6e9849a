/*
 * Builds random file names from a UUID, optionally suffixed with an extension, either flat or
 * nested under a folder named after the UUID's first two characters.
 */
package com.ralmedex.z1.core.filesystem;

import com.ralmedex.z1.core.util.UtilServiceImpl;

import org.apache.commons.lang3.StringUtils;

public class FileNameGenerator {

	  public static String generateGuid(String ext){
	      return UtilServiceImpl.getUUID() +  ( StringUtils.isBlank(ext)?"":"."+ext);
	  }


	    public static String generateFolderGuid(String ext) {
	       final String guid = UtilServiceImpl.getUUID();
	       // Example: a UUID starting "ab" with ext "png" gives "ab/ab….png"; a blank ext drops
	       // the dot.
	       return guid.substring(0, 2) + "/" + guid + (StringUtils.isBlank(ext)?"":("." + ext) );
	    }

	    public static String generateFolderGuid( String root,String ext) {
           final String guid = UtilServiceImpl.getUUID();

            return  guid.substring(0, 2) + "/" + guid + (StringUtils.isBlank(ext)?"":("." + ext) );
        }

}
