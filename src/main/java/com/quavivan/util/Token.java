package com.quavivan.util;

/**
 * A token made of a type and a text.
 */
public class Token
{
    // Resource ids.
    public final static int TOKEN_IDS[] =
    {
    	0x40000074, 
        0x40000075,   0,
        0x40000076, 0x40000077, 0x40000078,
        0x40000079, 0x4000007A, 0x4000007B,
        0x4000007C, 0x4000007D,
    };

   private String  text;
   private short   type;

   /**
    * Create a token with the specified data.
    */
   public Token() { text = null; }
   public Token(short nType, String name)
   {
     text = name;
     type = nType;
   }

   /**
    * Return the text of the token.
    */
   public String getText() { return text; }

   /**
    * Return the type of token.
    */
   public short  getType() { return type; }

    public void setText(String name)
    {
        text     = name;
    }
}
