/*
 * Creates and checks serial numbers of the form a-b-o-expiry-header+options, where the a and o
 * blocks are random characters and the b block is a check value recomputed from a, o, the expiry
 * field, the header plus options and a passphrase. serialGenerator fills the static seeds rsd1 and
 * rsd2, steps RNG1 and RNG2, then reseeds them from fixed values to derive b; serialVerify parses
 * a serial, repeats that same reseeding and compares b before checking expiry. Both paths
 * overwrite the shared static seeds, so calls must not overlap. The other helpers read a serial
 * from a file and extract its option or expiry field.
 */
package com.pelrivan.sys.util.sng;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class SNG
{
    /**
     * Generator state shared by RNG1, RNG2, the generator and the verifier; every generate or
     * verify call reseeds these before relying on them.
     */
    public static int[] rsd1 = new int[4];
    public static int[] rsd2 = new int[4];
    
    //Constants
    public static final int GRACEPERIOD=2592000;        //30 days
    /**
     * Header characters a caller can pass as the header; the header is prepended to the options
     * inside the serial and must match on verification.
     */
    public static final char SEARCH='S';
    public static final char TRANSFORM='T';
    public static final char DB='D';
    /**
     * Written into the expiry field when grace is -1; the verifier skips the date check when the
     * field equals it exactly.
     */
    public static final String NEVEREXPIRESKEY="2INF7BEY";
    /**
     * Default passphrase mixed into the check block by both default entry points, so a serial made
     * with another passphrase fails verification with this one.
     */
    public static final char[] TEXTPASS= {'C','H','A','N','G','E','M','E',};
    public static final String SERIALNUMFILENAME="serialnum.txt";
    
    /**
     * Default lengths of the a, b and o blocks; the verifier takes the lengths from the serial
     * itself instead.
     */
    public static final int SERIAL1LEN=3;
    public static final int SERIAL2LEN=3;
    public static final int SERIAL3LEN=3;
    
    /**
     * Return codes of serialVerify.
     */
    public static final int SERIALNUMOK=0;
    public static final int SERIALNUMINVALID=-1;
    public static final int SERIALNUMEXPIRED=-2;
    
    //Alphabet the generators pick serial characters from
    public static char[] numberstring=new char[60];
    /**
     * The generators only draw indices 1 to 40 from this alphabet, so later characters are not
     * picked.
     */
    public static StringBuffer numberstringbuf=new StringBuffer("BCFGHJKLMNPQRTVQXY123456789012345678905836347458663484674534");
    static
    {
        // Copies all 60 characters into the array once, at class load.
        numberstringbuf.getChars(0, 60, numberstring, 0);
    }
    /**
     * Each step updates the four words in place, later lines using values already changed on
     * earlier lines; int sums wrap on overflow, and the total is made non-negative before
     * returning.
     */
    public static int RNG1()
    {
        rsd1[0]=rsd1[1]+rsd1[0]+rsd1[0]+rsd1[3]+(rsd1[2]+9);
        rsd1[1]=rsd1[2]+rsd1[3]+rsd1[1]+rsd1[2]+(rsd1[2]+9);
        rsd1[2]=rsd1[3]+rsd1[1]+rsd1[1]+rsd1[1]+(rsd1[2]+9);
        rsd1[3]=rsd1[0]+rsd1[0]+rsd1[2]+rsd1[3]+(rsd1[0]+9);
        int ret= rsd1[0]+rsd1[1]+rsd1[2]+rsd1[3];
        if (ret<0) ret *= (-1) ;
        return ret;
    }
    /**
     * Same update as RNG1 on rsd2, except the output weights rsd2[3] by three.
     */
    public static int RNG2()
    {
        rsd2[0]=rsd2[1]+rsd2[0]+rsd2[0]+rsd2[3]+(rsd2[2]+9);
        rsd2[1]=rsd2[2]+rsd2[3]+rsd2[1]+rsd2[2]+(rsd2[2]+9);
        rsd2[2]=rsd2[3]+rsd2[1]+rsd2[1]+rsd2[1]+(rsd2[2]+9);
        rsd2[3]=rsd2[0]+rsd2[0]+rsd2[2]+rsd2[3]+(rsd2[0]+9);
        int ret= rsd2[0]+rsd2[1]+rsd2[2]+(rsd2[3]*3);
        if (ret<0) ret *= (-1) ;
        return ret;
    }
    
    //SerialGenerator for Normal Use
    public static String serialGenerator(String option, char header)
    {
        // Convenience form using the default passphrase, block lengths and 30-day grace.
        char[] optionb=new char[option.length()];
        option.getChars(0,option.length(),optionb,0);
        return new String(serialGenerator(TEXTPASS,optionb,header,SERIAL1LEN,SERIAL2LEN,SERIAL3LEN,GRACEPERIOD));
    }
    
    //Full SerialGenerator same as above but with Flexible block lengths, PassPhrase and grace period
    //(a grace of -1 means the serial never expires)
    public static char[] serialGenerator(char[] passphrase, char[] option, char header, int alloctet, int boctet, int ooctet, int grace)
    {
        // Block buffers hold at most 50 characters, which caps each block length.
        int a[]=new int[50];
        int b[]=new int[50];
        int o[]=new int[50];
        String exp=""; //Default
        int offset=1;
        Calendar cal=new GregorianCalendar();
        //Generate Expiration Date
        if (grace==-1)
            exp=NEVEREXPIRESKEY;
        else
        {
            // Expiry is the current epoch second, truncated to int, plus grace, written as
            // upper-case hex.
            exp= Integer.toHexString((int) (((cal.getTime()).getTime())/1000)+grace).toUpperCase().trim();
        }
        
        String ss = new String(option);
        // The header character is prepended to the options, so it becomes the first character of
        // the last field.
        String soption=new StringBuffer().append((new Character(header)).toString()).append(new String(option)).toString();
        char[] optionb=new char[soption.length()];
        soption.getChars(0,soption.length(),optionb,0);
        // Builds passphrase '-' expiry '-' header+options; the verifier rebuilds exactly this
        // string from the parsed serial.
        char[] fullstr=new char[passphrase.length+2+exp.length()+optionb.length];
        //Create StartUp String to Seed  RNG
        for (int i=0;i<passphrase.length;i++)
            fullstr[i]=passphrase[i];
        fullstr[passphrase.length]='-';
        exp.getChars(0,exp.length(),fullstr,passphrase.length+1);
        fullstr[passphrase.length+exp.length()+1]='-';
        for (int i=0;i<optionb.length;i++)
            fullstr[passphrase.length+exp.length()+2+i]=optionb[i];
        //Seed RNG
        rsd1[0]=(52*(cal.get(Calendar.YEAR))+cal.get(Calendar.SECOND)*cal.get(Calendar.MINUTE));
        rsd1[1]=(49*cal.get(Calendar.DAY_OF_MONTH)*cal.get(Calendar.SECOND)*cal.get(Calendar.MINUTE));
        rsd1[2]=(31*cal.get(Calendar.MONTH)*cal.get(Calendar.SECOND)+cal.get(Calendar.MINUTE));
        rsd1[3]=(67*(cal.get(Calendar.HOUR))*cal.get(Calendar.SECOND)+cal.get(Calendar.MINUTE));
        int len=fullstr.length;
        // Rounds up to a multiple of four with at least one '!' pad; e.g. len 19 gives 20, len 20
        // gives 24.
        int flen=(len/4)*4+4;
        char fullstrx[]=new char[flen];
        for (int i=0;i<flen;i++)
            fullstrx[i]='!';
        for (int i=0;i<len;i++)
            fullstrx[i]=fullstr[i];
        //Mix the padded string into the seed, four characters at a time
        for (int j=0;j<(flen/4);j++)
        {
            // Each group of four characters is added word-for-word into the four seeds.
            for (int i=0;i<4;i++)
                rsd1[i]=rsd1[i]+(int) fullstrx[(j*4)+i];
        }
        // rsd2 is seeded from four consecutive RNG1 outputs.
        for (int i=0;i<4;i++)
            rsd2[i]=RNG1();
        //Advance both generators a pseudo-random number of steps
        int tran1=RNG1()%1000;
        for (int i=0;i<tran1;i++)
            RNG1();
        int tran2=RNG2()%1000;
        for (int i=0;i<tran2;i++)
            RNG2();
        //Generate RNG Output and store in alloctets and ooctets
        for (int i=0;i<alloctet;i++)
        {
            // Index 1 to 40 into the alphabet.
            int ii=1+RNG1()%40;
            a[i]=(int) numberstring[ii];
        }
        for (int i=0;i<ooctet;i++)
        {
            int ii=1+RNG2()%40;
            o[i]=(int) numberstring[ii];
        }
        //Reset Seeds
        for (int i=0;i<4;i++)
            rsd1[i]=241;
        // k cycles 0,1,2,3,0…; with three a characters only rsd1[0..2] receive one each.
        for (int i=0,k=0;i<alloctet;i++)
        {
            rsd1[k]=(int)  (rsd1[k]+a[i]);
            if (k>=3)
                k=-1;
            k++;
        }
        for (int i=0;i<4;i++)
            rsd2[i]=241;
        for (int i=0,j=0,k=0;i<ooctet;i++)
        {
            // RNG1 here runs on the state rebuilt from a, so the verifier obtains the same kk
            // values; j walks the padded string and wraps at its end.
            int kk=(RNG1()%430);
            rsd2[k]=(int) (rsd2[k]+o[i]+kk+fullstrx[j]);
            if (k>=3)
                k=-1;
            if (j>=(flen-1))
                j=-1;
            k++;
            j++;
        }
        // Folds the whole padded string into both seeds, tying b to the passphrase, expiry and
        // options.
        for (int i=0,j=0,k=0;i<flen;i++)
        {
            rsd2[k]=(int) (rsd2[k]+fullstrx[i]);
            rsd1[k]=(int) (rsd1[k]+fullstrx[i]);
            if (k>=3)
                k=-1;
            k++;
        }
        for (int i=0;i<boctet;i++)
        {
            // Sum of two draws gives an index from 1 to 39.
            int ii=1+RNG1()%20+RNG2()%20;
            b[i]=(int) numberstring[ii];
        }
        // Length is the blocks, expiry and header+options plus four dashes and a trailing '\0'.
        char ret[] = new char[alloctet+boctet+ooctet+5+exp.length()+optionb.length];
        for (int i=0;i<alloctet;i++)
            ret[i]=(char) a[i];
        ret[alloctet]='-';
        for (int i=0;i<boctet;i++)
            ret[i+alloctet+1]=(char) b[i];
        ret[alloctet+boctet+1]='-';
        for (int i=0;i<ooctet;i++)
            ret[i+alloctet+boctet+2]=(char) o[i];
        ret[alloctet+boctet+2+ooctet]='-';
        for (int i=0;i<exp.length();i++)
            ret[i+alloctet+boctet+3+ooctet]=exp.charAt(i);
        ret[alloctet+boctet+3+ooctet+exp.length()]='-';
        for (int i=0;i<optionb.length;i++)
            ret[i+alloctet+boctet+4+ooctet+exp.length()]=optionb[i];
        // The '\0' stays in the String built from this array; the verifier's trim of the options
        // removes it.
        ret[alloctet+boctet+4+ooctet+exp.length()+optionb.length]='\0';
        return ret;
    }
    //---------------------------------------------------------
    //   SerialVerify returns 0 if valid serial number
    //                        -1 if not valid serial number
    //                        -2 if serial number expired
    //MINIMUM Arguments required
    //----------------------------------------------
    public static int serialVerify(String serial, char header)
    {
        char astr[]=new char[serial.length()];
        serial.getChars(0,serial.length(),astr,0);
        // Any exception, such as a serial with too few dashes or an empty option field, leaves the
        // result at SERIALNUMINVALID.
        int ret=-1;
        try
        {
            ret=serialVerify(astr, header, TEXTPASS);
        }
        catch (Exception e){};
        return ret;
    }
    
    //MINIMUM Arguments required with user generated passphrase
    public static int serialVerify(char[] serian,char header, char[] passphrase) throws Exception
    {
        int a[]=new int[50];
        int b[]=new int[50];
        int o[]=new int[50];
        String sexp="";
        String strcaa="";
        String strcbb="";
        String strcoo="";
        //Convert String to Char Arrays and related Manipulation
        String serialn=new String(serian);
        // Splits on the first four dashes: a, b, o, expiry, and everything after the fourth dash
        // as header+options.
        int first=serialn.indexOf("-");
        strcaa=serialn.substring(0,first);
        int pos=first;
        int second=serialn.indexOf("-",pos+1);
        strcbb=serialn.substring(pos+1,second);
        pos=second;
        int third=serialn.indexOf("-",pos+1);
        strcoo=serialn.substring(pos+1,third);
        char[] serialp=new char[strcaa.length()+strcbb.length()+strcoo.length()+2];
        // Copies a-b-o including its two inner dashes, so b starts at alloctet+1 and o at
        // alloctet+boctet+2.
        serialn.getChars(0,serialp.length,serialp,0);
        pos=third;
        int forth=serialn.indexOf("-",pos+1);
        sexp=serialn.substring(pos+1,forth).trim();
        String soption=serialn.substring(forth+1).trim();
        //Check Header    
        if (soption.charAt(0)!=header)
        {
            return SNG.SERIALNUMINVALID;
        }
        char[] option=new char[soption.length()];
        soption.getChars(0,soption.length(),option,0);
        // Rebuilds passphrase '-' expiry '-' header+options in the same order as the generator.
        char fullstr[]=new char[passphrase.length+sexp.length()+2+option.length];
        for (int i=0;i<passphrase.length;i++)
            fullstr[i]=passphrase[i];
        fullstr[passphrase.length]='-';
        sexp.getChars(0,sexp.length(),fullstr,passphrase.length+1);
        fullstr[passphrase.length+1+sexp.length()]='-';
        soption.getChars(0,soption.length(),fullstr,passphrase.length+2+sexp.length());
        //Take Serial Number and Reverse Engineer
        //First Step Calculate Boundries
        int alloctet=strcaa.length();
        int boctet=strcbb.length();
        int ooctet=strcoo.length();
        int len=fullstr.length;
        int flen=(len/4)*4+4;
        char fullstrx[]=new char[flen];
        for (int i=0;i<flen;i++)
            fullstrx[i]='!';        //padding
        for (int i=0;i<len;i++)
            fullstrx[i]=fullstr[i];
        //Now Seed rsd1 with Potentiall Passphrase
        for (int j=0;j<(flen/4);j++)
        {
            for (int i=0;i<4;i++)
                rsd1[i]=rsd1[i]+(int) fullstrx[(j*4)+i];
        }
        // From here the steps mirror the generator after its seed reset, using the a and o
        // characters read from the serial.
        for (int i=0;i<4;i++)
            rsd1[i]=241;        //Reset Seeds
        for (int i=0,k=0;i<alloctet;i++)
        {
            rsd1[k]=(int) (rsd1[k]+serialp[i]);
            a[i]=(int) serialp[i];
            if (k>=3)
                k=-1;
            k++;
        }
        for (int i=0;i<4;i++)
            rsd2[i]=241;
        for (int i=0,j=0,k=0;i<ooctet;i++)
        {
            int kk=(RNG1()%430);
            // Same offsets and j wrap as the generator, so rsd2 ends equal when a, o and the
            // padded string match.
            rsd2[k]=(int) (rsd2[k]+serialp[i+alloctet+boctet+2]+kk+fullstrx[j]);
            o[i]=(int) serialp[i+alloctet+boctet+2];
            if (k>=3)
                k=-1;
            if (j>=(flen-1))
                j=-1;
            k++;
            j++;
        }
        for (int i=0,j=0,k=0;i<flen;i++)
        {
            rsd2[k]=(int) (rsd2[k]+fullstrx[i]);
            rsd1[k]=(int) (rsd1[k]+fullstrx[i]);
            if (k>=3)
                k=-1;
            k++;
        }
        // Recomputes the b block the generator would have produced.
        for (int i=0;i<boctet;i++)
        {
            int ii=1+RNG1()%20+RNG2()%20;
            b[i]=(int) numberstring[ii];
        }
        char ret[] = new char[alloctet+boctet+ooctet+3];
        //With False Passphrase should be in error
        for (int i=0;i<alloctet;i++)
            ret[i]=(char) a[i];
        ret[alloctet]='-';
        for (int i=0;i<boctet;i++)
            ret[i+alloctet+1]=(char) b[i];
        ret[alloctet+boctet+1]='-';
        for (int i=0;i<ooctet;i++)
            ret[i+alloctet+boctet+2]=(char) o[i];
        ret[alloctet+boctet+2+ooctet]='\0';
        int err=0;
        // Only the b block is compared; any differing character makes the serial invalid.
        for (int i=0;i<boctet;i++)
        {
            if (serialp[alloctet+1+i]!=ret[alloctet+1+i])
            {
                err++;
            }
        }
        if (err==0)
        {
            //VALID Serial check Expiration
            if (!sexp.equals(NEVEREXPIRESKEY))
            {
                // The expiry field is read as hex; a field that is not hex throws, which the
                // String wrapper turns into SERIALNUMINVALID.
                String cstr=new StringBuffer().append("0x").append(sexp).toString();
                Integer fexp=Integer.decode(cstr);
                Calendar cal=new GregorianCalendar();
                Date gdate=cal.getTime();
                int now=(int) ((gdate.getTime())/1000);
                // An expiry equal to the current second still counts as valid.
                if (fexp.intValue()<now)
                    return SNG.SERIALNUMEXPIRED;    //Expired
                else
                    return SNG.SERIALNUMOK;    //Valid
            }
            return SNG.SERIALNUMOK;        //Valid, never expires
        }
        else
            return SNG.SERIALNUMINVALID;        //Invalid
 
    }
    
    // Serial Number File Operations
    public static String getSerialNum(File file)
    {
        String serialNum=null;
        BufferedReader br=null;
        try
        {
            // Only the first line, trimmed, is returned; an empty file or a read error gives null.
            br=new BufferedReader(new FileReader(file));
            String line=br.readLine();
            if (line!=null)
                serialNum=line.trim();
            br.close();
        }
        catch (IOException e)
        {
        }
        return serialNum;
    }
    
    //Serial Number detail operations
    public static String getSerialNumOptions(String serial)
    {
        // Skips the last dash and the header after it; e.g. "AAA-BBB-CCC-EXP-Sabc" yields "abc".
        int start=serial.lastIndexOf('-');
        String options=serial.substring(start+2);
        return options;
    }
    public static int getSerialNumExpiryEpoch(String serial)
    {
        int fexp=0;
        int start=0;
        String sexp="";
        // After three passes start points just past the third dash, the start of the expiry field.
        for (int i=0;i<3;i++)
        {
            start = serial.indexOf("-",start)+1;
        }
        int stop=serial.indexOf("-",start);
        sexp=serial.substring(start,stop);
        String cstr=new StringBuffer().append("0x").append(sexp).toString();
        // Throws NumberFormatException when the field is not a hex int.
        fexp=(Integer.decode(cstr)).intValue();
        
        return fexp;
    }
    //Main
    //Generator and Verification used from command line
    public static void main(String[] args)
    {
        String serial=null;
        String usage ="Usage: \tSNG -gen <options> <product>\n\tSNG -ver <serialnum> <product>";
        // Fewer than three arguments prints usage and exits with status 0.
        if (args.length<3)
        {
            System.out.println(usage);
            System.exit(0);
        }
        if (args[0].equals("-gen"))
        {
            // Only the first character of the product argument is used as the header.
            serial=SNG.serialGenerator(args[1] , args[2].charAt(0));
            System.out.println(new StringBuffer().append("Options: ").append(args[1]).append("\nSerial: ").append(serial).toString());
            // A freshly generated serial is verified at once with the same header as a self-check.
            int status=SNG.serialVerify( serial, args[2].charAt(0));
            if (status==SNG.SERIALNUMOK)
            {
                System.out.println("This is a Valid Serial");
            }
            else
            {
                System.out.println(new StringBuffer().append("This is Not a Valid Serial ").append(status).toString());
            }
        }
        else if (args[0].equals("-ver"))
        {
            int status=SNG.serialVerify( args[1], args[2].charAt(0));
            if (status==SNG.SERIALNUMOK)
            {
                System.out.println("This is a Valid Serial");
            }
            else
            {
                System.out.println(new StringBuffer().append("This is Not a Valid Serial ").append(status).toString());
            }
        }
        else
        {
            System.out.println(usage);
        }
    }
}
