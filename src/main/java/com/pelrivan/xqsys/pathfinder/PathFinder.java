package com.pelrivan.xqsys.pathfinder;

import com.pelrivan.goxmldb.serverapi.ServerSystemManager;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.FlexStringBuffer;
import com.pelrivan.sys.xml.util.BXDocHandler;
import com.pelrivan.sys.xml.util.NameSpaceRegistry;
import com.pelrivan.sys.xml.util.QName;
import com.pelrivan.sys.xml.xdm.DocumentInfo;
import com.pelrivan.sys.xml.xdm.NameSpaceInfo;
import com.pelrivan.sys.xml.xdm.XDMSimpleValue;
import com.pelrivan.sys.xml.xdm.XDMValue;

import java.util.StringTokenizer;
import java.util.Vector;

//---------------------------------------------------
// Class PathFinder
//---------------------------------------------------
public class PathFinder implements BXDocHandler {

    //======================================================
    //            Public Interface
    //======================================================

    public void setNSR(NameSpaceRegistry nsr) {
        // The registry is static, so setting it here applies to every PathFinder and to addStep.
        PathFinder.m_nsr = nsr;
    }

    public void setPath(String path) {
        m_path = path;
        m_vSteps = makeStepVector(m_path);
        prepare();
    }

    public void setStepVector(Vector vSteps) {
        // An empty vector is rejected because prepare and the event handlers index the last step.
        // The clone is shallow: the step objects are shared with the caller's vector.
        FailUtil.assertCondition(vSteps.size() != 0, "PathFinder:  fatal error, step vector is empty.");
        m_vSteps = (Vector) vSteps.clone();
        if (DEBUG == true) {
            System.out.println("");
            System.out.println("PF:  Path in Step Vector:");
            for (int i = 0; i < m_vSteps.size(); ++i) {
                String n = getName(m_vSteps, i);
                System.out.println("   " + (i + 1) + ". " + n);
            }
            System.out.println("-------------------------------");
        }
        prepare();
    }

    public Vector makeStepVector(String path) {
        Vector vectorSteps = new Vector();
        StringTokenizer tok = new StringTokenizer(path, "/");
        String token;
        String baseName;
        String prefix;
        String name;
        if (DEBUG == true) {
            System.out.println("");
            System.out.println("Path in Step Vector:");
        }
        while (tok.hasMoreTokens()) {
            token = new String(tok.nextToken());

            baseName = token;
            prefix = null;

            if (token.indexOf(":") >= 0) {
                baseName = QName.getBaseName(token);
                prefix = QName.getPrefix(token);
                if (prefix.startsWith("@")) {
                    prefix = prefix.substring(1, prefix.length());
                    baseName = "@" + baseName;
                }
            }

            name = baseName;
            boolean fAttrib = false;

            if (baseName.charAt(0) == '@') {
                fAttrib = true;
                name = baseName.substring(1, baseName.length());
            }

            PathFinder.addStep(fAttrib, name, prefix, vectorSteps);
            if (DEBUG) {
                System.out.println("  " + token);
            }
        }
        if (DEBUG) {
            System.out.println("-------------------");
        }
        return vectorSteps;
    }

    public boolean isValid() {
        //
        // is path valid for the "current" node ?
        //
        boolean fValid = true;

        try {

            int depth_adjustment;

            if (m_bAttributeSearch == true) {
                // For an attribute search the last step is the attribute, so the element match
                // ends one step earlier. Example: "x/y" (2 steps) completes at depth 1, "x/@y" at
                // depth 0.
                depth_adjustment = 2;
            } else {
                depth_adjustment = 1;
            }

            if (m_iCurrDepth == (m_vSteps.size() - depth_adjustment)) {
                if (DEBUG == true) {
                    System.out.print("PF: [");
                }

                for (int i = 0; i < m_bStepValid.length; i++) {
                    // The path matches only when every step flag is true.
                    fValid &= m_bStepValid[i];
                    if (DEBUG == true) {
                        if (i > 0) {
                            System.out.print(", ");
                        }
                        System.out.print(m_bStepValid[i]);
                    }
                }

                if (DEBUG == true) {
                    System.out.println("].");
                }

            } // IF
            else {
                fValid = false;
            }
        } catch (Exception ex) {
            // On an exception the path is reported as not valid.
            fValid = false;
            System.out.println("PathFinder.isValid():  " + ex.getMessage());
        }

        return fValid;
    } // Function: isValid()

    //---------------------------------------------------
    public boolean isValidAttribute() {
        //
        // is path valid for the CURRENT attribute of
        // the CURRENT node ?
        //
        if (m_bAttributeSearch == false) {
            return false;
        }

        return isValid();

    } // Function: isValidAttribute()

