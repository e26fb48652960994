/*
 * Keeps an ordered list of path binders and fans the document events it receives out to all of
 * them. Callers define paths with defBind and may point each binder at a result Vector by id or by
 * path. They then call eventsBegin, send events to the handler from getInputDocHandler, and finish
 * with eventsEnd. eventsBegin starts every binder and makes their input handlers the targets of
 * one shared tee, so a single event stream feeds all binders in definition order.
 */
package com.pelrivan.goxmlutil;

import com.pelrivan.sys.util.CompileException;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.NotFoundException;
import com.pelrivan.sys.xml.util.BXDHTee;
import com.pelrivan.sys.xml.util.BXDocHandler;
import com.pelrivan.xqsys.bind.PathBind;
import com.pelrivan.xqsys.bind.PathBindImpl;

import java.util.Vector;

/** <p>
    Holds a collection of <code>PathBind</code> instances and fans the
    document events received by its input handler out to all of them.
    </p> */
public class XDocBinder
  {
    private static final boolean DEBUG   = false;
    
    /**
     * Binder list; a binder's position here is its path id.
     */
    private Vector  m_vBinders         = new Vector();
    /**
     * Input handlers of the binders, rebuilt by eventsBegin in the same order as m_vBinders.
     */
    private Vector  m_vBXDocHandlers   = new Vector();
    /**
     * Single entry point for events; they reach the binders only once eventsBegin has set the
     * tee's targets.
     */
    private BXDHTee m_bxTee            = new BXDHTee();
    
    
    /**
     * setPath runs before the binder is stored, so a path that fails with CompileException leaves
     * the list unchanged. Returns the binder's position as found by indexOf, which is the id used
     * by rebindById and getNameById.
     */
    public int defBind(String sPath)
                     throws CompileException
      {
        PathBind pb = new PathBindImpl();
        pb.setPath(sPath);
        m_vBinders.addElement(pb);
        
        return m_vBinders.indexOf(pb);
      } // end defBind()


    public void rebindById ( int pathId
                           , Object target
                           )
                         throws NotFoundException
      {
        FailUtil.assertCondition(
                          target != null
                        , "rebindById:  target cannot be null."
                        );
        // Valid ids run from 0 to size minus one; with two binders, an id of 2 or -1 throws
        // NotFoundException.
        if(pathId < 0 || pathId >= m_vBinders.size())
          {
           throw new NotFoundException(
                        "rebindById:  unknown pathId = "
                      + pathId
                      + "."
                      );
          }
        PathBind pb = (PathBind) m_vBinders.elementAt(pathId);
        if (pb==null)
        {
          throw new NotFoundException(
                       "rebindById:  binder missing."
                       );
        }
        // The target must be a Vector; any other non-null object fails the cast with
        // ClassCastException.
        pb.setTarget((Vector) target);
      } // end rebindById()


    public void rebindByName ( String pathName
                             , Object target
                             )
                           throws NotFoundException
      {
        FailUtil.assertCondition(
                          target != null
                        , "rebindByName: target cannot be null."
                        );
        // Linear scan by exact path string; if two binders share a path, only the first one is
        // rebound.
        boolean bFound = false;
        for(int i = 0, iMax = m_vBinders.size(); i < iMax; i++)
          {
            PathBind pb = (PathBind) m_vBinders.elementAt(i);
            if(pb != null)
              {
                if (pb.getPath().equals(pathName))
                  {
                    bFound = true;
                    pb.setTarget((Vector) target);
                    break;
                  }
              }
          }
        if(!bFound)
          {  throw new NotFoundException(
                           "rebindByName:  " + pathName + " not found."
                        );
          }
      } // end rebindByName()


    public int getBindCount()
      { return m_vBinders.size();
      }


    /**
     * No range check here: an out-of-range id throws ArrayIndexOutOfBoundsException from
     * Vector.elementAt.
     */
    public String getNameById(int nPathId)
      { return ((PathBindImpl) m_vBinders.elementAt(nPathId)).getPath();
      }


    /**
     * Clears the definitions, so ids handed out earlier no longer refer to any binder.
     */
    public void removeAllDefs()
      { m_vBinders.removeAllElements();
        m_vBXDocHandlers.removeAllElements();
      } // end removeAllDefs()


    public BXDocHandler getInputDocHandler()
      { return m_bxTee;
      } // end getInputDocHandler()


    /** Start every binder and route the tee's events to their input handlers. */
    public void eventsBegin()
      {
        // Clearing first lets eventsBegin be called again without adding each binder's handler
        // twice.
        m_vBXDocHandlers.removeAllElements();
        for(int i=0, iMax=m_vBinders.size(); i<iMax; i++)
          {
            PathBind pb = (PathBind) m_vBinders.elementAt(i);
            // Each binder is started before its input handler is fetched.
            pb.eventsBegin(null);
            BXDocHandler h = pb.getInputDocHandler();
            m_vBXDocHandlers.addElement(h);
          }
        m_bxTee.setTeeTargets(m_vBXDocHandlers);
        
      } // end eventsBegin()


    /**
     * Finishes every binder in definition order; call this after the last event has been sent to
     * the tee.
     */
    public void eventsEnd ()
      {
        for(int i=0, iMax=m_vBinders.size(); i<iMax; i++)
          {
            PathBind pb = (PathBind) m_vBinders.elementAt(i);
            pb.eventsEnd();
          }
        
      } // end eventsEnd()

  } // end class XDocBinder
