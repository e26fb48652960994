package com.pelrivan.goxmldb.qryplan;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.RandomAccessFile;

/**
 * Applet that shows query plans read back from a plan file, one at a time. The plan, the frame and
 * its panel are static, so all instances share them.
 */
public class QryPlanDisplay extends Applet implements ActionListener,ItemListener
{
    // Static Constants.
    static public final int   QPTYPE_OP      = 1;
    /**
     * Every node record in the plan file begins with one of these as a single byte. They must stay
     * below 256, since nodes write them with write(int).
     */
    static public final int   QPTYPE_PRED    = 2;
    static public final int   QPTYPE_ROOT    = 20;
    static public final int   QPTYPE_INDEX   = 21;
    static public final int   QPTYPE_FILTER  = 22;
    static public final int   QPTYPE_STATE   = 50;
    static public final int   QPTYPE_FILTSTATE=51;
    /**
     * Written once at the start of a new plan file. loadPlan returns no plan for a file whose
     * first string differs.
     */
    static public final String QRYPLAN_VER = "XSQryPlan V1.01";

    //Components we're controlling
    static GraphicsPanel m_mainPanel;
    
    //The current query plan.
    static QryPlanNode  m_qryPlan; 

    // Initialized flag.
    boolean      m_fInitialized = false;

    // File Pointer for Query Plan O/P file.
    private RandomAccessFile      m_fs;

    // Current File Offset position.
    private int                   m_iPlanOS;

    // This Main Applet Frame.
    static AppletFrame m_af;

    // Set/Change the Current Plan.
    public void setQryPlan(QryPlanNode node)
    {
        // The stored plan is static and shared; the panel is updated only once it exists.
        m_qryPlan = node;
        if (m_mainPanel != null)
            m_mainPanel.setQryPlan(node);
    }
    
    /**
     * An overload taking a plan, not the no-argument Applet.init(). It creates the panel that
     * setQryPlan and the button handlers use.
     */
    public void init(QryPlanNode qplan)
    {       
        //Major initializations.
        // A null plan leaves the panel showing the first plan of the plan file.
        m_mainPanel = new GraphicsPanel(this,qplan);
        m_qryPlan = qplan;

        //Lay out the demo.
        setLayout(new BorderLayout());
        add("Center", m_mainPanel);

    }      

    public void destroy()
    {
        remove(m_mainPanel);
        if (m_fs != null)
        {
            try { m_fs.close(); } catch (Exception ee) {}
            m_fs = null;
        }
    } 
    
    //Listen to the buttons.
    public void actionPerformed(ActionEvent e) 
    {
        int    iLoad      = 0;
        String label      = e.getActionCommand();
 
        //User wants to view next plan.
        // We wil reload the plan with an incremeneted file offset.
        if ("Next".equals(label)) 
        {
            // There is no upper bound here. loadPlan resets the offset to the last plan it
            // actually reached.
            m_iPlanOS++;
            iLoad = 1;
        }
        //User wants to view previous query plan.
        // We will reload the plan with an "decremented" file offset.
        else if ("Previous".equals(label))
        {  
            // The index is clamped at 0; plan 0 is the first plan in the file.
            if (m_iPlanOS > 0) 
                m_iPlanOS--;
            iLoad = 1;
        }
        //Last query plan..
        // We wil reload the plan with the maximum file offset.
        else if ("Last".equals(label))
        { 
            // A deliberately large index: loadPlan walks the chain until a read fails and keeps
            // the last plan it reached.
            m_iPlanOS = 10000;
            iLoad     = 1;
        }
        else if ("Quit".equals(label))
        { 
            System.exit(0);
        }

        // Time to refresh the display with a new plan
        // and change the Title bar of our AppletFrame.
        if (iLoad != 0) 
        {
            // Plans are read from the XStream.qpf in the working directory that savePlan writes.
            m_qryPlan = loadPlan(null,m_iPlanOS);
            setQryPlan(m_qryPlan);
            // Re-read the index because loadPlan replaced it with the index actually reached.
            m_iPlanOS = getPlanOS();
            m_af.setTitle("Viewing Query plan "+m_iPlanOS);
            Rectangle r = m_af.getBounds();
            // Changing the frame size makes AWT lay out and repaint the new plan. Each load widens
            // the window by one pixel.
            r.width++;
            m_af.setBounds(r);
        }
    }

    //Listen to the combo box.
    public void itemStateChanged(ItemEvent evt) 
    {
        // The selected item's text is used as the card name, so items must match the names the
        // cards were added under.
        CardLayout cl = (CardLayout)(m_mainPanel.cards.getLayout());
        cl.show(m_mainPanel.cards, (String)evt.getItem());
    }