    //---------------------------------------------------
    public void reset() {
        //
        // reset the path search state machine
        //
        m_iCurrDepth = INITIAL_STATE;

        for (int i = 0; i < m_bStepValid.length; ++i) {
            m_bStepValid[i] = false;
        }
    } // Function: reset()

    private void prepare() {
        //
        // prepare to do path search on first doc
        //
        try {

            int last_step = (m_vSteps.size() - 1);

            // is this a simple attribute search ?
            m_bAttributeSearch = isAttribute(m_vSteps, last_step);

            // The array is reused when it already has exactly one entry per step.
            if ((m_bStepValid == null) || (m_bStepValid.length != m_vSteps.size())) {
                m_bStepValid = new boolean[m_vSteps.size()];
            }

            for (int i = 0; i < m_bStepValid.length; ++i) {
                m_bStepValid[i] = false;
            }

        } // TRY
        catch (Exception ex) {
            System.out.println("PathFinder.prepare():  " + ex.getMessage());
        }
    } // Function: prepare()

    //======================================================
    //            bxDocHandler Implementation
    //======================================================

    public void bxStartDocument(DocumentInfo info) {
        //
        // START NEW DOCUMENT
        //
    } // Function: startDocument()

    //---------------------------------------------------
    public void bxEndDocument() {
        //
        // END OF CURRENT DOCUMENT
        //
    } // Function: endDocument()

    //---------------------------------------------------
    public void bxStartElement(String name, int nsInfo, int typeId, int flags) {
        //
        // enter new node during path search
        //

        // If Process_Attributes is OFF abd m_bAttributeSearch is ON,
        // then attribute won't be reported so reset state of the
        // last step if it is an Attribute Name Test
        if (m_bAttributeSearch == true) {
            int last_step = (m_vSteps.size() - 1);
            // Any element start clears the attribute step, so an attribute match only lasts until
            // the next event that is not an attribute.
            m_bStepValid[last_step] = false;
        }

        ++m_iCurrDepth;

        // Elements deeper than the path still change the depth count but are never matched.
        if (m_iCurrDepth < m_vSteps.size()) {
            if (name.equals(getName(m_vSteps, m_iCurrDepth)) &&
                    (NameSpaceInfo.getId(nsInfo) == getNSRID(m_iCurrDepth))) {
                m_bStepValid[m_iCurrDepth] = true;
            }
        } // m_iCurrDepth < m_vSteps.size()

        if (DEBUG == true) {
            System.out.println("PF: tag=" + name + ", pos=" + m_iCurrDepth);
        }
    } // Function: startElement()

    //---------------------------------------------------
    public void bxEndElement(String name) {
        //
        // exiting node during path search
        //

        // If Process_Attributes is OFF and m_bAttributeSearch is ON,
        // then attribute won't be reported so reset state of the
        // last step if it is an Attribute Name Test
        if (m_bAttributeSearch == true) {
            int last_step = (m_vSteps.size() - 1);
            m_bStepValid[last_step] = false;
        }

        if (m_iCurrDepth < m_vSteps.size()) {
            // Only the name is compared here, not the namespace id.
            if (name.equals(getName(m_vSteps, m_iCurrDepth))) {
                m_bStepValid[m_iCurrDepth] = false;
            } // names match
        } // m_iCurrDepth < m_vSteps.size()

        --m_iCurrDepth;

    } // Function: endElement()


    //---------------------------------------------------    
    public void bxAttribute
            (String name, int nsInfo, XDMValue typedValue, FlexStringBuffer rawValue) {
        int iNSRID_given;
        if (m_bAttributeSearch == true) {
            int stepSize = m_vSteps.size();
            // Attributes belong to the element at m_iCurrDepth, so they are tested only when that
            // element sits at the step just before the attribute step.
            int iDepth = m_iCurrDepth + 1;

            // is this step the relevant one ? 

            if (iDepth == (stepSize - 1)) {
                String name_given = name;
                int last_step = (stepSize - 1);
                String name_expected = getName(m_vSteps, last_step);
                iNSRID_given = NameSpaceInfo.getId(nsInfo);

                // Each attribute overwrites the flag, so it reflects only the most recently
                // reported attribute; isValidAttribute has to be checked per attribute.
                if (name_given.equals(name_expected) &&
                        (iNSRID_given == getNSRID(last_step))) {
                    m_bStepValid[last_step] = true;
                } else {
                    m_bStepValid[last_step] = false;
                }
            } // iDepth == (stepSize-1)
        } // m_bAttributeSearch

    } // Function: attribute();

