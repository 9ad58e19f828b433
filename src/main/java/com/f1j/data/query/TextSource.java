package com.f1j.data.query;

import java.io.Reader;

/**
 * Provides access to the external table data.<br>
 * Returned by handler methods for text datasources.<br><br>
 * 
 */
public interface TextSource {
	
	/**
	 * Return the reader  to access to the text data
	 * 
	 * @return reader to acess the data.
	 * 
	 */
    public Reader getReader();

    /**
     * Return the array of characters
     * with data.
	 * 
     * @return array of characters with data.
	 * 
     */
   public char [] getChars();

   /**
    * Indicates whether reader can reopened and
    * reused several times to read the data.
    * 
	* @return         true if the reader can be used more than once
	* 
    */
   public boolean isReusable();

   /**
    * Indicates that the table is not needed anymore
    * and any held resources can be released.
    * 
    */
   public void close();    
   	
}
