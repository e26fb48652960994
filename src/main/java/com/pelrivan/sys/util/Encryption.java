package com.pelrivan.sys.util;

import java.util.Random;

/**
Implement a simple encryption/decryption system. The encrypt() and 
decrypt() methods, both perform the same bitwise XOR operation, therefore a pair
of values returned from the two methods can be used to confirm that enryption
has successfully taken place.
      
Usage:
      
Encrypt:
<pre>
long clearText = 10000L;
long encryptedText = Encryption.encrypt(clearText);
</pre>. 
Decrypt:
<pre>
long clearText = Encryption.decrypt(encryptedText);

</pre>. 
*/
public class Encryption {
  /**
    Private constructor prevents instances from being created.
    */
  private Encryption() {}

  //------------------------------------------------------------------------
  /** 
    Encrypt a long by performing a bitwise XOR on the word with a known offset.
    @param clearText The text to be encrypted.
    @return The encrypted text.
    */
  public static long encrypt(long clearText) {
    long encryptedText = clearText;
    long seqXor = 1L;
  
    for (int i=0; i<19; i++) {
      seqXor = (seqXor << 3);
      encryptedText = encryptedText ^ seqXor;
    }
  
    return encryptedText;
  }
  
  //------------------------------------------------------------------------
  /** 
    Decrypt an encrypted long.
    @param encryptedText The text to be decrypted.
    @return The unencrypted text.
    */
  public static long decrypt(long encryptedText) {
    return encrypt(encryptedText);
  }
 
  //------------------------------------------------------------------------
  /** 
    Encrypt a byte array per the algorithm described above. 
    @param clearText[] The bytes to be encrypted.
    @return The encrypted array.
    */
  public static byte[] encrypt(byte clearText[]) {
    byte encryptedText[] = new byte[clearText.length];
    for (int i=0; i<clearText.length; i++)
      encryptedText[i] = encrypt(clearText[i]);
    
    return encryptedText;
  }
  
  //------------------------------------------------------------------------
  /** 
    Decrypt an encrypted array of bytes.
    @param encryptedText[] The encrypted data.
    @return The decrypted (plain text) data.
    */
  public static byte[] decrypt(byte encryptedText[]) {
    byte clearText[] = new byte[encryptedText.length];
    clearText = encrypt(encryptedText);
    return clearText;
  }
  
  //------------------------------------------------------------------------
  /** 
    Encrypt a single byte.
    @param clearText The byte to be encrypted.
    @return The encrypted byte.
    */
  public static byte encrypt(byte clearText) {
    byte encryptedText;
  
    encryptedText = (byte)(clearText ^ 0x93);
    return encryptedText;
  }
  
  //------------------------------------------------------------------------
  /** 
    Decrypt a single byte.
    @param encryptedText The byte to be decrypted.
    @return The unencrypted text.
    */
  public static byte decrypt(byte encryptedText) {
    return encrypt(encryptedText);
  }
  
  //------------------------------------------------------------------------
  /** 
    Generate an array of random bytes.
    @param length The length of the array.
    @return The new array filled with random data.
    */
  public static byte[] getRubbish(int length) {
    byte rubbish[] = new byte[length];
    Random r = new Random();
  
    for (int i=0; i<length; i++)
      rubbish[i] = (byte)r.nextInt();
  
    return rubbish;
  }
      
  //------------------------------------------------------------------------
  /**
    Test code 
    */
  public static void main(String args[]) {
    System.out.println("Testing encryption/decryption of long's...");
    long clearText = System.currentTimeMillis();
    long encryptedText = Encryption.encrypt(clearText);
    long secondClearText = Encryption.decrypt(encryptedText);
  
    System.out.println("\tOriginal:\t\t\t"  + clearText);
    System.out.println("\tEncrypted:\t\t"   + encryptedText);
    System.out.println("\tEncrypted/decrypted:\t"  + secondClearText);
    
    if (clearText == secondClearText)
      System.out.println("\tThey are the same.");
    else
      System.out.println("\tThey are NOT the same.");
          
    System.out.println("Testing encryption/decryption of byte's...");
    byte b = (byte)System.currentTimeMillis();
    byte e = encrypt(b);
    byte d = decrypt(e);
    
    System.out.println("\tOriginal:\t\t\t"  + b);
    System.out.println("\tEncrypted:\t\t"   + e);
    System.out.println("\tEncrypted/decrypted:\t"  + d);
    
    if (b == d)
      System.out.println("\tThey are the same.");
    else
      System.out.println("\tThey are NOT the same.");
        
    System.out.println("Testing encryption/decryption of byte arrays...");
    String original = Long.toString(System.currentTimeMillis());
    byte clearBytes[] = original.getBytes();
    byte encryptedBytes[] = Encryption.encrypt(clearBytes);
    byte secondClearBytes[] = Encryption.decrypt(encryptedBytes);
  
    System.out.println("\tOriginal:\t\t\t"  + original);
    System.out.println("\tEncrypted:\t\t"   + new String(encryptedBytes));
    System.out.println("\tEncrypted/decrypted:\t"  + new String(secondClearBytes));
    
    boolean same = true;
    for (int i=0; i<clearBytes.length; i++)
      if (clearBytes[i] != secondClearBytes[i])
        same = false;
      
    if (same)
      System.out.println("\tThey are the same.");
    else
      System.out.println("\tThey are NOT the same.");
  }  
}