    //Here's the static main() method.
    public static void main(String[] args) 
    {
        // Started with a null plan; the buttons load plans from the file.
        m_af = AppletFrame.startApplet("com.pelrivan.goxmldb.qryplan.QryPlanDisplay",
                                       "Graphics Test",
                                       args,null);
    }
    /**
     * The first call opens the frame with the plan; later calls only refresh the panel and title.
     */
    public void  displayPlans(QryPlanNode qplan)
    {
        String[] args = {"QryPlan"};

        setQryPlan(qplan);

        // First Pass. Create AppletFrame.
        if (!m_fInitialized)
        {
            m_af = AppletFrame.startApplet("com.pelrivan.goxmldb.qryplan.QryPlanDisplay",
                                            "Graphics Test", args,qplan);
        }
        // Second Pass: Refresh QryPlanDisplay with a new Query Plan.
        else
        {
            m_mainPanel.setQryPlan(qplan);
            m_af.setTitle("Query Plan "+ m_iPlanOS);
            m_mainPanel.invalidate();
            // The plan is drawn on the card's canvas, which repaints only when asked.
            m_mainPanel.cards.getComponent(0).repaint();
        }
        // All Done.
        m_fInitialized = true;
    }
    // Save the Query Plan to a physical file.
    //
    // On first call or a first call after applet reload,
    // we check if the file exists. If not,
    // we prepare the file for I/O.
    public static void savePlan(String pathName,QryPlanNode qpn)
    {
        String[] args = {"QryPlan"};
        // Static, so the engine saves plans without a display; the file is opened for each save.
        RandomAccessFile planFile = null;

        String   strVer  = null;
        String   strXPath= "XSPlan";
        // The file is always XStream.qpf in the working directory; pathName is stored inside the
        // record as the plan's query path.
        String   strPath = "XStream.qpf";
        File     file;

        // Save new plan at end of file.
        if (planFile == null)
        {
            file = new File(strPath);
            if (!file.exists())
                strVer = QRYPLAN_VER; 

            try
            {
                planFile = new RandomAccessFile(file,"rw");

                // First time save. Save version # as first
                // data item of Query Plan file.
                if (strVer != null) 
                    planFile.writeUTF(strVer);
                else
                {
                    // The file already holds a version string, so append after everything already
                    // in it.
                    planFile.seek(planFile.length());
                }
            }
            catch(Exception ee)
            {
               String strMsg = ee.getMessage();
               if (strMsg != null)
                   System.out.println("savePlan Error: "+strMsg);
            }
        }

        try 
        {
            // Save plan marker string first.
            planFile.writeUTF(strXPath);

            // Save off Query Path / Selection Criteria.
            // This will uniquely identify file offset of plan.
            planFile.writeUTF(pathName);

            // Save off File Offset of "next" Plan. Leave Dummy for now.
            long nextOffsetPos = planFile.getFilePointer();
            // The next-plan offset is unknown until the tree is written; the zero is patched
            // below.
            planFile.writeLong(0);


            // Now recursively save tree.
            try 
            {
                // Nodes write themselves depth-first. A failure is printed and the header is still
                // patched.
                qpn.savePlan(planFile);
            }
            catch (Exception ee)
            {
                String strMsg = ee.getMessage();
                if (strMsg == null) 
                    strMsg = "No Message Posted";
                System.out.println("QryPlanDisplay.savePlan Error: "+strMsg);
            }
            // Obtain length/end of file and save it back to that Dummy field pointed to by nextOffsetPos!
            long l1 = planFile.getFilePointer();
            // Re-position to byte nextOffsetPos and save file length into the file field.
            planFile.seek(nextOffsetPos);
            // The next plan will start at the current end of file. For example, a plan ending at
            // byte 500 stores 500, and the next save appends there.
            long lNextQp = planFile.length();
            planFile.writeLong(lNextQp);

            // The file is closed after each save, so the next call reopens it and appends.
            planFile.close();
            planFile = null;

        }
        catch(Exception ee)
        {
           String strMsg = ee.getMessage();
           if (strMsg != null)
               System.out.println("savePlan Error: "+strMsg);
        }
    }
    // Return current Plan Offset
    public int getPlanOS()
    {
       return(m_iPlanOS);
    }
    // Load the Query Plan from a physical file and return as Root Node.
    //
    // On first call or a first call after applet reload,
    // we open the file and check its version. If it cannot be read,
    // we abort all of this. No Query file. No use continuing...
    public  QryPlanNode loadPlan(String strFile,int iPlanOS)
    {
        // File layout: version string, then per plan the "XSPlan" marker, query path, a long
        // offset of the next plan, and the node tree.
        String[] args = {"QryPlan"};
        String         strVer  = "";
        String         strNVR  = QRYPLAN_VER;
        String         strQP   = "XSPlan";
        String         strPath = "XStream.qpf";
        QryPlanNode           qpn = null;
        File           file;
        long           lCurrQp = 0;
        long           lNextQp = 0;
        int            iQp     = 0;

        String         strNF   = "No Active Query !";


        if (strFile != null)
            strPath = strFile;

        // First Time. Open the file.
        if (m_fs == null)
        {
            file  = new File(strPath);

            try 
            {
                m_fs = new RandomAccessFile(file,"r");

                strVer = m_fs.readUTF();
            }
            catch(Exception ee)
            {
               String strMsg = ee.getMessage();
               if (strMsg != null)
                   System.out.println("loadPlan Error: "+strMsg);
            }
        }
        // Not First Time. Bring back current Version code.
        else
        {
            try
            {
                m_fs.seek(0);
                strVer = m_fs.readUTF();
            }
            catch(Exception ee)
            {
               String strMsg = ee.getMessage();
               if (strMsg != null)
                   System.out.println("loadPlan Error: "+strMsg);
            }

        }
        // strVer stays empty when the read failed, so an unreadable file also ends here with no
        // plan.
        if (!strVer.equals(strNVR))
        {
            System.out.println("Incompatible XSteam.qpf file version. Delete file and re-create.");
            try { m_fs.close(); } catch (Exception ee) {} ;
            m_fs = null;
            return(qpn);
        }

        try 
        {
            // Remember where the first plan starts.
            lCurrQp = m_fs.getFilePointer();
            // Read past "XSPlan" string.
            String strQryPlan = m_fs.readUTF();
            // Get Query Path/Selection Criteria.
            String strXPath = m_fs.readUTF();
            // The pointer now sits at the root record of the first plan's tree.
            lNextQp = m_fs.readLong(); 

            // Find Offset of specified query plan.
            if (iPlanOS > 0)
            {
                int     hops = 0;
                while (hops < iPlanOS)
                {
                    // A zero next pointer means no further plan; the exception leaves the method
                    // with no plan.
                    if (lNextQp == 0) 
                    {
                        throw new Exception("File Does not exist. (EOF reached).");
                    }
                    try 
                    {
                        // Skip to next query.
                        m_fs.seek(lNextQp);
                        // Read past "XSPlan" string.
                        strQryPlan = m_fs.readUTF();
                        // Get Query Path/Selection Criteria.
                        strXPath = m_fs.readUTF();
                        lCurrQp = lNextQp;
                        // Read "Next Query Pointer".
                        lNextQp = m_fs.readLong();

                    }
                    catch (Exception ee)
                    {
                        // A failure re-reads the last plan reached (the first plan on the first
                        // hop) and stops there.
                        if (lCurrQp == 0) throw ee;
                        // We have been too far. Reposition plan the way we want it.
                        m_fs.seek(lCurrQp);
                        strQryPlan = m_fs.readUTF();
                        strXPath = m_fs.readUTF();
                        lNextQp = m_fs.readLong();
                        break;
                    }
                    hops++;
                }
                // This is the number of hops completed, which is the index of the plan now
                // positioned.
                iQp = hops;
            }
            // Save the Actual offset there.
            m_iPlanOS = iQp;
            if (m_mainPanel != null)
            {
                m_mainPanel.setXPathText(strXPath);
            }
            // Tree decoding starts at the current file position, just after the plan header.
            qpn = buildNodes(0);

            long l1 = m_fs.getFilePointer();
        }
        catch(Exception ee)
        {
           String strMsg = ee.getMessage();
           if (strMsg != null)
               System.out.println("loadPlan Error: "+strMsg);
        }

        return(qpn);
    }
    // RECURSIVE buildtree support.. Yikes!
    //
    // 
    public  QryPlanNode buildNodes(int iLevel)
    {
        QryPlanNode   qpn       = null;
        QryPlanNode   qpnRet    = null;
        long   firstOffset,secondOffset,lOldFP;
        byte   bHeaderID;
        String strText, strIndex;
        int    iType, iCount;
        StateNode stn;

        try 
        {
            // Every record starts with its QPTYPE byte; the layout after it depends on the type.
            bHeaderID = m_fs.readByte();

            switch (bHeaderID)
            {
                // Layout: int operator type, long left offset, long right offset. Both children
                // are always read.
                case QPTYPE_OP:
                    iType   = m_fs.readInt();
                    firstOffset      = m_fs.readLong();
                    secondOffset      = m_fs.readLong();
                    m_fs.seek(firstOffset);
                    QryPlanNode qpLeft  = buildNodes(1);
                    m_fs.seek(secondOffset);
                    QryPlanNode qpRight = buildNodes(1);
                    qpnRet = new QryPlanOp(qpLeft,qpRight,iType);
                    break;
                case QPTYPE_PRED:
                    strText  = m_fs.readUTF();
                    strIndex = m_fs.readUTF();
                    qpnRet   = new QryPlanPred(strText, strIndex);
                    break;
                case QPTYPE_ROOT:
                    qpnRet = new QepRootNode(null);
                    break;
                case QPTYPE_INDEX:
                     QryPlanNode qpi = null;
                     firstOffset = m_fs.readLong();
                     secondOffset = m_fs.readLong();
                     // A zero offset means the child is absent.
                     if (firstOffset > 0)
                     {
                          m_fs.seek(firstOffset);
                          qpn = buildNodes(iLevel+1);
                     }
                     // Trailing DNParent captured as an IndexNode also with "NULL" child.
                     if (secondOffset > 0)
                     {
                          m_fs.seek(secondOffset);
                          qpi = buildNodes(iLevel+1);
                     }
                     qpnRet = new QepIndexNode(qpn,qpi);
                     break;
                case QPTYPE_FILTER:
                     QryPlanNode qpf = null;
                     firstOffset = m_fs.readLong();
                     secondOffset = m_fs.readLong();
                     if (firstOffset > 0)
                     {
                          m_fs.seek(firstOffset);
                          qpn = buildNodes(iLevel+1);
                     }
                     // Path Expression may be followed by a VPE. May be NULL. 
                     if (secondOffset > 0)
                     {
                          m_fs.seek(secondOffset);
                          qpf = buildNodes(iLevel+1);
                     }
                     qpnRet = new QepFilterNode(qpn,qpf);
                     break;
                case QPTYPE_STATE:
                    // Layout: long successor offset, int state type, state name, then the
                    // successor.
                    firstOffset = 0;
                    stn = null;
                    try 
                    {
                        // Obtain the pointer to state sibling.
                        firstOffset = m_fs.readLong();
                        // Read state type.
                        iType  = m_fs.readInt();
                        // Read State Name.
                        strText = m_fs.readUTF();
                        // Fetch sibling if any.
                        if (firstOffset > 0)
                        {
                            
                            m_fs.seek(firstOffset);
                            // The successor is decoded at level 0, not one deeper.
                            qpn = buildNodes(0);
                        }
                        stn = new StateNode(strText,iType,qpn);
                    }
                    catch (Exception e)
                    {
                        System.out.println(e.getMessage());
                    }
                    // Returns directly. A read error is printed and gives a null node.
                    return(stn);
                case QPTYPE_FILTSTATE:
                    // Layout: text, index, long sibling offset, int count, then count longs
                    // pointing at predicates.
                    strText  = m_fs.readUTF();
                    strIndex = m_fs.readUTF();
                    firstOffset       = m_fs.readLong();
                    iCount   = m_fs.readInt();
                    lOldFP   = 0;
                    // Check for Sibling. iLevel can be zero, yet we got
                    // a Sibling. That is the 2-state mode of query translation. 
                    if (firstOffset > 0)
                    {
                        // Remember where the pointer table starts so it can be read after visiting
                        // the sibling.
                        lOldFP = m_fs.getFilePointer();
                        m_fs.seek(firstOffset);
                        qpn = buildNodes(iLevel+1);
                    }
                    // Restore the saved file position.
                    if (lOldFP > 0) m_fs.seek(lOldFP);
                    FilterStateNode fstn = new FilterStateNode(strText,strIndex,qpn);
                    for (int i=0; i < iCount;i++)
                    {
                        // The offsets are read in sequence, so the position must be restored after
                        // each predicate is decoded.
                        firstOffset = m_fs.readLong();
                        // If we have a null file pointer, this is a Recursive FilterState
                        if (firstOffset == 0)
                        {
                            fstn.addPred(new FilterStateNode("Recursive Ref.","",null));
                            continue;
                        }
                        lOldFP = m_fs.getFilePointer();
                        m_fs.seek(firstOffset);
                        qpn = buildNodes(iLevel+1);
                        fstn.addPred(qpn);
                        m_fs.seek(lOldFP);
                    }
                    return(fstn);
                default:
                       // An unknown header gives a null node; qpn is still null here.
                       System.out.println("buildNodes: Invalid Plan headerID:"+bHeaderID);
                       return (qpn);
            }
        }
        catch(Exception ee)
        {
           String strMsg = ee.getMessage();
           if (strMsg != null)
               System.out.println("buildNodes Error: "+strMsg);
        }

        return(qpnRet);
    }

    public String getAppletInfo() 
    {
        return "An interactive demonstration of some graphics.";
    }
}
