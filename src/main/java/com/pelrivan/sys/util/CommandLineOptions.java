package com.pelrivan.sys.util;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class CommandLineOptions {
    
    // Contains the content of the command line options.
    private Hashtable m_options = new Hashtable(8);
    
    // Contains the list of valid options.
    private Vector m_possibleArgs;
    

    /**
     * Create a new CommandLineOptions object.
     * Tokenize the options and store it in a hashtable for acces
     * via valueOf().
     *@param   args - Command line token list
     *@param   possibleArgs - List of all possible command line options
     *@param   requiredArgs - List which command line options are mandatory
     *@exception Exception - Thrown when the command line is invalid
     *                       (length of the command or missing command line
     *                       option)
     */
    public CommandLineOptions (String[] args, String possibleArgs, 
                               String requiredArgs) throws Exception {
    
        int i;
        int j;    
        int len;
        String optionName;
        String optionValue;
        String required;
        
        len = args.length;
        
        if (len%2 == 1) {
            throw new Exception (
            "Command Line Error: there should be an even number of " +
            "tokens on the argument string.");
        }
        
        // Tokenize the list of possible command line options.
        m_possibleArgs = tokenize(possibleArgs);
                
        for (i=0; i<len; i=i+2) {        
        
            // Retrieve and check the option field
            optionName = args[i];
            
            if (optionName.startsWith("-") == false) {
                throw new Exception ("Command Line Error: " + args[i] + 
                      "does not begin with a \"-\"");
            }
            
            optionName = optionName.substring(1); 

            // Retrieve the option value field
            optionValue = args[i+1];

            // Check for correct option
            if (allowed(optionName) == false) {
                throw new Exception ("Command Line Error: " + args[i] + 
                                     " is not a valid option.");           
            }

            // Insert the option pair in the hashtable
            m_options.put(optionName,optionValue);
        }
        
        // Check for mandatory options
        Vector reqArgs = tokenize(requiredArgs);
        
        for (j=0; j<reqArgs.size(); j++) {
        
            required = (String)reqArgs.elementAt(j);
        
            if (valueOf(required) == null) {
                throw new Exception(
                "Command Line Error: required argument" + required +
                "not specified");
            } 
        }
    }
    
    
    /**
     * Return the value of the option.
     * An option can have a value defined in the command line
     *@param   option - command line option
     *@return  The value of the option
     *@see     java.util.Hashtable#get(Object)
     */
    public String valueOf (String option) {
        if (option.startsWith("-"))
          option = option.substring(1);
          
        return (String)m_options.get(option);
    } 
    
    /**
     * Return the number of valid command-line options.
     */
    public int count() {
      return m_options.size();
    }
    
    
    /**
     * Tokenize the options. The options are separated by 
     * whitespace.
     *@param   tokens - String to tokenize
     *@return  The tokens of the specified string
     */
    private Vector tokenize (String tokens) {
          StringTokenizer tkns;
          Vector vec = new Vector();
          tkns = new StringTokenizer(tokens);
          while (tkns.hasMoreElements()) {
              vec.addElement(tkns.nextToken());
          }
        return vec;
    }
    
    
    /**
     * Check wheter the option is allowed (= part of the list of
     * possible command line options)
     *@param   s - Command line option
     *@return  True if argument is allowed.
     */
    private boolean allowed (String s) {
        int i;
    
        for (i=0; i<m_possibleArgs.size(); i++) {
            if (((String)m_possibleArgs.elementAt(i)).equals(s))
                return true;
        }
        return false;
    }
}
