package com.pelrivan.streamstore.pagemanager;

import com.pelrivan.sys.util.EmptyException;
import com.pelrivan.sys.util.EndReachedException;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.NoCurrentException;

/**
 * This class is used to traverse the visible page streams of a group.
 * The usage pattern is very similar to java.util.Enumeration. The
 * movements on the group traversal are:
 * 
 *  ------- XXXX --- XXXX ---- XXXX ---
 *        ^                   ^       ^
 *        |                   |       |
 *    before first          first    end
 *  (first-1)          (oldest)   (youngest)
 * 
 */
public class GroupTraversal {
  
    /**
     * Constructs an enumeration over the page streams within the specified Group.
     * 
     * @param group the group to traverse
     */
    public GroupTraversal(PMTransaction curTxn, Group group) {
        // Starts before the first item; with m_posState starting at POS_LOWER_END, the first
        // next() behaves like first().
        m_group = group; 
        m_curPos = ONE_BEFORE_FIRST;
        m_curTxn = curTxn;
    }

    /**
     * Set the current pointer to the first (oldest item). 
     * <p> If there is no visible page stream then the pointer is set
     * before the first one and EmptyException is thrown. Otherwise
     * navigate the pointer to the first visible page stream.
     * @return The oldest visible page stream
     */
    public PageStreamId first() throws EmptyException {
        // synchronize
        synchronized(m_group.m_pageManagerImpl.getCacheManager()) {
            // Every movement holds the cache manager lock, the same lock GroupMaster holds while
            // changing groups.
            boolean found = false;
            // Scans up from 0 until getPageStreamInfo returns null, which ends the directory,
            // skipping entries not visible to m_curTxn.
            m_curPos = 0;
            PageStreamInfo psInfo = m_group.getPageStreamInfo(m_curPos);
            while ((psInfo != null) && (!found)) {
                if (psInfo.isVisible(m_curTxn)) {
                    found = true;
                } else {
                    m_curPos++;
                    psInfo = m_group.getPageStreamInfo(m_curPos);
                }
            }
            if (found) {
                m_posState = POS_SET;
                return getPageStreamId(psInfo, m_curPos);
            } else {
                FailUtil.internalAssert(psInfo==null,
                    "must find the end");
                // When empty, the cursor returns to the lower end so a later next() retries from
                // the start.
                m_curPos = ONE_BEFORE_FIRST;
                m_posState = POS_LOWER_END;
                throw new EmptyException();
            }
        } // synchronized
    }
    
    /**
     * Set the current pointer to the last (youngest item). 
     * <p> If there is no visible item then the pointer is set
     * before the first one and EmptyException is thrown. Otherwise
     * navigate the pointer to the youngest visible item.
     * @return The youngest visible item
     */
    public PageStreamId last() throws EmptyException {
        // synchronize
        synchronized(m_group.m_pageManagerImpl.getCacheManager()) {
            PageStreamInfo psInfo;
            boolean found = false;
            // Walks down from the last directory slot, skipping entries not visible to m_curTxn.
            m_curPos = m_group.getPageStreamDirectorySize()-1;
            psInfo = m_group.getPageStreamInfo(m_curPos);
            while ((psInfo != null) && (!found)) {
                if (psInfo.isVisible(m_curTxn)) {
                    found = true;
                } else {
                    m_curPos--;
                    psInfo = (m_curPos >= 0) ? m_group.getPageStreamInfo(m_curPos)
                        : null;
                }
            }
            if (found) {
                PageStreamId pageStreamId = getPageStreamId(psInfo, m_curPos);
                m_posState = POS_SET;
                return pageStreamId;
            } else {
                FailUtil.internalAssert(psInfo==null,
                    "must find the end");
                // There's no item so we are at the lower end
                m_curPos = ONE_BEFORE_FIRST;
                m_posState = POS_LOWER_END;
                throw new EmptyException();
            }
        } // synchronized
    }
 
    /**
     * @return The next PageStreamId starting at current page stream or
     * the oldest page stream if the current pointer is ONE_BEFORE_FIRST.
     * @throws EndReachedException
     */
	public PageStreamId next() throws EndReachedException {
		// synchronize
		synchronized(m_group.m_pageManagerImpl.getCacheManager()) {
            boolean found = false;
            PageStreamInfo psInfo;
            int savePos;
            
          switch(m_posState) {
            case POS_SET:
              // savePos lets a failed step leave the cursor on the last visible item, so the state
              // stays POS_SET and previous() still works.
              savePos = m_curPos;
              ++m_curPos;
              psInfo = m_group.getPageStreamInfo(m_curPos);
              while ((psInfo != null) && (!found)) {
                if (psInfo.isVisible(m_curTxn)) {
                  found = true;
                } else {
                  ++m_curPos;
                  psInfo = m_group.getPageStreamInfo(m_curPos);
                }
              }
              if (found) {
                return getPageStreamId(psInfo, m_curPos);
              } else {
                m_curPos = savePos;
                throw new EndReachedException();
              }
              
            case POS_LOWER_END:
              try {
                // From the lower end, next() is first(); an empty group turns EmptyException into
                // EndReachedException.
                return first();
              } catch (EmptyException e) {
                m_curPos = ONE_BEFORE_FIRST;
                throw new EndReachedException();
              }
              
            default:
              // Only POS_SET and POS_LOWER_END are ever assigned, so this branch is unreachable.
              FailUtil.internalAssert(false, "invalid state");
              FailUtil.internalAssert(false, "invalid point of execution");
              return null;
          }
		} // synchronized
	}

