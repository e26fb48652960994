/*
 * Holds one instant in a java.util.Calendar as an XDM date-time value, settable from fields, a
 * Date, milliseconds or text. Text is parsed and formatted by a SimpleDateFormat created on first
 * need and bound to the same calendar. Its resting pattern is yyyy-MM-dd HH:mm:ss, and the
 * time-only and date-only getters switch the pattern briefly and then restore it. The field
 * methods translate this class's field ids to Calendar constants through mapToCalendarField.
 * compareTo converts other XDM values where XmlBaseType allows it, and persistence stores the text
 * form.
 */
package com.pelrivan.sys.xml.xdm;

import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.FlexStringBuffer;
import com.pelrivan.sys.xml.schema.XmlBaseType;
import com.pelrivan.sys.xml.util.BXDocHandler;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateTimeValue extends XDMSimpleValue
{
    // FIELD CONSTANTS
 
    public static final byte YEAR = 0x01;
    public static final byte MONTH = 0x02;
    public static final byte DATE = 0x03;
    public static final byte HOUR = 0x04;
    public static final byte MINUTE = 0x05;
    public static final byte SECOND = 0x06;
    public static final byte MILLISECOND = 0x07;

    // MONTH CONSTANTS

    public static final byte JANUARY = 0;
    public static final byte FEBRUARY = 1;
    public static final byte MARCH = 2;
    public static final byte APRIL = 3;
    public static final byte MAY = 4;
    public static final byte JUNE = 5;
    public static final byte JULY = 6;
    public static final byte AUGUST = 7;
    public static final byte SEPTEMBER = 8;
    public static final byte OCTOBER = 9;
    public static final byte NOVEMBER = 10;
    public static final byte DECEMBER = 11;

    // DATETIMEVALUE_PATTERN...

    private static final String DTV_DATE_PATTERN = "yyyy-MM-dd";
    private static final String DTV_TIME_PATTERN = "HH:mm:ss";
    /**
     * The resting pattern used by set(String), toString and therefore dataSave. Text is thus
     * second-precision on a 24-hour clock, and input without the time part fails to parse.
     */
    private static final String DTV_DATETIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
                               
    // PUBLIC

    // constructors

    public DateTimeValue ()
    {
        m_typeId = XmlBaseType.BT_DATETIME;
    }

    /**
     * month is zero-based as in Calendar, matching JANUARY = 0 above. The calendar is cleared
     * first, so the time of day and milliseconds not given are zero.
     */
    public DateTimeValue (int year, int month, int day)
    {
        m_typeId = XmlBaseType.BT_DATETIME;
        m_cal.clear ();
        m_cal.set (year, month, day);
    }

    public DateTimeValue (int year, int month, int day, 
                          int hour, int minute, int second)
    {
        m_typeId = XmlBaseType.BT_DATETIME;
        // Clearing first zeroes the milliseconds, which the six-field set leaves untouched.
        m_cal.clear ();
        m_cal.set (year, month, day, hour, minute, second);
    }
    
    public DateTimeValue (Date d)
    {
        m_typeId = XmlBaseType.BT_DATETIME;
        m_cal.setTime (d);
    }

    public DateTimeValue (String str) throws ParseException
    {
        m_typeId = XmlBaseType.BT_DATETIME;
        set (str);
    }

    public DateTimeValue (StringValue str) throws ParseException
    {
        m_typeId = XmlBaseType.BT_DATETIME;
        set (str.getData ());
    }
        
    // date data methods:

    public void  set (String s) throws ParseException
    {
        Date d;
        
        // Created lazily here and in each formatting method, because clear drops the formatter.
        if (m_formatter == null)
        {
            initFormatter ();
        }

        try
        {
            // Parses with the pattern in force, which is the date-time pattern because the getters
            // below restore it. The resulting instant then replaces the calendar's time.
            d = m_formatter.parse (s);

            m_cal.setTime (d);
        }
        catch( ParseException e )
        {
            // The message is printed and the same exception goes on to the caller.
            System.out.println( "DateTimeValue:  parse error:  " + e.getMessage() );
            throw e;
        }
    }

    public void  set (int year, int month, int day)
    {
        // Unlike the three-field constructor this does not clear, so hour, minute, second and
        // milliseconds keep their values: a value at 10:30:15 still reads 10:30:15 afterwards.
        m_cal.set (year, month, day);
    }

    public void  set (int year, int month, int day, 
                      int hour, int minute, int second)
    { 
        m_cal.set (year, month, day, hour, minute, second);
    }

    /**
     * Reuses dv when it is given. Otherwise it creates a value that starts at the current time
     * until parsing replaces it.
     */
    public static DateTimeValue parse (String s, DateTimeValue dv) throws ParseException
    {
        DateTimeValue ret = dv;

        if (ret == null)
        {
            ret = new DateTimeValue ();
        }

        ret.set (s);

        return ret;
    }

    public String getTimeString ()
    {
        String ret;
        if( m_formatter == null )
        {
            initFormatter();
        }
        // The pattern is switched back after formatting because set(String) and toString rely on
        // the formatter holding the date-time pattern.
        m_formatter.applyPattern (DTV_TIME_PATTERN);
        ret = m_formatter.format( m_cal.getTime() );
        m_formatter.applyPattern (DTV_DATETIME_PATTERN );
                                                          
        return ret;
    }

    public String getDateString ()
    {
        String ret;
        if( m_formatter == null )
        {
            initFormatter();
        }
        m_formatter.applyPattern (DTV_DATE_PATTERN);
        ret = m_formatter.format( m_cal.getTime() );
        m_formatter.applyPattern (DTV_DATETIME_PATTERN);  
        return ret;
    }

    public boolean  equals (DateTimeValue c)
    {
        // Calendar.equals also compares calendar settings such as time zone and leniency, so two
        // values at the same instant in different zones are not equal.
        return m_cal.equals( c.m_cal );
    }

    public boolean  after (DateTimeValue c)
    {
        return m_cal.after( c.m_cal );
    }

    public boolean  before (DateTimeValue c)
    {
        return m_cal.before( c.m_cal );
    }
    
    /**
     * field is one of this class's ids, YEAR to MILLISECOND, not a Calendar constant. Calendar.add
     * carries into larger fields, so adding 2 to MONTH at NOVEMBER (10) gives JANUARY of the next
     * year.
     */
    public void  addField (int field, int amount)
    {
        m_cal.add (mapToCalendarField(field), amount);
    }

    public void  setField (int field, int value)
    {
        m_cal.set (mapToCalendarField(field), value);
    }

    /**
     * MONTH comes back zero-based, matching JANUARY to DECEMBER, and HOUR in 24-hour form.
     */
    public int getField (int field)
    {
        return m_cal.get (mapToCalendarField(field));
    }

    public void  clearField (int field)
    {
        m_cal.clear (mapToCalendarField(field));
    }

    /**
     * millis is epoch milliseconds, the same unit that getTime returns, so setTime(getTime())
     * keeps the instant.
     */
    public void setTime (long millis)
    {
        Date d = new Date (millis);
        m_cal.setTime (d);
    }

    public long getTime ()
    {
        return m_cal.getTime ().getTime ();
    }

    public TimeZone getTimeZone ()
    {
        return m_cal.getTimeZone ();
    }
    
    // methods

    public  Object duplicate ()
    {
        DateTimeValue dv = new DateTimeValue ();
        copyToOther (dv);
        return dv;
    }

    public  void  copyToOther (XDMValue other)
    {
        // The other value receives a clone of this calendar, so later changes to either stay
        // apart. The value built by duplicate has no formatter yet, so its first formatting binds
        // to the clone.
        if (!(other instanceof DateTimeValue))
            FailUtil.assertFailure ("DateTimeValue.copyToOther:  Type ID's do not match.");
        ((DateTimeValue) other).m_cal = (Calendar) m_cal.clone ();
    }

    public  int compareTo (Object obj)
    {
        return compareTo((XDMValue) obj, (byte) 0);
    }

    /**
     * Compare this date time with the passed in value.  If the passed in value is connverible to date time
     * 1 is returned if this date-time is after it and 0 is returned if both date-time have the same value, and 
     * -1 is returned if this date time is before the passed in date-time.  -1 is returned 
     * if the  date-time is not convertible or no value at all...
     */
    public  int  compareTo (XDMValue other, byte op)
    {
        // if other is not convertible to date-time we use none and return -1
        DateTimeValue otherDtv = null;
        // Stays -1 when other cannot be turned into a date-time, including an empty sequence. So
        // -1 means either earlier or not comparable.
        int result = -1;

        XDMValue valueToConvert = null;
        if (other instanceof DateTimeValue)
        {
            otherDtv = (DateTimeValue) other;
        }
        else if (other instanceof XDMElementNode)
        {
            valueToConvert = ((XDMElementNode) other).getData();
        }
        else if (other instanceof XDMValueImpl)
        {
            XDMValueImpl val = (XDMValueImpl) other;
            if (!val.isSingleValue())
            {
                // A sequence is compared member by member through this method. The result is 0 as
                // soon as one member is equal, and otherwise it is the result for the last member.
                // Example: members earlier, equal, later give 0 after two steps.
                XDMIterator xi = val.getIterator ();
                xi.reset ();
                // 5 marks the end of the iteration
                while (xi.next () != 5)
                {
                    result = compareTo(xi.getCurrent(null, XmlBaseType.ST_SAME, (byte) 0), op);
                    if (result == 0)
                        break;
                }
            }
            else
            {
                XDMValue simpleValue = val.getFirstValue ();
                if (simpleValue instanceof DateTimeValue)
                {
                    otherDtv = (DateTimeValue) simpleValue;
                }
                else
                {
                    valueToConvert = simpleValue;
                }
            }
        }            

        // Element content and other single values are converted only when XmlBaseType reports them
        // convertible. Otherwise the result stays as set above.
        if ((valueToConvert != null) &&
            (XmlBaseType.isConvertible(valueToConvert.getTypeId(), XmlBaseType.BT_DATETIME, null)))
        {
            otherDtv = new DateTimeValue ();
            XmlBaseType.convert (valueToConvert, otherDtv, null);
        }

        if (otherDtv != null)
        {
            // Equality is tested with Calendar.equals before after, so an equal instant with
            // different calendar settings is not 0 and, being not after, gives -1.
            if (m_cal.equals( otherDtv.m_cal ))
                result = 0;
            else if (m_cal.after (otherDtv.m_cal))
                result = 1;
        }

        return result;
    }

    public  String toString ()
    {
        if( m_formatter == null )
        {
            initFormatter();
        }
        return m_formatter.format( m_cal.getTime() );
    }

    public  void  toStringBuffer (FlexStringBuffer sb, boolean save)
    {
        if (!save)
            sb.clear ();
        sb.append (toString ());
    }

    public int getTypeId ()
    {
        return m_typeId;
    }

    public short getKindId ()
    {
        return super.getKindId();
    }

    public void  save (DataOutputStream dest)
    {
    }

    public void  clear ()
    {
        m_cal.clear ();
        // The next formatting or parse rebuilds the formatter on the cleared calendar.
        m_formatter = null;
    }

    public void setData (Date val)
    {
        m_cal.setTime (val);
    }

    public Date getData ()
    {
        return m_cal.getTime ();
    }

    public void  recycle ()
    {
    }

    public XDMIterator getIterator ()
    {
        return null;
    }

    /**
     * Emit this value to the doc handler, converted to the requested type id if needed.
     */
    public int emitAll(int typeId, byte mode, BXDocHandler docHandler)
    {
        XDMValue emitMe = null;
        // mode is not used. ST_SAME or BT_DATETIME emits this value unchanged, and a convertible
        // type emits the converted value. Any other type goes to FailUtil.assertFailure, with
        // nothing emitted if execution continues, and the return is 1 in every case.
        if (typeId == XmlBaseType.ST_SAME ||
            typeId == XmlBaseType.BT_DATETIME)
            emitMe = this;
        else if (XmlBaseType.isConvertible(m_typeId, typeId, null))
            emitMe = XmlBaseType.convert(this, typeId, null);
        else
            FailUtil.assertFailure("DateTimeValue:  unable to convert to type ID = " + typeId + "."); 

        if (emitMe != null)
            docHandler.bxSimpleValue((XDMSimpleValue) emitMe);

        return 1;
    }

    /**
     * Save this object to specified output stream...
     */
    public void dataSave (DataOutput os) throws IOException
    {
        // Stores the formatted text, so milliseconds are not saved. The fields are written in this
        // calendar's zone and read back in the loader's.
        os.writeUTF( toString() );
    }

    public void dataLoad (DataInput is) throws IOException
    {
        String dt = is.readUTF();

        try
        {
            set (dt);
        }
        catch (Exception e)
        {
            // Parse failures reach the caller as IOException carrying only the parse message.
            throw new IOException (e.getMessage ());
        }
    }

    public void close() throws IOException
    {
        System.out.println ("DateTimeValue.close() NYI !!!");
    }

    /**
     * key is not used, so keyed saving equals dataSave.
     */
    public void  dataSaveKey (Object key, DataOutput os) throws IOException
    {
        dataSave (os);
    }

    public void  dataLoadKey (Object key, DataInput is) throws IOException
    {
        dataLoad (is);
    }

    // private:

    private SimpleDateFormat   m_formatter = null;
    /**
     * Calendar.getInstance gives the current time in the default zone and locale. A value made
     * with the no-argument constructor therefore holds its creation time, not an empty value.
     */
    private Calendar           m_cal = Calendar.getInstance();

    private void initFormatter()
    {
        m_formatter = new SimpleDateFormat(DTV_DATETIME_PATTERN);
        // The formatter works on this value's own calendar, so that calendar's time zone governs
        // both parsing and formatting.
        m_formatter.setCalendar( m_cal );
    }

    /**
     * Translates this class's field ids, which start at 1, into Calendar field constants for add,
     * set, get and clear.
     */
    private int mapToCalendarField (int field)
    {
        int ret = 0;
        switch (field)
        {
            case YEAR:
                ret = Calendar.YEAR;
                break;

            case MONTH:
                ret = Calendar.MONTH;
                break;

            case DATE:
                ret = Calendar.DATE;
                break;

            // The 24-hour field, as in the text form: getField(HOUR) at 15:00 returns 15.
            case HOUR:
                ret = Calendar.HOUR_OF_DAY;
                break;
            
            case MINUTE:
                ret = Calendar.MINUTE;
                break;

            case SECOND:
                ret = Calendar.SECOND;
                break;

            case MILLISECOND:
                ret = Calendar.MILLISECOND;
                break;

            // Unknown ids go to FailUtil.assertFailure, and 0 is returned if execution continues.
            default:
                FailUtil.assertFailure ("DateTimeValue:  bad field id.");
        }
        return ret;
    }
}
