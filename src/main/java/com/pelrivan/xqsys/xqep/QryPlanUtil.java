package com.pelrivan.xqsys.xqep;

import java.io.BufferedWriter;
import java.io.IOException;

/**
 * Utility functions that help produce a printable query plan.
 *
 */
public class QryPlanUtil{

    /**
     * Write the file header to output stream.
     * 
     * @param msgf
     * @throws IOException 
     */
    public static void writeFileHeader(BufferedWriter msgf) throws IOException {
        // The head block is built in one buffer and written as a single line at zero indentation.
        // The linked stylesheet supplies the QPF classes used by the other writers.
        StringBuffer sb = new StringBuffer();
        String hSect = "<HEAD>\n";
        sb.append(hSect);
        hSect = "<LINK href=\"GoXMLDb_QPF.css\" rel=\"stylesheet\" type=\"text/css\">\n";
        sb.append(hSect);
        hSect = "<META name=\"PelriVan GoXMLDb\" content=\"Query Plan Output\">\n";
        sb.append(hSect);
        hSect = "</HEAD>\n\n";
        sb.append(hSect);
        bwWrite(msgf, sb.toString(), 0, true);
    }

    /**
     * Write the header of a query plan to output stream.
     * 
     * @param msgf
     * @param qType
     * @param xpath
     * @throws IOException
     */
    public static void writeHeader(BufferedWriter msgf, String qType, String xpath) throws IOException {
        String h1Sect = "<P class=\"QPFHeading\">";
        // Only angle brackets in the query text are escaped, so a<b is shown as a&lt;b and does
        // not open a tag.
        xpath = convertTags(xpath);
        StringBuffer sb = new StringBuffer();
        sb.append(h1Sect);
        sb.append(qType);
        sb.append("<br>");
        sb.append("XQuery:");
        sb.append("<B>");
        sb.append(xpath);
        sb.append("</B>");

        bwWrite(msgf, sb.toString(), 0, true);
        // All later output sits inside this pre block until termPlan closes it, so the tab
        // indentation from bwWrite stays visible.
        bwWrite(msgf, "<pre>", 0, true);
        h1Sect = "<P class=\"QPFBody\">";
        bwWrite(msgf, h1Sect, 0, true);
    }

    /**
     * Closes the pre block opened by writeHeader. Call it once, after every expression of the plan
     * has been written.
     */
    public static void termPlan(BufferedWriter msgf) throws IOException {
        bwWrite(msgf, "</pre>", 0, true);
    }

    /**
     * Write one type of expression to output stream.
     * 
     * @param msgf
     * @param name
     * @param desc
     * @param level
     * @throws IOException
     */
    public static void writeExpr(BufferedWriter msgf, String name, String desc, int level) throws IOException {
        // Writes one line of the form name [detail], with the detail in its own span, indented by
        // level tabs.
        StringBuffer sb = new StringBuffer();
        String htmlStr = "<SPAN class=\"QPFExprType\">";
        sb.append(htmlStr);
        sb.append(name);
        sb.append(" [");
        htmlStr = "<SPAN class=\"QPFExprDetail\">";
        sb.append(htmlStr);
        sb.append(desc);
        htmlStr = "</SPAN>";
        sb.append(htmlStr);

        sb.append("]");
        sb.append("</SPAN>");

        bwWrite(msgf, sb.toString(), level, true);
    }

    /**
     * Write string with indention to output stream.
     * 
     * @param msgf
     * @param value
     * @param level
     * @param newline
     * @throws IOException
     */
    public static void bwWrite(BufferedWriter msgf, String value, int level, boolean newline) throws IOException {
        // One tab is written per level, so a zero or negative level writes no indentation.
        for (int i = 0; i < level; i++)
            msgf.write("\t");
        msgf.write(value);
        if (newline)
            msgf.write("\n");
    }

    /**
     * Ampersands and quotes pass through unchanged. A null xpath throws on length().
     */
    private static String convertTags(String xpath) {
        int sz;
        StringBuffer result = new StringBuffer();

        sz = xpath.length();
        StringBuffer ip = new StringBuffer(xpath);

        for (int i = 0; i < sz; i++) {
            char c = ip.charAt(i);

            switch (c) {
            case '<':
                result.append("&lt;");
                break;
            case '>':
                result.append("&gt;");
                break;
            default:
                result.append(c);
                break;
            }
        }
        return result.toString();
    }

}