    /**
     * @return The previous item starting at current item. The
     * current pointer is moved to point to the previous item.
     * @throws EndReachedException
     */
	public PageStreamId previous() throws EndReachedException {
		// synchronize
		synchronized(m_group.m_pageManagerImpl.getCacheManager()) {
          int savePos;
          boolean found = false;
          PageStreamInfo psInfo;
    
          switch(m_posState) {
            case POS_SET:
              savePos = m_curPos;
              --m_curPos;
              // Already at index 0: fail without moving.
              if (m_curPos < 0) {
                  m_curPos = savePos;
                  throw new EndReachedException();
              }
              psInfo = m_group.getPageStreamInfo(m_curPos);
              while ((psInfo != null) && (!found)) {
                if (psInfo.isVisible(m_curTxn)) {
                  found = true;
                } else {
                  --m_curPos;
                  psInfo = (m_curPos >= 0) ? m_group.getPageStreamInfo(m_curPos)
                    : null;
                }
              }
              if (found) {
                PageStreamId pageStreamId = getPageStreamId(psInfo, m_curPos);
                m_posState = POS_SET;
                return pageStreamId;
              } else {
                // No visible entry below: the cursor stays where it was.
                m_curPos = savePos;
                throw new EndReachedException();
              }
              
            case POS_LOWER_END:
              // Nothing lies before the lower end.
              throw new EndReachedException();
              
            default:
              FailUtil.internalAssert(false);
              FailUtil.internalAssert(false, "invalid point of execution");
              return null;
          }
		} // synchronized
	}
    
	/**
	 * True at the lower end, including before any movement; never throws despite the declaration.
	 */
	boolean isEnd() throws EmptyException {
		if (m_posState == POS_SET)
			return false;
		else 
			return true;
	}
    
    /**
     * @return The number of visible items in this age-ordered set.
     */
    public int getCount() {
        // The count holds only for this call; it walks the whole directory under the lock.
        int count = 0;
        int pos = 0;
        // synchronize
        synchronized(m_group.m_pageManagerImpl.getCacheManager()) {
            PageStreamInfo psInfo = m_group.getPageStreamInfo(pos);
            while (psInfo != null) {
                if (psInfo.isVisible(m_curTxn)) {
                    count++;
                }
                pos++;
                psInfo = m_group.getPageStreamInfo(pos);
            }
            return count;
        } // synchronized
    }
    
	/**
	 * It is returning the unique Id that represents the current PageStreamInfo.
	 * @return A new id for the current item
	 */
	public PageStreamId getCurrentId() throws NoCurrentException,
                                              EmptyException {
    // synchronize
    synchronized(m_group.m_pageManagerImpl.getCacheManager()) {
      switch(m_posState) {
        case POS_SET:
          // Otherwise check if the current item is visible?
          PageStreamInfo psInfo = m_group.getPageStreamInfo(m_curPos);
          if (psInfo == null) {
            FailUtil.internalAssert(false, 
              "if it was ever current it cannot be set to null");
          }
          // The cursor may rest on an entry that is no longer visible to m_curTxn; that reports no
          // current item instead of moving.
          if (!psInfo.isVisible(m_curTxn)) {
            throw new NoCurrentException();
          } else {
            return getPageStreamId(psInfo, m_curPos);
          }
          
        case POS_LOWER_END:
          // If we ever were at the end
          throw new NoCurrentException();
          
        default:
          FailUtil.internalAssert(false);
          FailUtil.internalAssert(false, "invalid point of execution");
          return null;
      }
    } // synchronized
  }
  
    /**
     * Returns a unique PageStreamId for the PageStreamInfo at given position.
     */
    private PageStreamId getPageStreamId(PageStreamInfo psInfo, int position) {
        // The id pairs the position with the entry's gen id, so two ids for the same position
        // differ when getGenId differs.
        int id = psInfo.getGenId();
        return new PageStreamId(position, id);
    }

	private Group m_group;
        
    private int m_curPos = ONE_BEFORE_FIRST;
    private short m_posState = POS_LOWER_END;
    
    /**
     * Decides visibility for every movement and count.
     */
    PMTransaction m_curTxn = null;
    
  // Our positional state machine is represented by  m_posState
  static final short POS_SET             = 1; // before movement
  static final short POS_LOWER_END       = 2; // someterm has changed the
                                              // collection or we reached the
                                              // end
  // for the current pointer
  static final int ONE_BEFORE_FIRST = -1;
  static final int ONE_AFTER_END = Integer.MAX_VALUE;
}