    //---------------------------------------------------
    public void bxText(FlexStringBuffer text) {
        // if Process_Attributes is OFF and SPData made of text chunks
        // then No Attribute reported but we have encountere TEXT sig
        // CAN BE DONE IN BFA BY assert_(!m_bAttributeSearch);
        if (m_bAttributeSearch == true) {
            int last_step = (m_vSteps.size() - 1);
            m_bStepValid[last_step] = false;
        }
    } // Function: text()

    @Override
    public void bxSimpleValue(XDMSimpleValue value) {
        // if Process_Attributes is OFF and SPData made of XDMSimpleValue
        // then No Attribute reported but we have encountere TEXT sig
        // CAN BE DONE IN BFA BY assert_(!m_bAttributeSearch);
        if (m_bAttributeSearch == true) {
            int last_step = (m_vSteps.size() - 1);
            m_bStepValid[last_step] = false;
        }
    }

    //---------------------------------------------------
    public void bxComment(FlexStringBuffer text) {
        // if Process_Attributes is OFF and SPData made of comment chunks
        // then No Attribute reported but we have encountere complete COMMENT sig
        // CAN BE DONE IN BFA BY assert_(!m_bAttributeSearch);
        if (m_bAttributeSearch == true) {
            int last_step = (m_vSteps.size() - 1);
            m_bStepValid[last_step] = false;
        }
    } // Function: comment()

    //---------------------------------------------------
    public void bxProcessingInstruction(String target, String data) {
        // if Process_Attributes is OFF and SPData made of PI chunks
        // then No Attribute reported but we have encountere complete PI sig
        // CAN BE DONE IN BFA BY assert_(!m_bAttributeSearch);
        if (m_bAttributeSearch == true) {
            int last_step = (m_vSteps.size() - 1);
            m_bStepValid[last_step] = false;
        }
    } // Function: processingInstruction()

    //======================================================
    //                  Helper Methods
    //======================================================

    // methods below take a Vector of PathFinderSteps and extract the
    // information referred to by the method name.

    //---------------------------------------------------
    public static void addStep
            (boolean fAttrib, String name, String prefix, Vector theVector) {

        // When no registry was set, the global one is fetched on first use, or a new one is made
        // when no server runs; failure goes to FailUtil.assertFailure().
        if (m_nsr == null) {

            try {
                //
                // either set up manually, or get the global nsr
                //
                m_nsr = ServerSystemManager.isActive()
                        ? ServerSystemManager.getServerConfigMgr(null).getGlobalNameSpaceRegistry()
                        : new NameSpaceRegistry();
            } catch (Exception ex) {
                FailUtil.assertFailure();
            }
        }

        int nsrid = 0;

        if (prefix != null) {
            nsrid = m_nsr.getIDFromPrefix(prefix);
            // Id 0 stands for "no namespace", so a prefix that resolves to 0 is rejected.
            if (nsrid == 0) {
                String msg = "Invalid Namespace Prefix " + prefix;
                throw new RuntimeException(msg);
            }
        }

        theVector.addElement(new PathFinderStep(fAttrib, name, nsrid));
    }

    //---------------------------------------------------
    public static boolean isAttribute(Vector v, int stepNumber) {
        return ((PathFinderStep) v.elementAt(stepNumber)).m_fAttrib;
    }

    //---------------------------------------------------
    public static String getName(Vector v, int stepNumber) {
        return ((PathFinderStep) v.elementAt(stepNumber)).m_name;
    }

    //---------------------------------------------------
    public static String getPrefix(Vector v, int stepNumber) {
        String prefix = null;
        PathFinderStep step = ((PathFinderStep) v.elementAt(stepNumber));
        // A step with namespace id 0 has no prefix, and getQName then returns the bare name.
        if (step.m_nsrid > 0) {
            prefix = m_nsr.getPrefix(step.m_nsrid);
        }
        return prefix;
    }

    //---------------------------------------------------
    public static String getQName(Vector v, int stepNumber) {
        String qname = PathFinder.getName(v, stepNumber);
        String prefix = PathFinder.getPrefix(v, stepNumber);
        if (prefix != null) {
            qname = prefix + ":" + qname;
        }
        return qname;
    }

    //---------------------------------------------------
    private int getNSRID(int stepNumber) {
        return ((PathFinderStep) m_vSteps.elementAt(stepNumber)).m_nsrid;
    }

    //======================================================
    //                  Data Members
    //======================================================

    private static final int INITIAL_STATE = -1;
    private static boolean DEBUG = false;

    private String m_path = null;
    private Vector m_vSteps = null;
    private boolean[] m_bStepValid = null;
    private int m_iCurrDepth = INITIAL_STATE;
    private boolean m_bAttributeSearch = false;
    private static NameSpaceRegistry m_nsr;
}
// end class PathFinder
