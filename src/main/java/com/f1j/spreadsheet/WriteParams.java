package com.f1j.spreadsheet;

import com.quavivan.util.F1Exception;

/**
 * WriteParams stores various parameters to control the writing of a file.
 */
public class WriteParams implements Constants
{

    short fileType;
    int codePage;
    String openPassword;
    String savePassword;
    boolean stripParameters = false;
    short encryption;
    private boolean writeQueryCache = false;

    /**
     * Copy constructor
     * 
     * @param rhs the WriteParams object to copy from
     */
    public WriteParams(WriteParams rhs)
    {
        // The six-argument constructor does not take writeQueryCache, so it has to be copied
        // separately afterwards.
        this (rhs.fileType, rhs.codePage, rhs.openPassword, rhs.savePassword, rhs.encryption, rhs.stripParameters);
        this.writeQueryCache = rhs.writeQueryCache;
    }

    /**
     * Default constructor.
     * 
     */
    public WriteParams()
    {
        // The default file type is code 17 with code page 0, no passwords and encryption 0.
        this((short) 17);
    }
    
    /**
     * Construct with specified fileType and code page 0.
     * 
     * @param fileType the type of file to be written as defined in Constants.
     * @see com.f1j.spreadsheet.Constants
     */
    public WriteParams(short fileType)
    {
        this(fileType, 0);
    }

    /**
     * Construct with specified fileType and codePage. No security features.
     * 
     * @param fileType the type of file to be written as defined in Constants.
     * @param codePage the codePage of the file to be written
     * @see com.f1j.spreadsheet.Constants
     */
    public WriteParams(short fileType, int codePage)
    {
        // Both passwords are null and encryption is 0. stripParameters and writeQueryCache keep
        // their false defaults.
        this(fileType, codePage, null, null, (short) 0);
    }

    /**
     * Construct with all parameters set. Use this to set
     * password protection and encryption parameters for
     * writing protected password files.
     * 
     * @param fileType the type of file to be written as defined in Constants
     * @param codePage the codePage of file to be written
     * @param openPassword the password to open the file
     * @param savePassword the password to save the file
     * @param encryption the encryption method
     * @see com.f1j.spreadsheet.Constants
     */
    public WriteParams(short fileType, int codePage, String openPassword, String savePassword, short encryption)
    {
        this.fileType = fileType;
        this.codePage = codePage;
        this.openPassword = openPassword;
        this.savePassword = savePassword;
        // stripParameters is not set here and stays false.
        this.encryption = encryption;
    }

    /**
     * Construct with all parameters set.
     * 
     * @param fileType the type of file to be written as defined in Constants.
     * @param codePage the codePage of file to be written
     * @param openPassword the password to open the file
     * @param savePassword the password to save the file
     * @param encryption the encryption method
     * @param stripParameters strip user information from the file
     * @see com.f1j.spreadsheet.Constants
     */
    public WriteParams(short fileType, int codePage, String openPassword,
    		           String savePassword, short encryption, boolean stripParameters)
    {
    	this.fileType = fileType;
        this.codePage = codePage;
        this.openPassword = openPassword;
        this.savePassword = savePassword;
        this.encryption = encryption;
        this.stripParameters = stripParameters;
    }
    
    /*
     * Construct from read results; optionally checks the save password against them.
     */
    public WriteParams(ReadResults rhs, String password, boolean encrypt) throws F1Exception
    {
        // The password becomes the save password. The other fields are taken from the read
        // results.
        this (rhs.fileType, rhs.encoding, rhs.openPassword, password, rhs.encryption);
        // The password is checked only when encrypt is true. A mismatch throws F1Exception with
        // code 64. When encrypt is false, the password is stored without any check.
        if (encrypt && !rhs.testSavePassword(password))
            throw new F1Exception((short) 64);
    }

    /**
     * Get the write code page specified in the <code>WriteParams</code> object.
     *
     * @return the write code page.
     * @see #setCodePage(int)
     */
    public final int getCodePage()
    {
        return codePage;
    }

    /**
     * Get the save password encryption type specified in the
     * <code>WriteParams</code> object.
     *
     * @return the save password encryption type
     * @see #setEncryption(short)
     */
    public final short getEncryption()
    {
        return encryption;
    }
    
    /**
     * Return filetype specified in the <code>WriteParams</code> object.
     *
     * @return the file type.
     * @see #setFileType(short)
     */
    public final short getFileType()
    {
        return fileType;
    }
    
    /**
     * Get the open password specified in the <code>WriteParams</code> object.
     * @return the open password.
     * @see #setOpenPassword(String)
     */
    public final String getOpenPassword()
    {
        return openPassword;
    }
    
    /**
     * Get the save password specified in the <code>WriteParams</code> object.
     * @return the save password.
     * @see #setSavePassword(String)
     */
    public final String getSavePassword()
    {
        return savePassword;
    }
    
    /**
     * Get the strip parameters information specified in the <code>WriteParams</code> object.
     * @return the strip parameters.
     * @see #setStripParameters(boolean)
     */
    public final boolean getStripParameters()
    {
        return stripParameters;
    }
    
    /**
     * Get the write "save the results of query" flag specified in the <code>WriteParams</code> object.
     * @return the write "save the results of query" flag status.
     * @see #setWriteQueryCache(boolean)
     */
    public final boolean getWriteQueryCache()
    {
        return writeQueryCache;
    }

    /**
     * Set the code page used to write the current file.
     * Affects next write.
     * The default is 0.
     *
     * @param codePage int specifying the code page to be used.
     * @return       WriteParams object set to the code page specified.
     * @see          #getCodePage()
     */
    public final WriteParams setCodePage(int codePage)
    {
        // Each setter returns this so calls can be chained.
        this.codePage = codePage;
        return this;
    }

    /**
     * Sets the saved file password encryption type.
     *
     * @param encryption specifies the encryption type
     * @return       WriteParams value set to the encryption type
     *               specified.
     * @see          #getEncryption()
     */
    public final WriteParams setEncryption(short encryption)
    {
        this.encryption = encryption;
        return this;
    }

    /**
     * Set the file format for next write.
     *
     * @param type      specifies file format to use.
     * @return       WriteParams object set to the file format
     *               specified.
     * @see #getFileType
     */
    public final WriteParams setFileType(short type)
    {
        this.fileType = type;
        return this;
    }

    /**
     * Set the user specified open password for an open file.
     * The default is <code>null</code>.
     *
     * @param openPassword password required to open the file or 
     *        null for no open password required.
     * @return       WriteParams object set to the open password 
     *               specified.
     * @see              #getOpenPassword()
     */
    public final WriteParams setOpenPassword(String openPassword)
    {
        this.openPassword = openPassword;
        return this;
    }

    /**
     * Set the user specified password required for file write access. 
     *
     * @param savePassword password required to write the file or null for no
     *                   access restriction.
     * @return       WriteParams object set to the write password
     *               specified.
     * @see              #getSavePassword()
     */
    public final WriteParams setSavePassword(String savePassword)
    {
        this.savePassword = savePassword;
        return this;
    }
    
    /**
     * This method allows the user to strip user information from the file.
     * 
     * @see #getStripParameters()
     */
    public final WriteParams setStripParameters(boolean strip)
    {
        this.stripParameters = strip;
        return this;
    }
    
    /**
     * Indicates whether to save or do not save the results of queries (along with other data) to the file.
     * The default is false.
     * @param writeQueryCache true, if need to save the results of queries along with other data.
     * @return WriteParams object set to the write query cache flag according to the value provided.
     */
    public final WriteParams setWriteQueryCache(boolean writeQueryCache) {
        this.writeQueryCache = writeQueryCache;

        return this;
    }
}
